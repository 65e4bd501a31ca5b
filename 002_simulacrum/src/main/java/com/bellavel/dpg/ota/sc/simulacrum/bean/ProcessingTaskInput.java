/*
 * Lombok generates getters, setters, equals, hashCode and toString for one task's settings: the
 * REST base URL, a system identifier, a starting theta, and toggles for tracing, think-time waits
 * and extra queue-polling wait.
 */
package com.bellavel.dpg.ota.sc.simulacrum.bean;

import lombok.Data;

@Data
public class ProcessingTaskInput {

	private String restServerBaseUrl;
	private String systemIdentifier;
	private Integer candidateInitialTheta;
	private Boolean requestDebugFlagEnabled;
	private Boolean thinkTimeWaitEnabled;
	private Boolean testSequenceTraceLoggingEnabled;
	private Boolean candidateExposureTraceLoggingEnabled;
	private Boolean candidateResultTraceLoggingEnabled;
	private Integer additionalSQSPollingWait;

}
