package com.bellavel.dpg.ota.sc.dal.bean.config.scorer;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;

@Data
public class UniformDensity implements Serializable, AbstractDensity {

	private static final long serialVersionUID = 1L;

	/**
	 * A theta within 1e-8 of either bound still counts as inside the interval.
	 */
	private static final double EPSILON = 1e-8;
	
	@SerializedName("parm1")
	private double minA;
	
	@SerializedName("parm2")
	private double maxB;
	
	@SerializedName("family")
	private String familyName = "Uniform";
	
	
	/**
	 * Both bounds stay at 0 until they are set, and no validity check runs here.
	 */
	public UniformDensity() {
		super();
	}
	
	/**
	 * Initializes a uniform density on the interval [<code>a</code>, <code>b</code>].
	 *
	 * @param a the lower bound of the interval.
	 * @param b the upper bound of the interval.
	 */
	public UniformDensity(double a, double b) {
		minA = a;
		maxB = b;
		if (!isValidParameters())
			throw new IllegalArgumentException("Illegal std. dev. in normal.");
	} // end of UniformDensity(double, double)

	
	/**
	 * Initializes a uniform density with parameters <code>parms</code>.
	 *
	 * @param  parms the parameter vector to instantiate the uniform density.
	 */
	public UniformDensity(double[] parms) {
		// Requires exactly two entries with parms[1] > parms[0]. Equal bounds are rejected.
		if (!isValidParameters(parms))
			throw new IllegalArgumentException("Illegal (too short) " +
				"parameter vector in setParms().");
		minA = parms[0];
		maxB = parms[1];
	} // end of UniformDensity(double[])
	
	/**
	 * Returns the set of parameters for the uniform density.
	 *
	 * @return the vector of parameters (lower bound, upper bound).
	 */
	public double[] getParms() {
		double[] temp = new double[2];
		temp[0] = minA;
		temp[1] = maxB;
		return temp;
	} // end of getParms()

	/**
	 * Tests the current parameters for validity.
	 *
	 * @return true if the upper bound exceeds the lower bound.
	 */
	private boolean isValidParameters(){
		return (maxB - minA) > 0.;
	} // end of isValidParameters()


	/**
	 * Tests an arieble vector of parameters for validity.
	 *
	 * @param parms is an arieble vector of parameters.
	 * @return true if the vector has two entries and the second exceeds the first.
	 */
	public static boolean isValidParameters(double[] parms) {
		if (parms == null || parms.length != 2)
			return false;
		return (parms[1] - parms[0]) > 0.;
	} // end of isValidParameters(double[])

	/**
	 * Return the probability density function of the uniform
	 * evaluated at <code>theta</code>.
	 *
	 * @param  theta the argument at which the PDF is to be evaluated.
	 *
	 * @return the PDF of the uniform on [minA, maxB], evaluated at <code>theta</code>.
	 */
	public double getPDF(double theta) {
		double minDif = Math.abs(theta - minA);
		double maxDif = Math.abs(maxB - theta);
		// Both bounds are inclusive within EPSILON. On [0, 2], theta 2 and theta 2 + 1e-9 give
		// 0.5, while theta 2.1 gives 0.
		if ((theta > minA || minDif <= EPSILON) && (theta < maxB || maxDif <= EPSILON)) {
			return (1/(maxB-minA));
		} else {
			return 0;
		}
	} // end of getPDF(double theta)
	

    @Override
    public double[] getPDFList(double[] thetaList) {
        // A null list gives null, and an empty list gives an empty array.
        if (thetaList == null)
            return null;
        double[] retValue = new double[thetaList.length];
        for (int i = 0; i < thetaList.length; i++){
        	// Each entry is getPDF of its theta. For example, on [0, 4] theta 1 gives 0.25 and
        	// theta 9 gives 0.
        	retValue[i] = getPDF(thetaList[i]);
        }
        return retValue;
    } // end of getPDFList(double[] thetaList)

}
