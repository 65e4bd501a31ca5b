/*
 * Checked exception that carries only a message and no cause.
 */
package com.bellavel.dpg.ota.sc.simulacrum.exception;

public class SimulacrumAgentException extends Exception {
	private static final long serialVersionUID = 1L;

	public SimulacrumAgentException(String message) {
		super(message);
	}
}
