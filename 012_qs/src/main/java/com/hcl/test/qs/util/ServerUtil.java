package com.hcl.test.qs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A utility class to interact with the application server.
 */
public class ServerUtil {
	/**
	 * Check if the response code returned by a connection is the expected one, and, if not, get the error returned by
	 * the server and create an exception with it.
	 * @param conn The connection to check
	 * @param expectedCode The expected response code
	 * @param task The task that the connection was supposed to realize
	 * @param done A callback to be called when the task is done, but before we check if it was well done.
	 * @throws IOException If the response code is not the expected one
	 */
	public static void checkResponse(HttpURLConnection conn, int expectedCode, String task, Runnable done) throws IOException {
		// The callback runs on both outcomes, before any exception is thrown, so progress is
		// completed even for failures.
		int responseCode = conn.getResponseCode();
		if (done != null) { // Not only in the failure case.
			done.run();
		}
		if (responseCode != expectedCode) {
			reportFailure(conn, task);
		}
	}

	/**
	 * Create an exception with the error returned by the server.
	 * 
	 * @param conn
	 *            The connection to check
	 * @param task
	 *            The task that the connection was supposed to realize
	 * @throws IOException
	 *             Always thrown by this method
	 */
	public static void reportFailure(HttpURLConnection conn, String task) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Codes below 400 carry their body on the input stream. getErrorStream may return null
		// when there is no body, which leaves the message empty.
		try (InputStream stream = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (stream != null) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = stream.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			}
		}
		String encoding = charsetOf(conn.getContentType());
		if (encoding == null) {
			// Without a charset in the content type, the body is decoded as UTF-8.
			encoding = "UTF-8"; //$NON-NLS-1$
		}
		String msg = new String(os.toByteArray(), encoding);
		// The message has the form "<task> failed. Response from server: 404 Not Found. <body>".
		throw new IOException(task + " failed. Response from server: " + conn.getResponseCode() + " " + conn.getResponseMessage() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ". " + msg); //$NON-NLS-1$
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String param : contentType.split(";")) { //$NON-NLS-1$
				param = param.trim();
				if (param.regionMatches(true, 0, "charset=", 0, 8)) { //$NON-NLS-1$
					return param.substring(8).replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return null;
	}
}
