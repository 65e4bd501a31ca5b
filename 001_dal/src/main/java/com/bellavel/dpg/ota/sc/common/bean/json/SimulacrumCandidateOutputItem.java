/*
 * One item row of a simulated candidate's output: item and stimulus ids, theta, sem, the two run
 * times, the score and the response time.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class SimulacrumCandidateOutputItem {

	private String itemID;
	private String stimulusID;
	private Double theta;
	private Double sem;
	private Long runTime;
	private Long restRunTime;
	private Integer score;
	private Long respTime;

}
