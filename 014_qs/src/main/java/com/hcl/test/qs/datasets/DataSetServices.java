package com.hcl.test.qs.datasets;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;

import java.io.IOException;

/**
 * Thin wrapper over one ServerInstance for dataset requests. Each method sends at once and returns
 * the raw response without checking its status code.
 */
public class DataSetServices {

	private ServerInstance dsInstance;

	public DataSetServices(ServerInstance dsInstance) {
		this.dsInstance = dsInstance;
	}

	/**
	 * Load a dataset file as 'application/octet-stream', gzip encoding accepted.
	 */
	public IServerResponse loadFile(String uri) throws IOException {
		// Because gzip is advertised, the server may send a compressed body. Unlike the JSON
		// calls, this one asks for octet-stream.
		return dsInstance.createRequest(uri).method("GET").accept("application/octet-stream").addHeader("Accept-Encoding", "gzip").send();
	}

	/**
	 * Create and execute a GET request
	 */
	public IServerResponse doAGet(String url) throws java.io.IOException {
		IServerResponse resp = null;
		resp = dsInstance.createRequest(url)
				.method("GET")
				.accept("application/json")
				.send();

		return resp;
	}

	/**
	 * Create and execute a request with the given method and JSON content.
	 */
	public IServerResponse doASendWithContent(String method, String url, byte[] myos) throws java.io.IOException
	{
		return dsInstance.createRequest(url)
				.method(method)
				.contentType("application/json")
				.content(myos)
				.send();
	}

	/**
	 * Create and execute PUT request for getNextRow.
	 */
	public IServerResponse getNextRow(String nextRowReqURL) throws java.io.IOException {
		// The body is always the same fixed JSON value, so repeated calls send identical requests;
		// only the URL varies.
		return dsInstance.createRequest(nextRowReqURL)
				.method("PUT")
				.contentType("application/json")
				.accept("application/json")
				.content("1".getBytes("UTF-8"))
				.send();
	}

	/**
	 * Loading dataset meta data from server.
	 */
	public IServerResponse loadMetaData(String buildURL) throws IOException {
		IServerResponse resp = null;
		resp = dsInstance.createRequest(buildURL)
				.method("GET")
				.accept("application/json")
				.send();
		return resp;
	}

	/**
	 * Create and execute a DELETE request.
	 */
	public IServerResponse doADelete(String buildURL) throws IOException {
		// Sends no Accept or content type, unlike the other calls here.
		return dsInstance.createRequest(buildURL).method("DELETE").send();
	}

	/**
	 * Ping the cursor on the server.
	 *  - PUT method and { "ping": true } as payload
	 */
	public IServerResponse pingCursor(String buildURL) throws IOException {
		// The payload is fixed, so every ping sends the same body.
		return dsInstance.createRequest(buildURL)
				.method("PUT")
				.contentType("application/json")
				.accept("application/json")
				.content("{\"ping\":true}".getBytes("UTF-8"))
				.send();
	}

	/**
	 * Create and execute GET request for getting server encryption key.
	 */
	public IServerResponse getEncKey(String url) throws java.io.IOException {
		IServerResponse resp = null;

		resp = dsInstance.createRequest(url)
				.method("GET")
				.accept("application/json")
				.send();
		return resp;
	}
}
