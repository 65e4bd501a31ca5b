/*
 * One shape serves both directions of the candidate result exchange through its two wrappers: ids,
 * a debug switch, the test tree, the results and the scoring debug data.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class CandidateResult {

	private String assessmentTestId;
	private String candidateId;
	private String tdsSessionId;
	private Boolean debugTraceOn;
	private AssessmentTest assessmentTest;
	private AssessmentResult assessmentResult;
	private ResultDebugData resultDebugData;

}
