/*
 * Flags whether a score is available and holds the overall score and the list of subscores.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class TestResult {

	private Boolean scoreAvailable;
	private SubScore overallScore;
	private List<SubScore> subScores;

}
