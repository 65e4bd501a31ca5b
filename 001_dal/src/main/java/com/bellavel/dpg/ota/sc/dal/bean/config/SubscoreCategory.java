/*
 * Names a subscore category and holds its performance level bands, bound from JSON by Gson, with
 * Lombok's Data generating the accessors.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SubscoreCategory implements Serializable
{ 
	private static final long serialVersionUID = 1L;
	@SerializedName("subscore-category-name")
	private String suscoreCategoryName;
	@SerializedName("subscore-performance-level-list")
	private List<SubscorePerformanceLevel> subscorePerformanceLevelList;
}
