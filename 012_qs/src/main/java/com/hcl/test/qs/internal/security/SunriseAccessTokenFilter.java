package com.hcl.test.qs.internal.security;

import com.hcl.test.http.client.IUrlConnectionFactory;
import com.hcl.test.http.client.RequestFilter;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A RequestFilter for Sunrise servers.
 */

public class SunriseAccessTokenFilter extends RequestFilter {

	/**
	 * The deserializer is built once per filter and reused for every token renewal.
	 */
	private final IDeserializer KEYCLOAK_TOKEN_DESERIALIZER = Serialize.deserializer(Format.JSON,
			KeycloakTokenResponse.class);

	/** REST entry point to obtain an access token from a refresh token . */
	private static final String ACCESS_TOKEN_QUERY = "/rest/tokens/"; //$NON-NLS-1$
	/**
	 * HTTP header name for OAuth 2.0 Access Token
	 */
	private static final String AUTHORIZATION_HEADER = "Authorization";
	/** HTTP header prefix for OAuth 2.0 Access Token */
	private static final String BEARER_PREFIX = "Bearer ";

	/** Logger. */
	private static Logger log = LoggerFactory.getLogger(SunriseAccessTokenFilter.class);

	/** Sunrise refresh token. */
	private final String offlineToken;

	/**
	 * URL of the Sunrise server's token REST entry point used to exchange a refresh
	 * token against an access token.
	 */
	private final URL tokenURL;

	/** Current access token for the session, if any. */
	private String accessToken;

	/**
	 * Constructor.
	 * 
	 * @param serverUri    the URL of the Sunrise server.
	 * @param offlineToken the refresh token to use.
	 * @throws MalformedURLException on URL format error.
	 */
	public SunriseAccessTokenFilter(URI serverUri, String offlineToken) throws MalformedURLException {
		this.offlineToken = offlineToken;
		this.tokenURL = serverUri.resolve(ACCESS_TOKEN_QUERY).toURL();
	}

	@Override
	public void beforeSend(HttpURLConnection connection) {
		// No header is sent until the first successful renewal. The first request therefore relies
		// on a 401 or 406 to trigger one.
		if (this.accessToken != null) {
			connection.setRequestProperty(AUTHORIZATION_HEADER, BEARER_PREFIX + this.accessToken);
		}
	}

	@Override
	public boolean afterReceive(HttpURLConnection connection, IUrlConnectionFactory factory) throws IOException {
		int rc = connection.getResponseCode();

		// Only these two codes cause a renewal. The returned flag tells the caller whether to
		// resend the request.
		if (rc == HttpURLConnection.HTTP_UNAUTHORIZED || rc == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
			// The request was rejected (401 or 406): re-issue another access token.
			boolean bResendRequest = requestAccessTokenFromRefreshToken(factory);
			return bResendRequest;
		}

		return false;
	}

	/**
	 * Obtains a new access token based on the refresh token information.
	 * 
	 * @param factory the connection factory.
	 * @return true if a new access token has been successfully set, false otherwise.
	 * @throws IOException on I/O error.
	 */
	private boolean requestAccessTokenFromRefreshToken(IUrlConnectionFactory factory) throws IOException {
		log.info("Getting access token on {}", this.tokenURL); //$NON-NLS-1$

		HttpURLConnection conn = factory.createConnection(this.tokenURL);
		conn.setRequestMethod("POST");

		StringBuilder content = new StringBuilder();
		// The body has the form "refresh_token=<encoded token>".
		content.append(URLEncoder.encode("refresh_token", StandardCharsets.UTF_8.name())) //$NON-NLS-1$
				.append("="); //$NON-NLS-1$
		content.append(URLEncoder.encode(this.offlineToken, StandardCharsets.UTF_8.name()));

		// Content-Length must count the encoded bytes, not the characters of the string.
		byte[] contentBytes = content.toString().getBytes(StandardCharsets.UTF_8);

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //$NON-NLS-1$ //$NON-NLS-2$
		conn.setRequestProperty("Content-Length", Integer.toString(contentBytes.length)); //$NON-NLS-1$
		// Output must be enabled before getOutputStream is called to send the body.
		conn.setDoOutput(true);
		conn.setDoInput(true);

		// Send the request
		conn.getOutputStream().write(contentBytes);

		// If the request was accepted, attempt to read the new access token from the
		// response.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			try (InputStream in = conn.getInputStream()) {
				KeycloakTokenResponse tokens = (KeycloakTokenResponse) KEYCLOAK_TOKEN_DESERIALIZER
						.read(in, "KeycloakTokenResponse"); //$NON-NLS-1$
				// A 200 response without access_token returns false and keeps the previous token.
				if (tokens.accessToken == null) {
					return false;
				}
				this.accessToken = tokens.accessToken;
				return true;
			} catch (InvalidContentException e) {
				throw new IOException("Access token renewal failed. Unexpected response from server", e); //$NON-NLS-1$
			}
		}

		// Any status other than 200 from the token endpoint returns false without throwing, and
		// the current token is left unchanged.
		return false;
	}

}
