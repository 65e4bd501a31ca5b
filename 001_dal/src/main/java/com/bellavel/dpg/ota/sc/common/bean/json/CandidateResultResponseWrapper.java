/*
 * Outer object holding the CandidateResult returned by a result request.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class CandidateResultResponseWrapper {

	private CandidateResult candidateResult;

}
