package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * ExposureTheta entity.
 * 
 * A theta band; a missing bound is stored as a very large negative or positive value.
 */
@ToString
@NoArgsConstructor
@Data
public class ExposureTheta implements Serializable{
    
	private static final long serialVersionUID = 1L;
	@SerializedName("theta-level")
	private int thetaLevel;
	@SerializedName("range-min-theta")
    private Double rangeMinTheta;
	@SerializedName("range-max-theta")
    private Double rangeMaxTheta;
    
    /**
     * These lie just inside ±Double.MAX_VALUE (about 1.797E308), so any finite theta falls within
     * an open-ended bound.
     */
    private static final double NULL_RANGE_MIN = -1.7E308;
    private static final double NULL_RANGE_MAX = 1.7E308;
    
    public ExposureTheta(int thetaLevel, Double minTheta, Double maxTheta) {
    	this.setThetaLevel(thetaLevel);
    	this.setRangeMinTheta(minTheta);
    	this.setRangeMaxTheta(maxTheta);
    }
    
    /**
     * A null bound becomes the sentinel through the setters below or the constructor. Gson writes
     * the fields directly, so these getters give the sentinel for a bound it left null.
     */
    public Double getRangeMinTheta(){
    	return rangeMinTheta != null ? rangeMinTheta : NULL_RANGE_MIN;
    }

    public Double getRangeMaxTheta(){
    	return rangeMaxTheta != null ? rangeMaxTheta : NULL_RANGE_MAX;
    }

    public void setRangeMinTheta(Double lowTheta){
    	if(lowTheta != null){
    		this.rangeMinTheta = lowTheta;
    	} else{
    		this.rangeMinTheta = NULL_RANGE_MIN;
    	}
    }
    
    public void setRangeMaxTheta(Double highTheta){
    	if(highTheta != null){
    		this.rangeMaxTheta = highTheta;
    	} else{
    		this.rangeMaxTheta = NULL_RANGE_MAX;
    	}
    }

	public void setThetaLevel(int thetaLevel) {
		this.thetaLevel = thetaLevel;
	}
}
