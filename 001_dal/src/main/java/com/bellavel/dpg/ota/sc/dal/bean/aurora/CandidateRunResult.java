/*
 * Data holder for one candidate's run in an assessment session: identifiers, session start and
 * stop times, counts, theta and SEM estimates, timing totals, aggregate score fields and record
 * dates.
 */
package com.bellavel.dpg.ota.sc.dal.bean.aurora;

import java.util.Date;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString from every field, so a new field also
 * changes equality.
 */
@Data
public class CandidateRunResult {
    private String  candidateId;
    private String  assessmentId;
    private String  sessionId;
    private Date    sessionStartTimestamp;
    private Date    sessionStopTimestamp;
    /**
     * Wrapper types let numeric and flag fields hold null, which is distinct from zero or false.
     */
    private Integer assessmentSequenceCount;
    private Integer candidateExposureCount;
    private Integer candidateResultCount;
    private Double	initialTheta;
    private Double	finalTheta ;
    private Double	finalSem;
    private Integer	finalScoringTime;
    private Integer finalScoringTimeRest;
    private Integer	totalResponseTime;
    private Integer	finalAssessmentLength;
    private Boolean	scoreAvailable;
    private Boolean	aggregateScoreReport;
    private Integer aggregateScoreItemCount;
    private Integer	aggregateScoreRaw;
    private Integer	aggregateScoreScale;
    private String  aggregateScorePerformanceLevel;
    private Double	aggregateScoreTheta;
    private Double	aggregateScoreSem;
    private Date    creationDate;
    private Date    lastUpdateDate;
}
