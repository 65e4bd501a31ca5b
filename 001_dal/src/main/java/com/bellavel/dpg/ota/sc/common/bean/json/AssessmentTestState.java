/*
 * One item id and stimulus id pair, listed in the assessment test state of DebugTraceData.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class AssessmentTestState {

	private String itemId;
	private String stimulusId;

}
