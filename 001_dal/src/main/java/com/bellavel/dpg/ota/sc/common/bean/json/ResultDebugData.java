/*
 * Holds the scoring run time that comes back inside a CandidateResult.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class ResultDebugData {

	private Long scoringTimeRun;

}
