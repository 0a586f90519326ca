package com.hcl.test.qs.datasets;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.serialization.ISerializer;

import java.io.IOException;

/**
 * Each method sends one request through the given server instance and returns the raw response.
 * None checks the status code, so callers must.
 */
public class DataSetServices {

	private ServerInstance dsInstance;

	public DataSetServices(ServerInstance dsInstance) {
		this.dsInstance = dsInstance;
	}

	/**
	 * Load the File For the given URL
	 * 
	 * @param uri
	 * @return IServerResponse
	 * @throws IOException
	 */
	public IServerResponse loadFile(String uri) throws IOException {
		// TODO add check for uri
		return dsInstance.createRequest(uri).method("GET").accept("application/octet-stream")
				.addHeader(IHttpStrings.ACCEPT_ENCODING, IHttpStrings.GZIP).send();
	}

	/**
	 * Get the Cursor Id
	 * 
	 * @param url
	 * @param ser
	 * @param classToSer
	 * @return IServerResponse
	 * @throws IOException
	 */
	public IServerResponse getCursor(String url, ISerializer ser, Object classToSer) throws IOException {
		final IServerResponse resp = dsInstance.createRequest(url).method("POST").contentType("application/json")
				.content(os -> {
					ser.write(classToSer, os);
					// The stream is closed here once the serialized object has been fully written.
					os.close();
				}).send();

		return resp;

	}

	/**
	 * Get the Next Row
	 * 
	 * @param nextRowReqURL
	 * @return IServerResponse
	 * @throws IOException
	 */
	public IServerResponse getNextRow(String nextRowReqURL) throws IOException {

		final IServerResponse resp = dsInstance.createRequest(nextRowReqURL).method("PATCH")
				.contentType("application/json").accept("application/json").content(os -> {
					// The body is the bare JSON number 1 (the single byte "1"), not an object.
					os.write(String.valueOf(1).getBytes("UTF-8"));
					os.close();
				}).send();

		return resp;

	}

	/**
	 * Get the Metadata
	 * 
	 * @param buildURL
	 * @return
	 * @throws IOException
	 */
	public IServerResponse loadMetaData(String buildURL) throws IOException {
		IServerResponse resp = null;
		resp = dsInstance.createRequest(buildURL).method("GET").accept("application/json").send();
		return resp;
	}

	/**
	 * Release Cursor
	 * 
	 * @param buildURL
	 * @return
	 * @throws IOException
	 */
	public IServerResponse releaseCursor(String buildURL) throws IOException {
		// There is no body and no Accept header, only the DELETE method.
		return dsInstance.createRequest(buildURL).method("DELETE").send();
	}

	/**
	 * Keep the Cursor Alive
	 * 
	 * @param buildURL
	 * @return
	 * @throws IOException
	 */
	public IServerResponse pingCursor(String buildURL) throws IOException {
		return dsInstance.createRequest(buildURL).method("PATCH").contentType("application/json")
				.accept("application/json").content(os -> {
					// This uses the same PATCH as getNextRow. Only this {"ping":true} body tells a
					// keep-alive apart from a row request.
					os.write("{\"ping\":true}".getBytes("UTF-8"));
					os.close();
				}).send();
	}

	/**
	 * Key ENC
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public IServerResponse getEncKey(String url) throws IOException {
		IServerResponse resp = null;
		resp = dsInstance.createRequest(url).method("GET").accept("application/json").send();
		return resp;
	}

}
