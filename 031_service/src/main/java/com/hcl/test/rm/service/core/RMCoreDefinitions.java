/*
 * Holds shared constants for the Resource Monitor service: the name and description of a response
 * header that carries the service host's clock.
 */
package com.hcl.test.rm.service.core;

/**
 * Static definitions used by Resource Monitor
 *
 */
public final class RMCoreDefinitions {

	public static final String SERVICE_CLOCK_HEADER = "X-RMS-Service-Clock";
	public static final String SERVICE_CLOCK_HEADER_DESCRIPTION = "Clock of the service host in milliseconds since Unix Epoch, measured just before the response is sent and useful to compute clock skew at client host";

}
