/*
 * Groups one assessment's context, per-item results and overall test result; it travels inside
 * sequence requests and candidate results.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class AssessmentResult {

	private Context context;
	private List<ItemResult> itemResults;
	private TestResult testResult;

}
