/*
 * One logged exchange: its source, the request url, and the request and response payloads, each
 * with a timestamp kept as text.
 */
package com.bellavel.dpg.ota.sc.common.bean.json;

import lombok.Data;

@Data
public class TraceLogRequest {

	private TraceDataSource traceDataSource;
	private String requestUrl;
	private String requestPayload;
	private String requestTimestamp;
	private String responsePayload;
	private String responseTimestamp;

}
