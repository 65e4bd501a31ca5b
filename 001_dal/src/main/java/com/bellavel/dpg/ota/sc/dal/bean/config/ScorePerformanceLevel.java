/*
 * A named score band with lower and upper bounds, read from JSON keys by Gson.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class ScorePerformanceLevel implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("performance-level")
	private String performanceLevel;  
	/**
	 * Starts as an empty string, so it stays non-null when the key is absent.
	 */
	@SerializedName("description")
	private String description = "";  
	@SerializedName("lower-score")
	private double lowerScore; 
	@SerializedName("upper-score")
	private double upperScore; 
}
