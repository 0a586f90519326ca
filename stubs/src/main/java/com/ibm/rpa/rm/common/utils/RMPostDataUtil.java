/*
 * Stand-in for the host workbench's calls to a remote workbench that gathers the resource
 * monitoring data of a cloud run: plain HTTP requests with form-encoded bodies.
 */
package com.ibm.rpa.rm.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RMPostDataUtil {

	/** The remote clock in milliseconds, or 0 when it cannot be read. */
	public static long getTime(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return Long.parseLong(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
			}
		} catch (IOException | NumberFormatException e) {
			return 0L;
		}
	}

	/** Declares a monitored location and its data collector; false when the request fails. */
	public static boolean sendMetaData(String url, String location, String dataCollectorTitle, String type) {
		return send(url, "location=" + encode(location) + "&dataCollector=" + encode(dataCollectorTitle) + "&type="
				+ encode(type));
	}

	/** Ends the data of a monitored location; false when the request fails. */
	public static boolean sendStop(String url, String location) {
		return send(url, "location=" + encode(location));
	}

	private static boolean send(String url, String body) {
		try {
			post(url, body);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		if (code >= 300) {
			throw new IOException(url + " responded: " + code + " " + connection.getResponseMessage());
		}
	}

	static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
