/*
 * Spring request factory that loosens HTTPS checks on each connection it opens, according to two
 * flags fixed at construction. The parent opens the connection. For HTTPS connections only,
 * openConnection then wraps the existing hostname verifier and, when self-signed trust is enabled,
 * installs a socket factory from a new TLS context. The custom trust manager accepts whatever the
 * platform's default trust manager accepts, plus a lone, currently valid, self-signed server
 * certificate.
 */
package com.hcl.test.remote.client.http.tools;

import static com.hcl.test.remote.client.http.tools.RemoteClientHttpsException.RemoteClientHttpsExceptionDetails.HTTPS_HOSTNAME_NOT_VERIFIED;
import static com.hcl.test.remote.client.http.tools.RemoteClientHttpsException.RemoteClientHttpsExceptionDetails.HTTPS_KEY_MANAGEMENT_EXCEPTION;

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
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class TrustingRemoteClientHttpsRequestFactory extends SimpleClientHttpRequestFactory {
	private boolean doNotVerifyHostname;
	private boolean trustSelfSignedServerCertificate;

	public TrustingRemoteClientHttpsRequestFactory(
			boolean doNotVerifyHostname,
			boolean trustSelfSignedServerCertificate) {
		this.doNotVerifyHostname = doNotVerifyHostname;
		this.trustSelfSignedServerCertificate = trustSelfSignedServerCertificate;
	}

	@Override
	protected HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
		HttpURLConnection urlConnection =  super.openConnection(url, proxy);
		if (urlConnection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection)urlConnection;
			// The wrapper is installed even when doNotVerifyHostname is false. In that case its
			// only effect is to turn a rejection into a RemoteClientHttpsException instead of a
			// plain false.
			httpsConnection.setHostnameVerifier(getRelaxableHostnameVerifier(httpsConnection.getHostnameVerifier()));
			if (trustSelfSignedServerCertificate) {
				try {
					// A new SSLContext and trust manager are built for every connection; nothing
					// is cached between calls.
					httpsConnection.setSSLSocketFactory(getTrustSelfSignedServerSSLSocketFactory());
				} catch (KeyManagementException | NoSuchAlgorithmException e) {
					throw new RemoteClientHttpsException(HTTPS_KEY_MANAGEMENT_EXCEPTION, e);
				}
			}
		}
		return urlConnection;
	}

	private HostnameVerifier getRelaxableHostnameVerifier(final HostnameVerifier hostnameVerifier) {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				boolean verified = hostnameVerifier.verify(hostname, session);
				// Returning true after a failed check when doNotVerifyHostname is set is what
				// turns hostname checking off. Throwing instead of returning false carries the
				// HTTPS_HOSTNAME_NOT_VERIFIED reason to callers.
				if (!verified && !doNotVerifyHostname) {
					throw new RemoteClientHttpsException(HTTPS_HOSTNAME_NOT_VERIFIED);
				}
				return true;
			}
		};
	}

	private SSLSocketFactory getTrustSelfSignedServerSSLSocketFactory()
			throws NoSuchAlgorithmException, KeyManagementException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null KeyStore makes the factory use the platform's default trust store, so
			// defaultTrustManager applies the normal certificate-path checks.
			trustManagerFactory.init((KeyStore) null);
		} catch (KeyStoreException e) {
			throw new KeyManagementException(e);
		}
		final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
		TrustManager[] trustManagers = new TrustManager[] {
			new X509TrustManager() {
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
					try {
						defaultTrustManager.checkServerTrusted(certs, authType);
					} catch (CertificateException e) {
						// not trusted by the platform: trust it only if it is a single, valid, self-signed certificate
						if (certs.length != 1 || !certs[0].getSubjectX500Principal().equals(certs[0].getIssuerX500Principal())) {
							throw e;
						}
						try {
							// Verifying with its own public key proves the certificate was signed
							// by its own key, not merely named as its own issuer. checkValidity
							// rejects certificates that are expired or not yet valid.
							certs[0].verify(certs[0].getPublicKey());
							certs[0].checkValidity();
						} catch (GeneralSecurityException notSelfSignedOrNotValid) {
							// The original platform error is rethrown rather than the self-signed
							// check's, so callers see why default trust failed.
							throw e;
						}
					}
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}
			}
		};
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only the trust managers are replaced; passing null for key managers leaves them to the
		// installed provider defaults.
		sslContext.init(null, trustManagers, new SecureRandom());
		return sslContext.getSocketFactory();
	}
}
