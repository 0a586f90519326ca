package com.hcl.test.rm.extension.source.http.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TrustingClientHttpsRequestFactoryTest {
	/**
	 * Password of both the keystore and its keys.
	 */
	private static final String PASSWORD = "changeit";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trustsASelfSignedServerCertificateButNotOneSignedByAnUnknownAuthority() throws Exception {
		// "bc:c" marks ca as a certificate authority so that it can sign.
		keytool("-genkeypair", "-keyalg", "EC", "-alias", "ca", "-dname", "CN=ca", "-ext", "bc:c");
		keytool("-genkeypair", "-keyalg", "EC", "-alias", "self", "-dname", "CN=self", "-ext", "san=ip:127.0.0.1");
		keytool("-genkeypair", "-keyalg", "EC", "-alias", "signed", "-dname", "CN=signed");
		keytool("-certreq", "-alias", "signed", "-file", "signed.csr");
		keytool("-gencert", "-alias", "ca", "-infile", "signed.csr", "-outfile", "signed.crt", "-ext", "san=ip:127.0.0.1");
		// Replaces the self-signed certificate of signed with the one the CA issued.
		keytool("-importcert", "-alias", "signed", "-file", "signed.crt");
		assertEquals(204, statusServedWith("self"));
		try {
			statusServedWith("signed");
			fail("a certificate signed by an unknown authority was trusted");
		} catch (SSLHandshakeException expected) {
		}
	}

	private void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(args));
		// Runs the keytool of the running JRE, found under java.home.
		command.add(0, Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(Arrays.asList("-keystore", "ks.p12", "-storepass", PASSWORD));
		// Errors are merged into the output, which is discarded.
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		// A non-zero exit fails the test, with the full command as the message.
		assertEquals(String.join(" ", command), 0, process.waitFor());
	}

	private int statusServedWith(String alias) throws Exception {
		// Reloaded from the file on each call; aliases are deleted only in memory, leaving the
		// chosen key as the only one the server can present.
		KeyStore keyStore = KeyStore.getInstance(new File(folder.getRoot(), "ks.p12"), PASSWORD.toCharArray());
		for (String other : Collections.list(keyStore.aliases())) {
			if (!other.equals(alias)) {
				keyStore.deleteEntry(other);
			}
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, PASSWORD.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null trust managers and random source select the defaults.
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", exchange -> {
			// -1 sends 204 with no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		// The response is closed by the try, and the server is stopped in finally even when the
		// handshake throws.
		try (ClientHttpResponse response = new TrustingClientHttpsRequestFactory(false, true)
				.createRequest(URI.create("https://127.0.0.1:" + server.getAddress().getPort() + "/"), HttpMethod.GET).execute()) {
			return response.getRawStatusCode();
		} finally {
			server.stop(0);
		}
	}
}
