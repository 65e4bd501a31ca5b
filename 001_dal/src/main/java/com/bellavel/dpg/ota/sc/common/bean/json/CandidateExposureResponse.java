/*
 * Answers an exposure query with item ids; being a Set, it never holds an id twice.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.Set;

import lombok.Data;

@Data
public class CandidateExposureResponse {

	private Set<String> itemIds;

}
