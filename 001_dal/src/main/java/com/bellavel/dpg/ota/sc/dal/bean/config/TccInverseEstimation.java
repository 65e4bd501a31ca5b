/*
 * Holds settings, filled by Gson from hyphenated keys, for an iterative theta estimate: iteration
 * cap, epsilon, step size, theta bounds and start method; Lombok adds accessors, equals and
 * hashCode.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;
import lombok.Data;

import java.io.Serializable;

@Data
public class TccInverseEstimation implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/* Maximum number of iterations for Newton-Raphson method */
	@SerializedName("newton-max-iteration")
    private int newtonMaxIteration;
	
	/* Epsilon for Newton-Raphson method */
	@SerializedName("newton-epsilon")
    private double newtonEps;
	
	/**
	 * Lacking SerializedName, Gson reads this under the key searchStepSize.
	 */
	private double searchStepSize;
	
	@SerializedName("tcc-minimum-theta")
	private double tccMinimumTheta;
	
	@SerializedName("tcc-maximum-theta")
	private double tccMaximumuTheta;
	
	@SerializedName("initial-method")
    private Constants.NR_StartThetaMethod initialMethod;
}
