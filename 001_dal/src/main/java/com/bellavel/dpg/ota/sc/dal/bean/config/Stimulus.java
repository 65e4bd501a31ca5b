/*
 * Links a stimulus id to the ids of its items, filled by Gson or through addToLinkedItems.
 */
package com.bellavel.dpg.ota.sc.dal.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Stimulus implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("ota-stimulus-id")
	private String otaStimulusId;
	
	@SerializedName("linked-items")
	private List<String> linkedItems;
	
	public Stimulus(){
		//intentionally blank
	}
	public Stimulus(String aid){
		this.otaStimulusId = aid;
	}
	
	/**
	 * Creates the list on first use, since it is null after the no-arg constructor or when the
	 * JSON lacks the key.
	 */
	public void addToLinkedItems(String item){
		if(linkedItems == null){
			linkedItems = new ArrayList<>();
		}
		linkedItems.add(item);
	}
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Replaces Lombok's toString: id S1 with items a and b gives "S1\n Linked
		// Items:1.a\n2.b\n", and a null list gives only the header.
		StringBuilder sb = new StringBuilder();
		sb.append(otaStimulusId);
		sb.append("\n Linked Items:");
		int count = 1;
		if(linkedItems!=null){
		for(String itm : linkedItems){
			sb.append(count + ".");sb.append(itm);sb.append("\n");
			count++;
		}}
		return sb.toString();
	}
}
