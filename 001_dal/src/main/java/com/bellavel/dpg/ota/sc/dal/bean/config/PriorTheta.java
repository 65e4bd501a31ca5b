/*
 * Pairs a theta range, minTheta to maxTheta, with an AbstractDensity. The no-argument constructor
 * leaves both bounds at 0 and density null, and the two-argument constructor leaves density null,
 * so density may be null in use.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.bellavel.dpg.ota.sc.dal.bean.config.scorer.AbstractDensity;
import lombok.Data;

import java.io.Serializable;

/** 
 *  Class for dealing with prior distribution on theta
 */
@Data
public class PriorTheta implements Serializable {

    /** Version number*/
    private static final long serialVersionUID = 1L;

    private double minTheta;
    private double maxTheta;

    private AbstractDensity density;

    public PriorTheta() {

    }

    public PriorTheta(double min, double max, AbstractDensity theDensity){
        this.minTheta = min;
        this.maxTheta = max;
        this.density = theDensity;
    }

    /**
     * Leaves the density unset.
     */
    public PriorTheta(double min, double max){
        this.minTheta = min;
        this.maxTheta = max;
    }


}
