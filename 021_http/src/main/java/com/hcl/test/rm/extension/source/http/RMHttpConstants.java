/*
 * Connect and read timeouts in milliseconds that both HTTP clients set.
 */
package com.hcl.test.rm.extension.source.http;

public final class RMHttpConstants {
	public static final int CONNECT_TIMEOUT_MS = 10000;
	
	public static final int READ_TIMEOUT_MS = 10000;
}
