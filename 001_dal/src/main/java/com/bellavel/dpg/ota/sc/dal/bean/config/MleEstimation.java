/*
 * Carries settings Gson reads from hyphenated JSON keys: minimum and maximum theta, a step size,
 * and a sem-method value from Constants.EstimationSE. The primitive fields stay 0 when their keys
 * are absent.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;
import lombok.Data;

import java.io.Serializable;

@Data
public class MleEstimation implements Serializable {

	/** ID for serialization */
    private static final long serialVersionUID = 1L;
    
    @SerializedName("mle-minimum-theta")
    private double mleMinimumTheta;
    
    @SerializedName("mle-maximum-theta")
    private double mleMaximumuTheta;
        
    @SerializedName("mle-step-size")
    private double mleStepSize;
        
    @SerializedName("sem-method")
    private Constants.EstimationSE semMethod;
    
}
