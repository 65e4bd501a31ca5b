package com.bellavel.dpg.ota.sc.common.constants;

/**
 * REST endpoints of the engine. The text form is the endpoint key, so a base url joined with a
 * constant gives the endpoint url.
 */
public enum RestEndpoint {

	CANDIDATE_EXPOSURE("ota-candidate-exposure"),
	TEST_SEQUENCE("ota-assessment-test-sequence"),
	CANDIDATE_RESULT("ota-candidate-result"),
	TRACE_LOG("ota-trace-log");

	public final String endpointKey;

	RestEndpoint(final String endpointKey) {
		this.endpointKey = endpointKey;
	}

	@Override
	public String toString() {
		return endpointKey;
	}
}
