/*
 * Names the test, candidate and session that an AssessmentResult belongs to.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class Context {

	private String assessmentTestId;
	private String candidateId;
	private String tdsSessionId;

}
