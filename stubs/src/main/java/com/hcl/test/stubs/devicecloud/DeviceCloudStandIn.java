/*
 * Stand-in for the three device clouds (sign-in and device services that can't be had here): a
 * plain HTTP server on loopback answering the calls that the plug-in's credential checks and
 * device lists make. It knows one account (API key, user name, security token) and two devices.
 *
 * Start: java -cp stubs.jar com.hcl.test.stubs.devicecloud.DeviceCloudStandIn [port [apiKey [userName [securityToken]]]]
 * then point a cloud's host field at http://127.0.0.1:port.
 */
package com.hcl.test.stubs.devicecloud;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DeviceCloudStandIn {

	private static final String[][] DEVICES = { { "Pixel 7", "ANDROID", "Android", "14", "A1001" }, //$NON-NLS-1$
			{ "iPhone 14", "IOS", "iOS", "17.2", "I2002" } }; //$NON-NLS-1$

	private final String apiKey;
	private final String userName;
	private final String securityToken;
	private final HttpServer server;

	public DeviceCloudStandIn(int port, String apiKey, String userName, String securityToken) throws IOException {
		this.apiKey = apiKey;
		this.userName = userName;
		this.securityToken = securityToken;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle); //$NON-NLS-1$
	}

	/** Starts serving and returns the bound port. */
	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String user = basicUser(exchange);
		try {
			if (path.equals("/api/access")) { //$NON-NLS-1$
				if ((userName + ":" + apiKey).equals(user)) { //$NON-NLS-1$
					send(exchange, 200, "{\"result\":{\"token\":\"" + securityToken + "\"}}"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					send(exchange, 401, "{\"result\":{\"error\":\"unauthorized\"}}"); //$NON-NLS-1$
				}
			} else if (path.equals("/services/handsets")) { //$NON-NLS-1$
				if (query != null && query.contains("securityToken=" + securityToken)) { //$NON-NLS-1$
					StringBuilder xml = new StringBuilder("<handsets>"); //$NON-NLS-1$
					for (String[] d : DEVICES) {
						xml.append("<handset><deviceId>").append(d[4]).append("</deviceId><model>").append(d[0]) //$NON-NLS-1$ //$NON-NLS-2$
								.append("</model><os>").append(d[2]).append("</os><osVersion>").append(d[3]) //$NON-NLS-1$ //$NON-NLS-2$
								.append("</osVersion></handset>"); //$NON-NLS-1$
					}
					send(exchange, 200, xml.append("</handsets>").toString()); //$NON-NLS-1$
				} else {
					send(exchange, 401, "<error>unauthorized</error>"); //$NON-NLS-1$
				}
			} else if (!(apiKey + ":").equals(user)) { //$NON-NLS-1$
				send(exchange, 401, "{\"message\":\"unauthorized\"}"); //$NON-NLS-1$
			} else if (path.equals("/api/me")) { //$NON-NLS-1$
				send(exchange, 200, "{\"id\":1,\"email\":\"user@localhost\"}"); //$NON-NLS-1$
			} else if (path.equals("/api/me/projects")) { //$NON-NLS-1$
				send(exchange, 200, "{\"data\":[{\"id\":1,\"name\":\"Web%20UI%20Android\",\"osType\":\"ANDROID\"}," //$NON-NLS-1$
						+ "{\"id\":2,\"name\":\"Web%20UI%20iOS\",\"osType\":\"IOS\"}]}"); //$NON-NLS-1$
			} else if (path.equals("/api/me/device-groups")) { //$NON-NLS-1$
				StringBuilder json = new StringBuilder("{\"data\":["); //$NON-NLS-1$
				int id = 11;
				for (String[] d : DEVICES) {
					if (query == null || query.endsWith("_" + d[1])) { //$NON-NLS-1$
						json.append(json.length() > 9 ? "," : "").append("{\"id\":").append(id).append(",\"displayName\":\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								.append(d[2]).append("%20phones\",\"osType\":\"").append(d[1]).append("\"}"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					id++;
				}
				send(exchange, 200, json.append("]}").toString()); //$NON-NLS-1$
			} else if (path.equals("/api/devices")) { //$NON-NLS-1$
				StringBuilder json = new StringBuilder("{\"data\":["); //$NON-NLS-1$
				for (String[] d : DEVICES) {
					json.append(json.length() > 9 ? "," : "").append("{\"displayName\":\"").append(d[0]) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							.append("\",\"osType\":\"").append(d[1]).append("\",\"softwareVersion\":{\"releaseVersion\":\"") //$NON-NLS-1$ //$NON-NLS-2$
							.append(d[3]).append("\"}}"); //$NON-NLS-1$
				}
				send(exchange, 200, json.append("]}").toString()); //$NON-NLS-1$
			} else {
				send(exchange, 404, "{}"); //$NON-NLS-1$
			}
		} finally {
			exchange.close();
		}
	}

	private static String basicUser(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization"); //$NON-NLS-1$
		if (auth == null || !auth.startsWith("Basic ")) { //$NON-NLS-1$
			return null;
		}
		return new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		DeviceCloudStandIn standIn = new DeviceCloudStandIn(port, args.length > 1 ? args[1] : "key", //$NON-NLS-1$
				args.length > 2 ? args[2] : "user", args.length > 3 ? args[3] : "token"); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("device-cloud stand-in on http://127.0.0.1:" + standIn.start()); //$NON-NLS-1$
	}
}
