/*
 * Stand-in for the host's selenium REST utilities: makes the real HTTP GET to a device cloud.
 * Inputs: "hostName" (a scheme-less host gets https://), "apiKey", "userName", "osType",
 * "securityToken". The API key (with the user name for pCloudy, alone for Bitbar) goes as
 * basic authorization.
 */
package com.ibm.rational.test.rtw.webgui.selenium.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class RestUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * Returns the response body of a 2xx answer, or null when the inputs are missing, the call
	 * fails or the cloud answers otherwise.
	 */
	public static Object makeRestCallWithHttpURLConnection(Map<String, Object> inputs, URLPurpose purpose) {
		if (inputs == null || inputs.get("hostName") == null) { //$NON-NLS-1$
			return null;
		}
		try {
			String host = inputs.get("hostName").toString().trim(); //$NON-NLS-1$
			if (!host.startsWith("http://") && !host.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
				host = "https://" + host; //$NON-NLS-1$
			}
			while (host.endsWith("/")) { //$NON-NLS-1$
				host = host.substring(0, host.length() - 1);
			}
			StringBuilder url = new StringBuilder(host).append(purpose.getPath());
			if (purpose == URLPurpose.GETPERFECTODEVICES) {
				url.append("&securityToken=").append(encode(inputs.get("securityToken"))); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (purpose == URLPurpose.GETBITBARDEVICEGROUPS && inputs.get("osType") != null) { //$NON-NLS-1$
				url.append("?filter=osType_eq_").append(encode(inputs.get("osType"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			Object apiKey = inputs.get("apiKey"); //$NON-NLS-1$
			if (apiKey != null) {
				Object user = inputs.get("userName"); //$NON-NLS-1$
				String credentials = user != null ? user + ":" + apiKey : apiKey + ":"; //$NON-NLS-1$ //$NON-NLS-2$
				conn.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
						+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			try {
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					return null;
				}
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					return new String(out.toByteArray(), StandardCharsets.UTF_8);
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(Object value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
