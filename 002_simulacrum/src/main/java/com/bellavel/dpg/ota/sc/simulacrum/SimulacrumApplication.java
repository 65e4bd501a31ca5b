package com.bellavel.dpg.ota.sc.simulacrum;

import com.bellavel.dpg.ota.sc.dal.config.DataAccessConfig;
import com.bellavel.dpg.ota.sc.simulacrum.client.SimulcarumQueueProcessor;
import com.bellavel.dpg.ota.sc.simulacrum.client.SimulcarumQueueProcessorImpl;
import com.bellavel.dpg.ota.sc.simulacrum.client.SimulcarumQueueProcessorInitializer;
import com.bellavel.dpg.ota.sc.simulacrum.utils.UUIDGenerator;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The simulacrum agent. The initializer starts the queue processor, whose polling loop runs on a
 * thread of its own (@Async), and stops it when the program shuts down. The processor is
 * proxied by class, so that JMX sees its managed operations.
 */
@SpringBootApplication
@Import(DataAccessConfig.class)
@EnableAsync(proxyTargetClass = true)
public class SimulacrumApplication {

	@Bean
	@Qualifier("queue-processor")
	public SimulcarumQueueProcessor queueProcessor() {
		return new SimulcarumQueueProcessorImpl();
	}

	@Bean
	public SimulcarumQueueProcessorInitializer queueProcessorInitializer() {
		return new SimulcarumQueueProcessorInitializer();
	}

	@Bean
	@Qualifier("strong-uuid-generator")
	public UUIDGenerator uuidGenerator() {
		return new UUIDGenerator();
	}

	/**
	 * Waits after the start, so that the program keeps running while the processor is stopped
	 * over JMX, until it is shut down.
	 */
	public static void main(String[] args) throws InterruptedException {
		SpringApplication.run(SimulacrumApplication.class, args);
		Thread.currentThread().join();
	}
}
