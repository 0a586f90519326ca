package com.hcl.test.rm.nginx;

import com.hcl.test.rm.extension.EnableRMDataCollectorLookup;

import org.springframework.context.annotation.ComponentScan;

/**
 * NGINX Spring configuration
 */
@ComponentScan
@EnableRMDataCollectorLookup
public class NGINXAutoConfiguration {
}
