/*
 * Optional debug values of a sequence reply: current theta and sem, engine and response times, and
 * the item and stimulus states.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class DebugTraceData {

	private Double currentTheta;
	private Double currentSem;
	private Long coreEngineTimeRun;
	private Long respTimeTotal;
	private List<AssessmentTestState> assessmentTestState;

}
