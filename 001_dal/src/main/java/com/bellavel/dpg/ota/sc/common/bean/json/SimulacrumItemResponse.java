/*
 * One scripted answer: the raw score and the think time.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class SimulacrumItemResponse {

	private Integer rawScore;
	private Long thinkTime;

}
