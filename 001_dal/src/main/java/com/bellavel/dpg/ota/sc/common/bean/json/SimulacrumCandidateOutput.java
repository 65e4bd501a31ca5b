/*
 * Summary of one simulated candidate. It holds a count for each of the test sequence, candidate
 * exposure and candidate result exchanges, the start theta and the final theta and sem, the final
 * times and test length, and the total response time. Per-item rows and per-category subscores
 * follow. The overallScore fields repeat the subscore shape of SimulacrumCandidateOutputSubscore,
 * flattened into this object, beside the scoreAvailable flag.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class SimulacrumCandidateOutput {

	private String testID;
	private String studentID;
	private Integer testSequenceCount;
	private Integer candidateExposureCount;
	private Integer candidateResultCount;
	private Double initTheta;
	private Double finalTheta;
	private Double finalSem;
	private Long finalScoringTime;
	private Long finalRestScoringTime;
	private Integer finalTestLength;
	private Long totalRespTime;
	private List<SimulacrumCandidateOutputItem> items;
	private Boolean scoreAvailable;
	private Boolean overallScoreReport;
	private Integer overallScoreNumItems;
	private Integer overallScoreRawScore;
	private Integer overallScoreScaleScore;
	private String overallScorePerformanceLevel;
	private Double overallScoreTheta;
	private Double overallScoreSem;
	private List<SimulacrumCandidateOutputSubscore> subscores;

}
