/*
 * Starts the Spring Boot service either on its own through main or, when deployed as a WAR to a
 * servlet container, through the configure hook.
 */
package com.hcl.test.rm.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;

@SpringBootApplication
public class RMServiceApplication extends SpringBootServletInitializer{
	
	/**
	 * The container calls this hook instead of main, so it must name this class as the source, or
	 * no scanning or auto-configuration runs.
	 */
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		return builder.sources(RMServiceApplication.class);
	}
	
	public static void main(String[] args) {
		SpringApplication.run(RMServiceApplication.class, args);
	}

}
