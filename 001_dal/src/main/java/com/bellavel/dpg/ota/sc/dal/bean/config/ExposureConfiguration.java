/*
 * Holds exposure control settings read by Gson. The no-argument constructor runs, so a key missing
 * from the JSON keeps its default: exposure on items and stimuli, a maximum rate of 0.25 and a
 * fading parameter of 0.999.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * ExposureConfiguration model Entity.
 * 
 * Exposure control settings; the maximum exposure rate defaults to 25%.
 */
@ToString
@NoArgsConstructor
@Data
public class ExposureConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson matches these two keys only by their exact "expousre" spelling.
	 */
	@SerializedName("expousre-on-item")
	private boolean exposureOnItem = true;
	@SerializedName("expousre-on-stimulus")
	private boolean exposureOnStimulus = true;
	@SerializedName("exposure-thetaband")
	private ExposureThetaBand exposureThetaBand;
	@SerializedName("exposure-max-rate")
	private double exposureMaxRate = 0.25;
	@SerializedName("exposure-fading-parameter")
	private double exposureFadingParameter = 0.999;

}
