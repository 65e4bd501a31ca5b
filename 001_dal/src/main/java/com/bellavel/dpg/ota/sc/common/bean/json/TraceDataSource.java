/*
 * Identifies where a logged exchange came from: agent and its timestamp, system, session and
 * session sequence ids.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class TraceDataSource {

	private String agentId;
	private String agentTimestamp;
	private String systemIdentifier;
	private String sessionId;
	private String sessionSequenceId;

}
