/*
 * One usage row: a type, an ID, two visit counts, overallExpoRate, and two lists of per-band
 * values.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class SimulacrumItemUsage {

	private String type;
	private String ID;
	private Integer totalVisited;
	private Integer itemVisited;
	private Double overallExpoRate;
	private List<Double> expoRateBands;
	private List<Double> probBands;

}
