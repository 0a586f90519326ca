/*
 * Adds a fresh random token to requests with state-changing verbs, sending the same value both as
 * a header and as a cookie.
 */
package com.hcl.test.http.client;

import java.security.SecureRandom;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XsrfTokenFilter extends RequestFilter {

	private static Logger log = LoggerFactory.getLogger(XsrfTokenFilter.class);
	
	private Random generator = new SecureRandom();
	
	@Override
	public void beforeSend(IReflexiveServerRequest request) {
		switch (request.getMethod()) {
		case "POST":
		case "DELETE":
		case "PATCH":
		case "PUT":
			// OK, inject token below
			break;
		
		default:
			// other verbs get no token
			return;
		}
		
		// A signed random long in decimal, e.g. "-42"; header() replaces earlier values, so a
		// resend gets a new matching pair instead of duplicates.
		String token = Long.toString(generator.nextLong());
		log.info("Injecting XSRF token for {} {}", request.getMethod(), request.getURI());
		request.header("X-XSRF-TOKEN", token);
		request.header("Cookie", "XSRF-TOKEN="+token);
	}

}
