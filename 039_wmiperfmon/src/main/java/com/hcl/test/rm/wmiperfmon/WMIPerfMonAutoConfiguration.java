package com.hcl.test.rm.wmiperfmon;

import com.hcl.test.rm.extension.EnableRMDataCollectorLookup;

import org.springframework.context.annotation.ComponentScan;

/**
 * Used to trigger auto-configuration for this jar: component scanning and data collector lookup.
 */
@ComponentScan
@EnableRMDataCollectorLookup
public class WMIPerfMonAutoConfiguration {
	// nothing here, everything is done by the annotations

}
