/*
 * Hands out IHttpService instances for a URI, backed by the internal HttpService implementation.
 */
package com.hcl.test.http.client;

import com.hcl.test.http.client.internal.HttpService;

import java.net.URI;

public class HttpServiceFactory {
    public static IHttpService service(URI uri) {
        return new HttpService(uri);
    }

    /**
     * Blocks instantiation, so only the static method is used.
     */
    private HttpServiceFactory() {
    }
}
