/*
 * Binds scoring settings from JSON through Gson, with each SerializedName giving the key. Lombok's
 * Data supplies the accessors, equals, hashCode and toString. Overall score rules sit beside
 * subscore rules and a map of subscore categories keyed by string.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ScoreConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed fields like this one are null when their key is missing, while primitives such as loss
	 * and hoss are 0.0.
	 */
	@SerializedName("scaleA")
	private Double scaleA; 
	@SerializedName("scaleB")
	private Double scaleB; 
	@SerializedName("loss")
	private double loss; 
	@SerializedName("hoss")
	private double hoss; 
	@SerializedName("score-estimation-method")
	private Constants.Estimation scoreEstimationMethod;  
	@SerializedName("minimum-item-report")
	private Integer minimumItemReport;
	@SerializedName("subscore-estimation-method")
	private Constants.Estimation subscoreEstimationMethod;
	@SerializedName("subscore-minimum-item-report")
	private int subscoreMinItmToReport;
	@SerializedName("score-performance-level-list")
	private List<ScorePerformanceLevel> scorePerformanceLevelList;	
	@SerializedName("subscore-number")
	private int numberSubScore;
	@SerializedName("subscore-category-map")
	private Map<String, SubscoreCategory> subscoreCategoryMap;
	
}
