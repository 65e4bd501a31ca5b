/*
 * Holds ability-estimation settings: the quadrature point count, the standard-error method, the
 * estimation method and the Newton iteration settings for MLE. Lombok generates the accessors. The
 * three hand-written getter and setter pairs read and write the same fields as the generated ones,
 * so both names share one value.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * EstimationMethod model Entity.
 * 
 * Holds the ability estimation settings. getThetaPoints/getMleMaxIter/getMleCrit
 * are aliases of eapQuadPoints/newtonMaxIter/newtonEps.
 */
@ToString
@NoArgsConstructor
@Data
public class EstimationMethod implements Serializable {
	private static final long serialVersionUID = 1L;

	private int eapQuadPoints;
	private Constants.EstimationSE semMethod;
	private Constants.Estimation method;

	// MLE
	private int newtonMaxIter;
	private double newtonEps;
	private double mleStepSize;
	private String nrInitialMethod;

	/**
	 * This reads the same field as getEapQuadPoints, so a set through either name shows in both.
	 */
	public int getThetaPoints() {
		return eapQuadPoints;
	}

	public void setThetaPoints(int thetaPoints) {
		this.eapQuadPoints = thetaPoints;
	}

	public int getMleMaxIter() {
		return newtonMaxIter;
	}

	public void setMleMaxIter(int mleMaxIter) {
		this.newtonMaxIter = mleMaxIter;
	}

	public double getMleCrit() {
		return newtonEps;
	}

	public void setMleCrit(double mleCrit) {
		this.newtonEps = mleCrit;
	}

}
