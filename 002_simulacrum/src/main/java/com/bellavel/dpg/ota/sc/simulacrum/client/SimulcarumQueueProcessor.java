/*
 * A queue processor that can be started and stopped.
 */
package com.bellavel.dpg.ota.sc.simulacrum.client;

public interface SimulcarumQueueProcessor {
	
	void startProcessor();

	void stopProcessor();

}
