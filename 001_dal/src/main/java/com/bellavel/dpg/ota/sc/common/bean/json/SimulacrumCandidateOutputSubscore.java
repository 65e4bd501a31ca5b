/*
 * One category row of a simulated candidate's output: report flag, item count, raw and scale
 * scores, performance level, theta and sem.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class SimulacrumCandidateOutputSubscore {

	private String category;
	private Boolean report;
	private Integer numItems;
	private Integer rawScore;
	private Integer scaleScore;
	private String performanceLevel;
	private Double theta;
	private Double sem;

}
