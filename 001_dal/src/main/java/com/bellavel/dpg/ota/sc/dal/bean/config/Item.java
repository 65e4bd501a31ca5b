package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import com.bellavel.dpg.ota.sc.dal.constants.Constants;
import lombok.Data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** 
 * Item is the object representing each question (item) in the item pool. 
 * Any item in the pool should have an ID, sub-score attribute, and a model, a maximum score,
 * and a set of parameters for the model. If the linked-stimulus id is null, then the item 
 * is not a part of a stimulus.
 */

@Data
public class Item implements Serializable {

    /** the version ID for serialization */
    private static final long serialVersionUID = 1L;

    /**
     * The SerializedName values are the JSON keys, so renaming a field leaves the JSON format
     * unchanged, but changing a key breaks existing files.
     */
    @SerializedName("ota-item-id")
    private String otaItemId;    // unique id for the item

    @SerializedName("subscore-category")
    private String subsoreCategory; // sub-score category the item is categorized to

    @SerializedName("irt-model")
    private Constants.IRTModelType irtModel; // the model name associated with the item

    @SerializedName("max-point")
    private int maxPoint; // max possible point for the item 	

    @SerializedName("irt-parameters")
    private double[] irtParameters; // array of parameters associated with the item

    @SerializedName("linked-items-by-stimulus")
    private List<String> linkedItemsByStimulus; // ids of the items linked to this item by stimulus

    @SerializedName("ota-stimulus-id")
    private String otaStimulusID;	// id of the stimulus attached to this item

    /**
     * Gson can build instances through this constructor when reading JSON, so keep it even with no
     * visible callers.
     */
    @SuppressWarnings("unused")
    public Item() {}

    /**
     *
     * @param aid: the id for the current item
     * @param subscore: sub-category the item belongs to
     * @param model: name of the irt model associated with the item
     * @param max:maximum possible point
     * @param theParms: model parameters, ordered
     * @param otaStimulus: optional, the stimulus id attached to the item
     */
    public Item(String aid, String subscore, Constants.IRTModelType model, int max, double[] theParms, String otaStimulus ) {
        // linkedItemsByStimulus is not set here and stays null until set later; toString allows
        // for that.
        this.otaItemId = aid;
        this.subsoreCategory = subscore;
        this.irtModel = model;
        this.maxPoint = max;
        // The copy means later changes to the caller's array do not alter this item. A null array
        // stays null.
        if (theParms != null) {
            int len = theParms.length;
            this.irtParameters = new double[len];

            for (int i = 0; i < len; i++) {
                this.irtParameters[i] = theParms[i];
            }
        } else {
            this.irtParameters = null;
        }
        // optional
        this.otaStimulusID = otaStimulus;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(otaItemId);

        sb.append(", Linked items by stimulus:");
        if (linkedItemsByStimulus!=null) {
            for (String itm : linkedItemsByStimulus) {
                sb.append(",");
                sb.append(itm);
            }
        }

        return sb.toString();
    }
}
