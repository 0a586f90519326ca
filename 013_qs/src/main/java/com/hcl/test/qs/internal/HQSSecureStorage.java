/*
 * Stores offline tokens in Equinox secure preferences under a fixed two-level node. Each token is
 * keyed by the server's scheme, host and optional port, so every path on the same server shares
 * one token. The URL and string overloads both reduce to the URI form before reading or writing. A
 * string or URL that cannot be turned into a URI is logged and used unchanged as the key.
 */
package com.hcl.test.qs.internal;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public final class HQSSecureStorage {
	private static final String HQS_NODE = "com.hcl.test.hqs"; //$NON-NLS-1$
	private static final String HQS_OFFLINE_TOKEN = "offline_tokens"; //$NON-NLS-1$

	private HQSSecureStorage() {
	}

	public static HQSSecureStorage INSTANCE = new HQSSecureStorage();

	private String extractUrlBase(String serverUrl) {
		try {
			URI uri;
			uri = new URI(serverUrl);
			return extractUrlBase(uri);
		} catch (URISyntaxException e) {
			HqsPlugin.getDefault().logError(e);
			return serverUrl;
		}
	}

	private String extractUrlBase(URL url) {
		try {
			URI uri = url.toURI();
			return extractUrlBase(uri);
		} catch (URISyntaxException e) {
			HqsPlugin.getDefault().logError(e);
			return url.toExternalForm();
			
		}
	}

	public String extractUrlBase(URI uri) {
		int port = uri.getPort();

		return uri.getScheme() + "://" + uri.getHost() + (port != -1 ? ":" + port : ""); //$NON-NLS-1$ //$NON-NLS-2$			
	}

	public String putOfflineToken(String serverUrl, String value) throws StorageException {
		try {
			ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node(HQS_NODE).node(HQS_OFFLINE_TOKEN);
			String urlBase = extractUrlBase(serverUrl);
			// The third argument asks the store to encrypt the value. The returned key is what
			// removeOfflineToken expects later.
			preferences.put(urlBase, value, true);
			return urlBase;
		} catch (StorageException e) {
			HqsPlugin.getDefault().logError(e);
			throw e;
		}
	}
	
	/**
	 * Takes a stored key as returned by putOfflineToken or getConfiguredKeys, not a server URL, so
	 * no base extraction is done here.
	 */
	public void removeOfflineToken(String key) {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node(HQS_NODE).node(HQS_OFFLINE_TOKEN);
		preferences.remove(key);
	}

	public String getOfflineToken(String serverUrl) {
		try {
			ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node(HQS_NODE).node(HQS_OFFLINE_TOKEN);
			String urlBase = extractUrlBase(serverUrl);
			// A missing entry yields null, the same result as a storage failure.
			String token = preferences.get(urlBase, null);
			return token;
		} catch (StorageException e) {
			HqsPlugin.getDefault().logError(e);
		}
		return null;
	}

	public String getOfflineToken(URL url) {
		try {
			ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node(HQS_NODE).node(HQS_OFFLINE_TOKEN);
			String urlBase = extractUrlBase(url);
			String token = preferences.get(urlBase, null);
			return token;
		} catch (StorageException e) {
			HqsPlugin.getDefault().logError(e);
		}
		return null;
	}

	public String[] getConfiguredKeys() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault().node(HQS_NODE).node(HQS_OFFLINE_TOKEN);
		return preferences.keys();
	}
}
