/*
 * Mutable Lombok @Data holder with string identifiers, a sequence number, theta and SEM values, an
 * item score, four timing integers, a debug trace and creation and update dates.
 */
package com.bellavel.dpg.ota.sc.dal.bean.aurora;

import java.util.Date;

import lombok.Data;

@Data
public class CandidateRunDetail {

    private String candidateId;
    private String assessmentId;
    private String sessionId;
    private Integer assessmentSequenceId;
    private String assessmentItemId;
    private String assessmentStimulusId;
    /**
     * These fields use boxed Double and Integer, so they start null rather than zero and an unset
     * value stays distinct from a real zero.
     */
    private Double assessmentTheta;
    private Double assessmentSem;
    private Integer assessmentItemScore;
    private Integer assessmentScoringTime;
    private Integer assessmentScoringRestTime;
    private Integer assessmentScoringResponseTime;
    private Integer assessmentThinkTime;
    private String assessmentDebugTrace;
    private Date creationDate;
    private Date lastUpdateDate;

}
