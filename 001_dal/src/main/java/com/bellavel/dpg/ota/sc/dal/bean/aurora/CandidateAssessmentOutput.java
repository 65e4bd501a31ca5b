/*
 * Bundles a CandidateRunResult with lists of CandidateRunDetail and CandidateRunSubscore; Lombok
 * @Data supplies accessors, equals, hashCode and toString.
 */
package com.bellavel.dpg.ota.sc.dal.bean.aurora;

import java.util.List;

import lombok.Data;

@Data
public class CandidateAssessmentOutput {

    private CandidateRunResult candidateRunResult;

    private List<CandidateRunDetail> candidateRunDetails;

    private List<CandidateRunSubscore> candidateRunSubscores;

}
