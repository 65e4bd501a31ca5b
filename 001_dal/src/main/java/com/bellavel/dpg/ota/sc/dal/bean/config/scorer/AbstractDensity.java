/*
 * A density's parameters, its PDF at theta, and PDFs elementwise.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config.scorer;

public interface AbstractDensity {
    public double[] getParms();
    public double getPDF(double theta);
    public double[] getPDFList(double[] thetaList);
}
