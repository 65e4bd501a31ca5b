/*
 * Carries the Integer list Gson reads from the multi-stages key; the list stays null when that key
 * is absent.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class MsoftConfiguration implements Serializable {

	/** ID for serialization */
    private static final long serialVersionUID = 1L;
    
    @SerializedName("multi-stages")
    private List<Integer> msoftStages;
    
}
