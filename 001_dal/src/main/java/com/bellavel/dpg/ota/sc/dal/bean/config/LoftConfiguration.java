/*
 * Carries the single setting Gson reads from the loft-delta-theta key; the boxed Double stays null
 * when that key is absent.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;

@Data
public class LoftConfiguration implements Serializable {

	/** ID for serialization */
    private static final long serialVersionUID = 1L;
    
    @SerializedName("loft-delta-theta")
    private Double loftDeltaTheta;
    
}
