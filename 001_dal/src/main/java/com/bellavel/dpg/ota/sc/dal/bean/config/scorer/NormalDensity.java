package com.bellavel.dpg.ota.sc.dal.bean.config.scorer;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;

@Data
public class NormalDensity implements Serializable, AbstractDensity {

	private static final long serialVersionUID = 1L;

	private static double DEFAULT_MEAN = 0.;

	private static double DEFAULT_STD = 1.;

	/**
	 * Precomputed sqrt(2 * pi), about 2.5066, for the PDF denominator.
	 */
	private static final double TWO_PI_SQRT = Math.sqrt(2. * Math.PI);

	@SerializedName("mean")
	private double mean;
	
	@SerializedName("standard-deviation")
	private double stdDev;
	
	@SerializedName("family")
	private String familyName = "Normal";
	
    /**
     * stdDev squared, kept by the constructors, setParms and setStdDev. Gson sets stdDev alone,
     * so getPDF squares stdDev itself.
     */
    private double variance;
	
	/**
	 * Initializes a normal density with mean <code>mean</code> and standad deviation <code>stdDev</code>.
	 *
	 * @param mean the mean for the normal.
	 * @param stdDev the standard deviation for the normal.
	 */
	public NormalDensity(double mean, double stdDev) {
		this.mean = mean;
		this.stdDev = stdDev;
		variance = stdDev * stdDev;
		// Rejects a zero or negative deviation, since getPDF divides by both variance and stdDev.
		if (!isValidParameters())
			throw new IllegalArgumentException("Illegal std. dev. in normal.");
	} // end of NormalDensity(double, double)

    /**
     * Default constructor (initializes a unit, standard normal).
     *
     */
	public NormalDensity() {
		this(DEFAULT_MEAN, DEFAULT_STD);
	} // end of NormalDensity()

	/**
	 * Initializes a normal density with parameters <code>parms</code>.
	 *
	 * @param  parms the parameter vector to instantiate the normal density.
	 */
	public NormalDensity(double[] parms) {
		// setParms checks the vector and sets the mean, the deviation and the variance together.
		setParms(parms);
	} // end of NormalDensity(double[])
	
	/**
	 * Returns the set of parameters for the normal density.
	 *
	 * @return the vector of parameters (mean, standard deviation).
	 */
    @Override
	public double[] getParms() {
		// Returns a new array, so a caller that edits it leaves this density unchanged.
		double[] temp = new double[2];
		temp[0] = mean;
		temp[1] = stdDev;
		return temp;
	} // end of getParms()


	/**
	 * Sets a new value for the set of parameters for the normal density.
	 *
	 * @param parms the vector of parameters for the normal density.
	 */
	public void setParms(double[] parms) {
		// A null vector, a wrong length or a non-positive deviation throws before any field is
		// changed.
		if (!isValidParameters(parms))
			throw new IllegalArgumentException("Illegal (too short) " +
				"parameter vector in setParms().");
		mean = parms[0];
		stdDev = parms[1];
		variance = parms[1] * parms[1];
	} // end of setParms(double[])

	/**
	 * Sets a new standard deviation, checked and kept with the variance as setParms does.
	 *
	 * @param stdDev the standard deviation for the normal.
	 */
	public void setStdDev(double stdDev) {
		setParms(new double[] {mean, stdDev});
	} // end of setStdDev(double)



	/**
	 * Tests the current parameters for validity.
	 *
	 * @return true if the standard deviation is positive.
	 */
	private boolean isValidParameters(){
		return (stdDev > 0.);
	} // end of isValidParameters()

	/**
	 * Tests an arieble vector of parameters for validity.
	 *
	 * @param parms is an arieble vector of parameters.
	 * @return true if the vector has two entries and a positive standard deviation.
	 */
	public static boolean isValidParameters(double[] parms) {
		if (parms == null || parms.length != 2)
			return false;
		return parms[1] > 0.;
	} // end of isValidParameters(double[])

	/**
	 * Return the probability density function of the normal
	 * evaluated at <code>theta</code>.
	 *
	 * @param  theta the argument at which the PDF is to be evaluated.
	 *
	 * @return the PDF of the normal with this mean and standard deviation,
	 *         evaluated at <code>theta</code>.
	 */
    @Override
	public double getPDF(double theta) {
        double tmp = theta - mean;
        tmp *= tmp;
        tmp /= stdDev * stdDev;
        // For example, mean 0, stdDev 1 and theta 1 give exp(-0.5) / 2.5066 / 1, about 0.2420.
        return Math.exp( -.5 * tmp) / TWO_PI_SQRT / stdDev; 
	} // end of getPDF(double theta)

    @Override
    public double[] getPDFList(double[] thetaList) {
        // A null list gives null, and an empty list gives an empty array.
        if (thetaList == null)
            return null;
        double[] retValue = new double[thetaList.length];
        for (int i = 0; i < thetaList.length; i++){
            retValue[i] = getPDF(thetaList[i]);
        }
        return retValue;
    } // end of getPDFList(double[] thetaList)
}
