/*
 * Scripted behaviour of one simulated candidate. It holds ids and an initial ability, a map from
 * string keys to a raw score and think time each, and a map of named random numbers.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.Map;

import lombok.Data;

@Data
public class SimulacrumCandidateResponse {

	private String assessmentTestId;
	private String candidateId;
	private String tdsSessionId;
	private Double candidateInitialAbility;
	private Map<String, SimulacrumItemResponse> itemResponses;
	private Map<String, Double> randomNumbers;

}
