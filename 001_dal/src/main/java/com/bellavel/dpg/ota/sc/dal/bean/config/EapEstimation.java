/*
 * Holds the settings for EAP estimation, read by Gson from hyphenated JSON keys: a theta range, a
 * prior density, quadrature points and a standard-error method. Lombok generates the accessors,
 * equals, hashCode and toString.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.bean.config.scorer.AbstractDensity;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@Data
public class EapEstimation implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("minimum-theta")
	private double minimumTheta;
	@SerializedName("maximum-theta")
	private double maximumTheta;
	@SerializedName("prior-density")
	private AbstractDensity density;
	@SerializedName("quadrature-points")
	private QuadraturePoint[] quadraturePoints;
	@SerializedName("sem-method")
	private Constants.EstimationSE semMethod;
}
