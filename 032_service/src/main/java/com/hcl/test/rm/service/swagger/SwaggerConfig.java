/*
 * Builds the Swagger 2 documentation bean for the service. It selects every handler under
 * com.hcl.test.rm on any path, attaches the header text from metaData, and registers
 * RMObservableData as an extra model. Default response messages are switched off, so only the
 * codes declared in @ApiResponses are listed.
 */
package com.hcl.test.rm.service.swagger;

import com.fasterxml.classmate.TypeResolver;
import com.hcl.test.rm.model.RMObservableData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
public class SwaggerConfig {
	
	/**
	 * Spring injects this resolver; additionalModels needs a resolved type rather than a plain
	 * Class.
	 */
	@Autowired
	private TypeResolver typeResolver;

	@Bean
	public Docket productApi() {
		Docket docket = new Docket(DocumentationType.SWAGGER_2).select()
				.apis(RequestHandlerSelectors.basePackage("com.hcl.test.rm")).paths(PathSelectors.any()).build()
				.apiInfo(metaData()).useDefaultResponseMessages(false);
		// Documents RMObservableData whether or not any selected endpoint signature refers to it.
		docket.additionalModels(typeResolver.resolve(RMObservableData.class));
		return docket;
	}

	/**
	 * Provides the title, description, version, contact and licence shown at the top of the
	 * generated docs.
	 */
	private ApiInfo metaData() {
		ApiInfo apiInfo = new ApiInfoBuilder().title("Resource Monitoring Service - REST APIs")
				.description("Describes API to retrieve configured sources, counter definitions and their values.")
				.version("9.2.1")
				.contact(new Contact("Example Corp Support", "https://support.example/", null))
				.license("Licensed Materials - Property of Example Corp.  (c) Copyright Example Corp. 2018.  All Rights Reserved.")
				.build();
		return apiInfo;
	}
}
