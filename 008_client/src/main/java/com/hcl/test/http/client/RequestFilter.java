/*
 * Hooks around each send: beforeSend may change the outgoing request, and afterReceive returns
 * true to have it sent again.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.net.URI;

public abstract class RequestFilter {

	public void beforeSend(IReflexiveServerRequest request) {
	}
	
	public boolean afterReceive(IServerResponse response) throws IOException {
		return false;
	}
	
	public interface IReflexiveServerRequest extends IServerRequest {
		
		URI getURI();
		String getMethod();
		
	}
	
}
