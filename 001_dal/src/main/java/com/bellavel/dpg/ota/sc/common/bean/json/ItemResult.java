/*
 * Result of one item: its id, raw score, duration and a timestamp kept as text.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class ItemResult {

	private String id;
	private Integer rawScore;
	private Long duration;
	private String timestamp;

}
