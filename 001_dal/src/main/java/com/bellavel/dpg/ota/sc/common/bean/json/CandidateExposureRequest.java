/*
 * Names the test, candidate and session of an exposure query; CandidateExposureRequestWrapper
 * holds it.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class CandidateExposureRequest {

	private String assessmentTestId;
	private String candidateId;
	private String tdsSessionId;
	private String sessionData;

}
