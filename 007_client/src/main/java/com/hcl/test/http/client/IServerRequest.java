package com.hcl.test.http.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public interface IServerRequest {
	
	public URL getURL();
	
	public IServerRequest method(String method);

	/**
	 * @deprecated Input is enabled by default; {@link #accept(String)} sets it as well.
	 */
	@Deprecated
	public IServerRequest doInput(boolean doInput);
	
	public IServerRequest accept(String contentType);
	
	public IServerRequest acceptLanguage(String language);
	
	public IServerRequest header(String key, String value);
	
	public IServerRequest addHeader(String key, String value);
	
	public IServerRequest content(IContent content);
	
	public IServerRequest chunkedContent(IContent content);
	
	public IServerRequest contentType(String contentType);

	public IServerRequest connectTimeout(int timeout);

	public IServerRequest readTimeout(int timeout);

	public IServerResponse send() throws IOException;
	
	@FunctionalInterface
	public static interface IContent {
		/**
		 * Write the content into the stream.
		 * @param os stream to write into<br>
		 *           The caller closes the stream. The content should not close it.
		 */
		public void write(OutputStream os) throws IOException;
	}
	
}
