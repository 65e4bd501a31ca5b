/*
 * Serializable bean holding per-test count and weight aggregates, most in maps or Guava tables
 * keyed by an Integer band and, for nested forms, a String identifier. Lombok supplies accessors,
 * equals, hashCode and toString, and each field carries matching Jackson and Gson names so both
 * libraries use the same JSON keys.
 */
package com.bellavel.dpg.ota.sc.dal.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Table;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class AggregatedExposureMatrix implements Serializable {
	/**
	 * Fixed at 1 so Java serialization stays compatible while the field layout holds.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("assessment-test-id")
	@SerializedName("assessment-test-id")
	private String assessmentTestId;

	@JsonProperty("update-timestamp")
	@SerializedName("update-timestamp")
	private String updateTimestamp;

	/**
	 * Boxed Integer, so it stays null until set.
	 */
	@JsonProperty("J")
	@SerializedName("J")
	private Integer totalCandidatesJ;

	@JsonProperty("N")
	@SerializedName("N")
	private Map<Integer, Integer> candidatesPerBandN;

	@JsonProperty("J-item")
	@SerializedName("J-item")
	private Map<String, Integer> candidatesPerItemJ;

	@JsonProperty("J-stim")
	@SerializedName("J-stim")
	private Map<String, Integer> candidatesPerStimulusJ;

	/**
	 * Outer key is the Integer band and the inner map is keyed by String.
	 */
	@JsonProperty("alpha-item")
	@SerializedName("alpha-item")
	private Map<Integer, Map<String, Integer>> candidatesPerItemAndBandAlpha;

	@JsonProperty("alpha-stim")
	@SerializedName("alpha-stim")
	private Map<Integer, Map<String, Integer>> candidatesPerStimulusAndBandAlpha;

	@JsonProperty("N-fading")
	@SerializedName("N-fading")
	private Map<Integer, Double> candidatesPerBandNFading;

	/**
	 * Table rows are Integer keys, columns are String keys and cells hold Double values.
	 */
	@JsonProperty("alpha-item-fading")
	@SerializedName("alpha-item-fading")
	private Table<Integer, String, Double> candidatesPerItemAndBandAlphaFading;

	@JsonProperty("alpha-stim-fading")
	@SerializedName("alpha-stim-fading")
	private Table<Integer, String, Double> candidatesPerStimulusAndBandAlphaFading;

	@JsonProperty("phi-fading")
	@SerializedName("phi-fading")
	private Map<Integer, Double> phiFadingPerBand;

	@JsonProperty("rho-item-fading")
	@SerializedName("rho-item-fading")
	private Table<Integer, String, Double> candidatesPerItemAndBandRhoFading;

	@JsonProperty("rho-stim-fading")
	@SerializedName("rho-stim-fading")
	private Table<Integer, String, Double> candidatesPerStimulusAndBandRhoFading;

}
