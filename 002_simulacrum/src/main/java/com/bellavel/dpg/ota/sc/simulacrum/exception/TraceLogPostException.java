/*
 * Checked exception with a message, optionally wrapping the lower-level cause so its stack trace
 * is kept.
 */
package com.bellavel.dpg.ota.sc.simulacrum.exception;

public class TraceLogPostException extends Exception {
	private static final long serialVersionUID = 1L;

	public TraceLogPostException(String message) {
		super(message);
	}

	public TraceLogPostException(String message, Throwable cause) {
		super(message, cause);
	}
}
