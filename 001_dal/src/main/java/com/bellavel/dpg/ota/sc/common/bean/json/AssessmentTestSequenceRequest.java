/*
 * Request body for one step of a test sequence, wrapped by TestSequenceRequestWrapper. It names
 * the test, candidate and session and carries the session data, a debug switch, the initial
 * ability values, exposure data, a map of named random numbers and the results so far.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AssessmentTestSequenceRequest {

	private String assessmentTestId;
	private String candidateId;
	private String tdsSessionId;
	private String sessionData;
	private Boolean debugTraceOn;
	private Double candidateInitialAbility;
	private Integer candidateInitialAbilityMetric;
	private List<String> candidateExposureData;
	private Map<String, Double> bernoulliRandomNumbers;
	private AssessmentResult assessmentResult;

}
