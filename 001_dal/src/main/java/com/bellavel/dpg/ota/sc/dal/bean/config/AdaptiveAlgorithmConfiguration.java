/*
 * Holds the adaptive algorithm settings that Gson reads from hyphenated JSON keys, with separate
 * nested objects for the CAT, loft and msoft settings. Lombok's @Data generates the accessors,
 * equals, hashCode and toString. The numeric defaults below stay in place whenever the JSON omits
 * their key.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Bean class to represent adaptive algorithm configuration
 */
@Data
public class AdaptiveAlgorithmConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("algorithm-type")
    private Constants.AdaptiveAlgorithm algorithmType;

    @SerializedName("cat-configuration")
    private CatConfiguration catConfiguration;

    @SerializedName("loft-configuration")
    private LoftConfiguration loftConfiguration;

    @SerializedName("msoft-configuration")
    private MsoftConfiguration msoftConfiguration;

    /**
     * Stays at 100 when the retake-information-div key is absent, because the field initializer
     * runs in the implicit no-argument constructor.
     */
    @SerializedName("retake-information-div")
    private double retakeInformationDiv = 100;


    @SerializedName("allow-navigation")
    private List<Boolean> allowNavigation;


    @SerializedName("xpress-max-runtime")
    private int xpressMaxRuntime = 5;

    /**
     * Defaults to 0 when the precision key is absent.
     */
    @SerializedName("precision")
    private int precision = 0;

}
