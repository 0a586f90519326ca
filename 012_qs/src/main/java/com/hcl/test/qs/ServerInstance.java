package com.hcl.test.qs;

import com.hcl.test.http.client.HttpServiceFactory;
import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.RequestFilter;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.internal.security.SunriseAccessTokenFilter;
import com.hcl.test.qs.status.ServerAvailabilityStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The base type for all Quality Server Instance classes.
 */
public class ServerInstance {
	/** The default secure RTCP server port. */
	public static final int DEFAULT_QUALITY_SERVER_PORT_SECURE = 5443;

	/** The default timeout value. */
	public static final int DEFAULT_TIMEOUT = -1;

	/** The timeout used when testing the server. */
	public static final int TEST_TIMEOUT = 5 * 1000;

	/** The timeout used when checking the server status. */
	public static final int CHECK_TIMEOUT = 3 * 1000;

	private static final String X_REQUESTED_WITH = "X-Requested-With";
	private static final String XML_HTTP_REQUEST = "XMLHttpRequest";

	private final URL url;
	private final IHttpService service;
	private ServerStatus lastStatus;
	private String offlineToken;

	public ServerInstance(URL url) {
		this(url, null);
	}

	public ServerInstance(URL url, String offlineToken) {
		try {
			URI uri = getAbsoluteUri(url);
			// url keeps any user info, including an embedded token. Only the service URI has it
			// removed.
			this.url = uri.toURL();
			// An explicitly passed token takes precedence, and the URL's user info is then left on
			// the service URI.
			if (offlineToken == null) {
				offlineToken = getOfflineTokenFromUri(uri);
				if (offlineToken != null) {
					// the offline token is carried in a special user name,
					// which must not be part of the service URI
					uri = removeUserInfo(uri);
				}
			}
			this.service = HttpServiceFactory.service(uri);
			if (offlineToken != null) {
				this.offlineToken = offlineToken;
				this.service.addFilter(new SunriseAccessTokenFilter(uri, offlineToken));
			}
			this.service.addFilter(new RequestFilter() {

				@Override
				public void beforeSend(HttpURLConnection request) {
					// set X-Requested-With header on every request
					request.addRequestProperty(X_REQUESTED_WITH, XML_HTTP_REQUEST);
				}});
		} catch (URISyntaxException | MalformedURLException e) {
			// URL syntax problems surface to callers as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public ServerInstance(URL url, String offlineToken, int timeout) {
		this(url, offlineToken);
		service.timeout(timeout);
	}

	protected ServerInstance(ServerInstance other) {
		this(other.url, other.offlineToken);
	}

	private static String getOfflineTokenFromUri(URI uri) {
		String userInfo = uri.getUserInfo();
		// For example, user info "token:abc" yields "abc". Other user info such as "user:pw"
		// yields null and stays in the URI.
		if (userInfo != null && userInfo.startsWith("token:")) {
			return userInfo.substring("token:".length());
		}
		return null;
	}

    private static URI removeUserInfo(URI uri) {
        try {
            // This rebuilds the URI from every component except user info. An undefined port stays
            // -1.
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(),
                    uri.getPath(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            // should not happen, but throw just in case
            throw new RuntimeException(e);
        }
    }

	public IHttpService getService() {
		return service;
	}

	/**
	 * Retrieve the provided URL.
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Retrieve the absolute URI of the underlying service.
	 */
	public URI getAbsoluteUri() {
		return service.getUri();
	}

	private static URI getAbsoluteUri(URL url) throws URISyntaxException {
		// normalize drops "." and ".." segments before the slash check. For example, /a/./b/../c
		// becomes /a/c and then /a/c/.
		URI uri = url.toURI().normalize();
		if (! uri.getPath().endsWith("/")) {
			uri = new URI(uri.getScheme(),
					uri.getUserInfo(),
					uri.getHost(),
					uri.getPort(),
					uri.getPath() + "/",
					uri.getQuery(),
					uri.getFragment());
		}
		return uri;
	}

	/**
	 * Create a relative URL, authenticate and return an HttpRequest.
	 *
	 * @param uri the relative URI, relative to the base URI passed in
	 *         to the constructor
	 * @return an HttpRequest, ready to be filled in
	 */
	public IServerRequest createRequest(String uri) throws IOException {
		return service.request(uri);
	}

	public String testConnection(IProgressMonitor pm) {
		// This uses the 5 s TEST_TIMEOUT and does not touch the cached lastStatus.
		ServerStatus status = checkConnection(TEST_TIMEOUT, pm);
		// A null result means the connection succeeded.
		return  status.isOK() ? null : status.getError();
	}

	/*
	 * allow subclasses to enroll their preferred tests; default is to just check
	 * server availability
	 */
	protected void setupStatusChecks(ServerStatus status) {
		status.get(ServerAvailabilityStatus.class);
	}

	/** Return true if the given response code is an HTTP OK (2xx) result */
	protected static boolean isOk(int responseCode) {
		// Integer division maps 200-299 to 2. For example, 204/100 = 2, while 302/100 = 3 and is
		// not OK.
		if (responseCode / 100 == 2) {	// 200-299
			return true;
		}
		return false;
	}

	private ServerStatus checkConnection(int timeout, IProgressMonitor pm) {
		ServerStatus status = new ServerStatus();
		// Subclass checks must be enrolled before checkServer runs.
		setupStatusChecks(status);
		// The check runs on a separate instance with its own timeout, so this instance's service
		// settings are left unchanged.
		ServerInstance testInstance;
		try {
			// A token taken from the URL's user info is read from it again, so the check instance
			// drops that user info as this instance did.
			boolean tokenFromUrl = offlineToken != null && offlineToken.equals(getOfflineTokenFromUri(getUrl().toURI()));
			testInstance = new ServerInstance(getUrl(), tokenFromUrl ? null : offlineToken, timeout);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
		status.checkServer(testInstance, pm);
		return status;
	}

	/**
	 * This is read once at class load. A missing option parses as false.
	 */
	private static final boolean DEBUG = Boolean.parseBoolean(Platform.getDebugOption("com.hcl.test.hqs/debug/hqsCommunication"));
	static void debug(String message) {
		if (DEBUG) {
			System.out.println("HQSIntegration: " + message);
		}
	}

	/**
	 * Get the server status.
	 * <p>
	 * The status is checked against the server the first time, or whenever
	 * an update is forced; otherwise the cached status is returned.
	 *
	 * @param force whether to force update of the status, even if one
	 *         is already cached
	 * @return the server status
	 */
	protected ServerStatus getStatus(boolean force) {
		// The first call always contacts the server. After that, only a forced call does.
		if (force || lastStatus == null) {
			// The 3 s CHECK_TIMEOUT applies, and the null monitor is converted so progress
			// reporting is a no-op.
			lastStatus = checkConnection(CHECK_TIMEOUT, SubMonitor.convert(null));

			// This is logged after every check, not only when availability changes.
			debug(lastStatus.isOK() ?
					"RTCP server for usage metrics is now available" :
						"RTCP server for usage metrics is no longer available");
		}

		return lastStatus;
	}

	/**
	 * This returns null until getStatus has run once, and it never triggers a check itself.
	 */
	protected ServerStatus getLastStatus() {
		return lastStatus;
	}

	/**
	 * Whether the server is available.
	 * <p>
	 * Tests to see whether the server is available. A previously cached status
	 * is used if there is one.
	 *
	 * @return true if server is available; false otherwise
	 */
	public boolean isAvailable() {
		return getStatus(false).isOK();
	}

	/**
	 * Validates whether a given URL is a valid RTCP server URL.
	 *
	 * @param serverUrl Input url to validate.
	 * @return <code>null</code> if valid or an error message indicating why not.
	 */
	public static String validateServerUrl(String serverUrl)
	{
		try {
			if ( !serverUrl.startsWith( "http://" ) && !serverUrl.startsWith( "https://" ) )
			{
				return Messages.TCP_URL_TIP;
			}

			URL url = new URL( serverUrl );

			if ( url.getHost().isEmpty() )
			{
				return Messages.TCP_MISSING_HOST;
			}

			url.toURI();
		}
		catch (MalformedURLException | URISyntaxException e )
		{
			return NLS.bind( Messages.TCP_URL_INVALID, e.getLocalizedMessage() );
		}

		return null;
	}
}
