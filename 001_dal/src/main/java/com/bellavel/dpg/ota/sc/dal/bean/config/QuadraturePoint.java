/*
 * Holds one theta value with its probability, read by Gson from the theta and probability keys.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class QuadraturePoint {

    @SerializedName("theta")
    private double theta;

    @SerializedName("probability")
    private double probability;

}
