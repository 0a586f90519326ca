/*
 * Spring request factory that changes how HTTPS connections are checked, driven by two flags fixed
 * at construction and read on every openConnection call. For each HTTPS connection it wraps the
 * existing hostname verifier: a failed check either raises an RMException or, when hostname checks
 * are switched off, is accepted. When asked, it also installs a TLS socket factory whose trust
 * manager first defers to the platform's default trust store. If that rejects the chain, it then
 * accepts a lone self-signed certificate that is currently valid. Plain HTTP connections pass
 * through unchanged.
 */
package com.hcl.test.rm.extension.source.http.tools;

import com.hcl.test.rm.extension.source.http.HttpRootCause;
import com.hcl.test.rm.extension.source.http.nls.RMHttpNLSMessages;
import com.hcl.test.rm.model.exception.RMException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class TrustingClientHttpsRequestFactory extends SimpleClientHttpRequestFactory {

    /**
     * When true, a hostname mismatch reported by the wrapped verifier is accepted instead of
     * raising an RMException.
     */
    private boolean doNotVerifyHostname;
    /**
     * When true, each HTTPS connection gets a freshly built socket factory from
     * getTrustSelfSignedServerSSLSocketFactory.
     */
    private boolean trustSelfSignedServerCertificate;

    /**
     * @param doNotVerifyHostname boolean indicating whether not to verify host
     *     names.
     * @category constructor
     * @param trustSelfSignedServerCertificate boolean indicating whether to
     *     trust self-signed server certificates too.
     */
    public TrustingClientHttpsRequestFactory(
            boolean doNotVerifyHostname,
            boolean trustSelfSignedServerCertificate) {
        this.doNotVerifyHostname = doNotVerifyHostname;
        this.trustSelfSignedServerCertificate = trustSelfSignedServerCertificate;
    }

    @Override
    protected HttpURLConnection openConnection(URL url, Proxy proxy)
            throws IOException {
        HttpURLConnection urlConnection = super.openConnection(url, proxy);

        // Only HTTPS connections carry a verifier and socket factory, so an http URL returns the
        // superclass connection untouched.
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
            // The connection's current verifier is captured and wrapped, so the platform's own
            // hostname check still runs first on every handshake.
            httpsConnection.setHostnameVerifier(getRelaxableHostnameVerifier(httpsConnection.getHostnameVerifier()));
            if (trustSelfSignedServerCertificate) {
                try {
                    httpsConnection.setSSLSocketFactory(getTrustSelfSignedServerSSLSocketFactory());
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    // openConnection may only throw IOException, so the security exceptions travel
                    // inside an RMException wrapped in an IOException.
                    throw new IOException(new RMException(
                            HttpRootCause.HTTPS_KEY_MANAGEMENT_EXCEPTION,
                            RMHttpNLSMessages.instance,
                            e));
                }
            }
        }

        return urlConnection;
    }

    /**
     * Creates a relaxable hostname verifier. This verifier will throw an
     * exception if it's non-relaxed and hostname verification didn't pass.
     *
     * @category helper
     * @param hostnameVerifier Hostname verifier whose result is checked.
     * @return Relaxable hostname verifier.
     */
    private HostnameVerifier getRelaxableHostnameVerifier(HostnameVerifier hostnameVerifier) {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String name, SSLSession session) {
                // The delegate always runs, even when doNotVerifyHostname is set; its result only
                // decides whether to throw.
                boolean isRealyValid = hostnameVerifier.verify(name, session);
                if (!isRealyValid && !doNotVerifyHostname) {
                    throw new RMException(
                            HttpRootCause.HTTPS_HOSTNAME_NOT_VERIFIED,
                            RMHttpNLSMessages.instance);
                }
                // Reached only when the check passed or hostname checks are disabled; a failure is
                // reported by the exception, never by returning false.
                return true;
            }

        };
    }

    private SSLSocketFactory getTrustSelfSignedServerSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the platform's default trust store, such as
            // the JRE's cacerts.
            trustManagerFactory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Rethrown as KeyManagementException so callers only handle the two exceptions this
            // method declares.
            throw new KeyManagementException(e);
        }
        // Takes the first manager, cast on the expectation that the default algorithm puts an
        // X509TrustManager there.
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        // Create a ssl socket factory that will accept the certificates trusted by the platform, and self-signed ones
        TrustManager[] acceptingTrustManagers = new TrustManager[] { new X509TrustManager() {

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                try {
                    // A chain trusted by the platform is accepted right away, whatever its length.
                    defaultTrustManager.checkServerTrusted(certs, authType);
                } catch (CertificateException e) {
                    // not trusted by the platform: trust it only if it is a single, valid, self-signed certificate
                    if (certs.length != 1 || !certs[0].getSubjectX500Principal().equals(certs[0].getIssuerX500Principal())) {
                        // Rethrowing the platform's exception keeps its original reason; a chain
                        // of two certificates, or one whose subject differs from its issuer, is
                        // refused here.
                        throw e;
                    }
                    try {
                        // Verifying with the certificate's own public key proves it signed itself;
                        // checkValidity then rejects one that is expired or not yet valid.
                        certs[0].verify(certs[0].getPublicKey());
                        certs[0].checkValidity();
                    } catch (GeneralSecurityException notSelfSignedOrNotValid) {
                        throw e;
                    }
                }
            }

        }
        };

        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a new context is built on each
        // call.
        sc.init(null, acceptingTrustManagers, new SecureRandom());
        return sc.getSocketFactory();
    }
}
