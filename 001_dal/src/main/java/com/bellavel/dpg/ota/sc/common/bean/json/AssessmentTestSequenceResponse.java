/*
 * Reply to one sequence step, wrapped by TestSequenceResponseWrapper: the current item id, the
 * completion flag, the test tree and optional debug trace data.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class AssessmentTestSequenceResponse {

	private String candidateId;
	private String tdsSessionId;
	private String sessionData;
	private String currentItemId;
	private Boolean testCompleted;
	private AssessmentTest assessmentTest;
	private DebugTraceData debugTraceData;

}
