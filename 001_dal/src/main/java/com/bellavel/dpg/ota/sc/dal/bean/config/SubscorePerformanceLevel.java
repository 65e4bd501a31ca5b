/*
 * A named subscore band with lower and upper bounds, read from JSON by Gson.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubscorePerformanceLevel implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SerializedName("performance-level")
	private String performanceLevel;  
	/**
	 * Unlike the score-level class, this field has no initializer, so it is null when the key is
	 * absent.
	 */
	@SerializedName("description")
	private String description;  
	@SerializedName("lower-score")
	private double lowerScore; 
	@SerializedName("upper-score")
	private double upperScore; 
}
