/*
 * Lists the items of one section; TestPart holds a list of these sections.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import java.util.List;

import lombok.Data;

@Data
public class AssessmentSection {

	private List<AssessmentItem> assessmentItems;

}
