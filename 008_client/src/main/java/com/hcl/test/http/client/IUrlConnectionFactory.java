/*
 * Pluggable way to open an HttpURLConnection for a given URL.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface IUrlConnectionFactory {
    HttpURLConnection createConnection(URL url) throws IOException;
}
