/*
 * Wraps one HTTP service bound to a normalized server URI and gives the server-specific subclasses
 * its options, request creation and status checks. The constructor takes the offline token from
 * the options, or else from the URL's user info. It then sets up the trust store, certificate
 * checks and timeout, and installs the token and REST header filters. A status check builds a
 * ServerStatus, lets setupStatusChecks register what a subclass needs, and runs it against a new
 * instance with a short timeout. getStatus caches that result in lastStatus until a forced check
 * replaces it.
 */
package com.hcl.test.qs;

import com.hcl.test.http.client.HttpServiceFactory;
import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.sunrise.RestHeaderFilter;
import com.hcl.test.http.client.sunrise.SunriseAccessTokenFilter;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.status.ServerAvailabilityStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ServerInstance {

    public static final int DEFAULT_QUALITY_SERVER_PORT_SECURE = 443;

    public static final int DEFAULT_TIMEOUT = -1; // to be used to reset timeout to its default

    public static final int TEST_TIMEOUT = 5000; // used when testing connectivity
    public static final int CHECK_TIMEOUT = 3000; // used when checking status

    private final URL url;
    private final ServerOptions options;

    /**
     * Created once in the constructor; createRequest and getAbsoluteUri both delegate to it.
     */
    private final IHttpService service;

    /**
     * Result of the last getStatus check; null until the first check, and never set by
     * testConnection.
     */
    private ServerStatus lastStatus;

    public ServerInstance(URL url) {
        this(url, new ServerOptions());
    }

    public ServerInstance(URL url, String offlineToken) {
        this(url, new ServerOptions().offlineToken(offlineToken));
    }

    public ServerInstance(URL url, ServerOptions options) {

    	try {
			URI uri = getAbsoluteUri(url);
			// url is taken before the token is stripped, so it keeps any user info; only the URI
			// handed to the HTTP service loses it.
			this.url = uri.toURL();
    		
    		String actualOfflineToken = options.getOfflineToken();
    		String uriOfflineToken = getOfflineTokenFromUri(uri);
    		// An explicit token wins; URL user info is read only when none was given, and is
    		// removed when it holds the token in use.
    		if (actualOfflineToken == null) {
	            actualOfflineToken = uriOfflineToken;
	        }
	        if (actualOfflineToken != null && actualOfflineToken.equals(uriOfflineToken)) {
	            uri = removeUserInfo(uri);
	        }
            // Copied so that recording the resolved token below does not change the caller's
            // ServerOptions object.
            this.options = options.copy();

	        service = HttpServiceFactory.service(uri);
	        service.trustStore(options.getTrustStore())
	        		.certificateChecksDisabled(options.isDisableCertificateChecks())
	        		.timeout(options.getTimeout());
	
	        // Without a token no access token filter is added; the REST header filter is added in
	        // every case.
	        if (actualOfflineToken != null) {
	        	this.options.offlineToken(actualOfflineToken);
	            service.addFilter(new SunriseAccessTokenFilter(service, actualOfflineToken));
	        }
	        service.addFilter(new RestHeaderFilter());
    	} catch (URISyntaxException | MalformedURLException | KeyManagementException | KeyStoreException e) {
			// Bad URLs and trust store failures surface as IllegalArgumentException, so callers
			// handle no checked exception.
			throw new IllegalArgumentException(e);		
		}
    }

    /**
     * Constructor that allows setting a custom token and timeout.
     */
    public ServerInstance(URL url, String offlineToken, int timeout) {
        this(url, new ServerOptions().offlineToken(offlineToken).timeout(timeout));
    }


    /**
     * Shares the options object with other rather than copying it, while the service is cloned.
     */
    protected ServerInstance(ServerInstance other) {
        url = other.url;
        options = other.options;
        service = other.service.clone();
    }

    /**
     * Keeps the resolved token and trust settings but overrides the timeout. Status checks thus
     * use their own short limit without touching this instance's service.
     */
    private ServerInstance retargetToUrl(URL url, int timeout) {
        return new ServerInstance(url, options.copy().timeout(timeout));
    }

    /**
     * For user info "token:abc" the result is "abc"; any other user info, or none, gives null.
     */
    private static String getOfflineTokenFromUri(URI uri) {
        String userInfo = uri.getUserInfo();
        if (userInfo != null && userInfo.startsWith("token:")) {
            return userInfo.substring("token:".length());
        }
        return null;
    }

    private static URI removeUserInfo(URI uri) {
        try { // Recreate the URI without user info
            return new URI(
                    uri.getScheme(),
                    null, // no user info
                    uri.getHost(),
                    uri.getPort(),
                    uri.getPath(),
                    uri.getQuery(),
                    uri.getFragment());
        } catch (URISyntaxException e) { // Should never occur: a valid URI without its user info is still a valid URI
            throw new RuntimeException(e); // bail-out
        }
    }


    public IHttpService getService() {
        return service;
    }

    public URL getUrl() {
    	return url;
	}
    
    public URI getAbsoluteUri() {
    	return service.getUri();
    }

    private static URI getAbsoluteUri(URL url) throws URISyntaxException {        
        URI uri = url.toURI().normalize();
        if (!uri.getPath().endsWith("/")) {
            uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(),  uri.getPath() + '/', uri.getQuery(), uri.getFragment());
        }
        return uri;
    }

    public IServerRequest createRequest(String uri) throws IOException {
        return service.request(uri);
    }

    public String testConnection(IProgressMonitor pm) {
        ServerStatus status = checkConnection(TEST_TIMEOUT, pm);
        return status.isOK() ? null : status.getError(); // null means no error
    }

    protected void setupStatusChecks(ServerStatus status) {
        status.get(ServerAvailabilityStatus.class);
    }

    /**
     * Integer division keeps only the hundreds digit: 204/100 is 2, so true; 302/100 is 3 and
     * 199/100 is 1, both false.
     */
    protected static boolean isOk(int responseCode) {
        if (responseCode / 100 == 2) {
            return true;
        } 
        return false;
    }

    /**
     * setupStatusChecks runs first so a subclass can call status.get for its own status type.
     * checkServer then runs on a fresh instance limited by the given timeout.
     */
    private ServerStatus checkConnection(int timeout, IProgressMonitor pm) {
        ServerStatus status = new ServerStatus();

        setupStatusChecks(status);

        ServerInstance testInstance = retargetToUrl(getUrl(), timeout);
        status.checkServer(testInstance, pm);

        return status;
    }

    /**
     * force true runs a new check with CHECK_TIMEOUT and replaces the cache; false returns the
     * cached status whenever one exists.
     */
    protected ServerStatus getStatus(boolean force) { 
        if (!force && lastStatus != null) { // Return the cached status if available
            return lastStatus;
        }

        lastStatus = checkConnection(CHECK_TIMEOUT, SubMonitor.convert(null));
        return lastStatus;
    }

    protected ServerStatus getLastStatus() {
    	return lastStatus;
    }
    
    /**
     * Runs a check only when nothing is cached; later calls return the cached result.
     */
    public boolean isAvailable() {
        return getStatus(false).isOK();
    }

    /**
     * Validate that the serverUrl is valid
     * @param serverUrl the URL to test.
     * @return the validation error message, or null if the URL is valid
     */
    public static String validateServerUrl(String serverUrl) {
        try {
            if (serverUrl.startsWith("http://") || serverUrl.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
                // gets host name
                URL url = new URL(serverUrl);
                if (url.getHost().isEmpty()) {
                    return Messages.TCP_MISSING_HOST;
                }
                url.toURI(); // Ensure there is no invalid characters in the URL
            } else {
                return Messages.TCP_URL_TIP;
            }
	    } catch (MalformedURLException | URISyntaxException ex) {
	    	return NLS.bind(Messages.TCP_URL_INVALID, ex.getLocalizedMessage());
	    }
        return null;
    }

}
