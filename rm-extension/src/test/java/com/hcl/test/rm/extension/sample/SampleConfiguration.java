/*
 * Spring configuration that turns on data collector lookup for the tests.
 */
package com.hcl.test.rm.extension.sample;

import com.hcl.test.rm.extension.EnableRMDataCollectorLookup;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableRMDataCollectorLookup
public class SampleConfiguration {
}
