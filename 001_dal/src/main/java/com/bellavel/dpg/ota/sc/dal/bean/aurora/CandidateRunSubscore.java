/*
 * Carries one subscore result for a candidate's session in an assessment, as a Lombok data bean
 * with generated accessors; boxed types let each score field stay null when absent.
 */
package com.bellavel.dpg.ota.sc.dal.bean.aurora;

import java.util.Date;

import lombok.Data;

@Data
public class CandidateRunSubscore {

    private String candidateId;
    private String assessmentId;
    private String sessionId;
    private String subscoreCategoryName;
    private Boolean subscoreReportAvailable;
    private Integer subscoreItemCount;
    private Integer subscoreRawScore;
    private Integer subscoreScaleScore;
    private Integer subscorePerformanceLevel;

    private Double subscoreTheta;
    private Double subscoreSem;

    private Date creationDate;
    private Date lastUpdateDate;
}
