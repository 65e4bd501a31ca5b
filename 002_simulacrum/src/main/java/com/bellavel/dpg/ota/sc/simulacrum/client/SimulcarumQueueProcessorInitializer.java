/*
 * Ties the queue processor to the Spring container's lifecycle. The processor is started once
 * injection into this bean is finished, and stopped when the container destroys this bean.
 */
package com.bellavel.dpg.ota.sc.simulacrum.client;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class SimulcarumQueueProcessorInitializer {

	/**
	 * This injection is required, so the context fails to start unless a bean qualified as
	 * queue-processor exists.
	 */
	@Autowired(required = true)
	@Qualifier("queue-processor")
	private SimulcarumQueueProcessor simulcarumQueueProcessor;

	private static final Logger LOG = Logger.getLogger(SimulcarumQueueProcessorInitializer.class);

	@PostConstruct
	void initialize() {
		LOG.info("Now simulacrum queue processor...");
		
		// Initialization of this bean does not finish until startProcessor returns.
		this.simulcarumQueueProcessor.startProcessor();
		
		LOG.info("initialization done!");
	}

	@PreDestroy
	public void cleanUp() {
		LOG.info("Now simulacrum queue processor...");
		
		this.simulcarumQueueProcessor.stopProcessor();
		
		LOG.info("Stopped.");
	}

	public SimulcarumQueueProcessor getSimulcarumQueueProcessor() {
		return simulcarumQueueProcessor;
	}

}
