/*
 * Holds one item pool: each item and each stimulus sits in a map keyed by its own id. The maps are
 * filled either by Gson from the hyphenated JSON keys or through addItem and addStimulus. Each map
 * is created on its first add, so until then the size getters report zero and toString leaves that
 * section empty.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

@Data
public class ItemPool implements Serializable {
    /** Version id for serialization **/
    private static final long serialVersionUID = 1L;

    @SerializedName("item-pool-id")
    private int itemPoolId;

    @SerializedName("item-map")
    private Map<String, Item> itemMap;

    @SerializedName("stimulus-map")
    private Map<String,Stimulus> stimulusMap;


    public ItemPool(){}

    public ItemPool(int thePoolId) {
        this.itemPoolId = thePoolId;
    }

    /**
     * Looks the item up by its id in itemMap. Before any addItem or deserialized item map, itemMap
     * is null, so this call throws NullPointerException rather than returning null.
     */
    public Item getItemBySystemId(String id){
        return itemMap.get(id);
    }

    /**
     * Creates a TreeMap on first use, so items iterate sorted by id. Adding an item whose id is
     * already present replaces the earlier entry.
     */
    public void addItem(Item itm) {
        if (itemMap == null) {
            itemMap = new TreeMap<>();
        }
        String itmID = itm.getOtaItemId();
        itemMap.put(itmID,itm);
    }

    public void addStimulus(Stimulus stm) {
        if (stimulusMap == null) {
            stimulusMap = new TreeMap<>();
        }
        String stmID = stm.getOtaStimulusId();
        stimulusMap.put(stmID, stm);
    }

    public int getItemSize() {
        if (this.getItemMap()!=null) {
            return this.getItemMap().size();
        }
        return 0;
    }

    public int getStimulusSize() {
        if (stimulusMap!=null) {
            return stimulusMap.size();
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(",");
        sb.append(this.getItemPoolId());

        sb.append("\n");
        sb.append(" Items:\n ");
        // Entries are numbered from 1 in map order, and the counter is reset before the stimuli
        // are listed.
        int count = 1;
        if (itemMap!=null) {
            for (Item itm : itemMap.values()) {

                sb.append(count + ". ");
                sb.append(itm);
                sb.append("\n");
                count++;
            }
        }

        sb.append("\n");
        sb.append(" Stimuli: \n");
        count = 1;
        if (stimulusMap!=null) {
            for (Stimulus stm : stimulusMap.values()) {
                sb.append(count + ". ");
                sb.append(stm);
                sb.append("\n");
                count++;
            }
        }
        return sb.toString();
    }
}
