/*
 * Attaches a bearer access token to outgoing requests and renews that token from an offline
 * refresh token when a response signals an authorization problem. The constructor points a cloned
 * service at a token endpoint derived from the original service URI. afterReceive triggers renewal
 * on a 401 or 406 response, or when reading the response fails. Renewal posts a form-encoded
 * refresh_token and stores the returned access_token, which beforeSend then adds as an
 * Authorization header. Until the first successful renewal, no header is sent.
 */
package com.hcl.test.http.client.sunrise;

import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.http.client.RequestFilter;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseAccessTokenFilter extends RequestFilter {
	private static final IDeserializer KEYCLOAK_TOKEN_DESERIALIZER = Serialize.deserializer(Format.JSON,
			KeycloakTokenResponse.class);
	private static final IDeserializer LICENSE_DESERIALIZER = Serialize.deserializer(Format.JSON,
			ForbiddenResponse.class);
	private static final String ACCESS_TOKEN_QUERY = "rest/tokens/";
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BEARER_PREFIX = "Bearer ";
	private static Logger log = LoggerFactory.getLogger(SunriseAccessTokenFilter.class);

	/**
	 * Cuts the path just after the slash that precedes the first "/rest/", so a path of
	 * /app/rest/x resolves to /app/; a URI without "/rest/" is returned unchanged.
	 */
	static URI getBaseUri(URI serviceUri) {
		String path=serviceUri.getPath();
		int sep=path.indexOf("/rest/");
		if(sep==-1) {
			return serviceUri;
		}
		return serviceUri.resolve(path.substring(0, sep+1));
	}
	private final IHttpService service;
	private final String offlineToken;
	/**
	 * Null until a renewal succeeds; written by afterReceive and read by beforeSend without any
	 * synchronization.
	 */
	private String accessToken;

	public SunriseAccessTokenFilter(IHttpService service, String offlineToken) {
		this.offlineToken=offlineToken;
		this.service = service.clone(getBaseUri(service.getUri()).resolve(ACCESS_TOKEN_QUERY));
	}

	@Override
	public void beforeSend(final IReflexiveServerRequest request) {
		if (accessToken != null) {
			request.header(AUTHORIZATION_HEADER, BEARER_PREFIX + accessToken);
		}
	}

	@Override
	public boolean afterReceive(final IServerResponse response) throws IOException {
		try {
			int rc = response.getResponseCode();
			// Only 401 and 406 trigger renewal; every other code, including 403, returns false and
			// leaves the stored token as it is.
			if (rc == 401 || rc == 406) {
				return requestAccessTokenFromRefreshToken();
			}
			return false;
		} 
		catch(final IOException e) {
			// Reading the response failed: try renewing the access token anyway
			return requestAccessTokenFromRefreshToken();
		}
	}

	public static class ForbiddenResponseException extends IOException {
		private static final long serialVersionUID = 5701061962834368291L;

		public ForbiddenResponseException(final String message) {
			super(message);
		}
		public ForbiddenResponseException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	private boolean requestAccessTokenFromRefreshToken() throws IOException {
		log.debug("Getting access token on {}", service.getUri());
	    byte[] requestBody = buildAccessTokenRequestBody();

	    IServerResponse response=service.POST(null)
	    		.header("Content-Type", "application/x-www-form-urlencoded").content(requestBody)
	    		.send();

		// On 200, the stored token is replaced only when the body carries an access_token; content
		// that cannot be parsed becomes a plain IOException.
		if (response.getResponseCode() == 200) {
			try {
				final KeycloakTokenResponse tokens=KEYCLOAK_TOKEN_DESERIALIZER.read(response.getInputStream(), "KeycloakTokenResponse");
		        if (tokens.accessToken == null) {
		            return false;
		        }
		        accessToken = tokens.accessToken;
		        return true;
	        } catch (final InvalidContentException e) {
	        	throw new IOException("Access token renewal failed. Unexpected response from server", e);
	        }
		} else if (response.getResponseCode() == 403) {
			// A 403 with an HTML body is not parsed; any other 403 is read as JSON and its detail
			// becomes the exception message.
			String contentType=response.getHeaderField("Content-Type");
			if(contentType!=null && contentType.startsWith("text/html")) {
				throw new ForbiddenResponseException("403 Forbidden received during access token renewal");
			}
			ForbiddenResponse forbidden;
			try {
				forbidden = (ForbiddenResponse) LICENSE_DESERIALIZER.read(response.getInputStream(), "ForbiddenResponse");
			} catch (final InvalidContentException e) {
				throw new ForbiddenResponseException("403 Forbidden received during access token renewal", e);
			}
			throw new ForbiddenResponseException(forbidden.detail);
	    }
		// Any status other than 200 or 403 leaves the token unchanged and reports false.
		return false;
	}

	private byte[] buildAccessTokenRequestBody() throws UnsupportedEncodingException {
		StringBuilder content=new StringBuilder();
	    // The body is a single form pair, refresh_token=<URL-encoded offline token>, sent as UTF-8
	    // bytes.
	    content.append(URLEncoder.encode("refresh_token", StandardCharsets.UTF_8.name()));
	    content.append("=");
	    content.append(URLEncoder.encode(offlineToken, StandardCharsets.UTF_8.name()));
		return content.toString().getBytes(StandardCharsets.UTF_8);
	}

	@SerializableType
	public static class SunriseUserLogin {
		@Attribute
		public String name;
		@Attribute
		public String password;
		@Attribute("refresh_token")
		public String refreshToken;
	}

	/**
	 * Only the access_token field of the token endpoint's JSON reply is mapped.
	 */
	@SerializableType
	public static class KeycloakTokenResponse {
		@Attribute("access_token")
		public String accessToken;
	}

	/**
	 * Shape of the JSON body of a 403 from the token endpoint; only detail is used.
	 */
	@SerializableType
	public static class ForbiddenResponse {
		@Attribute("type")
		public String type;
		@Attribute("detail")
		public String detail;
		@Attribute("status")
		public String status;
	}
}
