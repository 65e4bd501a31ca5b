/*
 * One score set, used for both the overall score and each subscore of TestResult; its fields match
 * SimulacrumCandidateOutputSubscore, with categoryId and itemCount in place of category and
 * numItems.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class SubScore {

	private String categoryId;
	private Boolean report;
	private Integer itemCount;
	private Integer rawScore;
	private Integer scaleScore;
	private String performanceLevel;
	private Double theta;
	private Double sem;

}
