/*
 * Holds the CAT settings that Gson reads from hyphenated JSON keys, with accessors generated by
 * Lombok's @Data.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;

import java.io.Serializable;

import lombok.Data;

/**
 * Bean class for CAT configuration
 */
@Data
public class CatConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("cat-freeze-logic")
    private Constants.AlgorithmCatFreezeLogic catFreezeLogic = Constants.AlgorithmCatFreezeLogic.AND;

    @SerializedName("cat-delta-theta")
    private Double catDeltaTheta;

    @SerializedName("cat-refresh")
    private Boolean[] catRefresh;


}
