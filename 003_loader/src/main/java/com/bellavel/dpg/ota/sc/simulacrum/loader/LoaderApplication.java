/*
 * Starts the loader as a Spring Boot web program. DataAccessConfig sits outside the loader's
 * package, so it is imported explicitly to put its data-access beans into the context.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import com.bellavel.dpg.ota.sc.dal.config.DataAccessConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * The loader web program, serving SimulacrumFileUploadController.
 */
@SpringBootApplication
@Import(DataAccessConfig.class)
public class LoaderApplication {

	public static void main(String[] args) {
		SpringApplication.run(LoaderApplication.class, args);
	}
}
