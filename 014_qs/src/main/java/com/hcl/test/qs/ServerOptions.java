/*
 * Holds per-connection settings (offline token, timeout, trust store, certificate check flag) with
 * fluent setters that return this. Defaults are computed once from system properties when the
 * class loads. A trust store named by a system property is loaded from file with a password
 * property; a load failure only prints an error and leaves no default store. copy gives a new
 * options object with the same values, which ServerInstance uses so its own token change stays
 * private.
 */
package com.hcl.test.qs;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class ServerOptions {
	
	static final String PROPERTY_CERTIFICATE_CHECKS_DISABLED = "hqsCertificateChecksDisabled"; //$NON-NLS-1$
    static final String PROPERTY_CERTIFICATE_CHECKS_ENABLED = "hqsCertificateChecksEnabled"; //$NON-NLS-1$
    static final String PROPERTY_TRUST_STORE = "hqsTrustStore"; //$NON-NLS-1$
    static final String PROPERTY_TRUST_STORE_PASSWORD = "hqsTrustStorePassword"; //$NON-NLS-1$
    
    
    /**
     * Assigned in the static block below, after DEFAULT_TRUST_STORE is set, because static
     * initializers run in textual order.
     */
    private static final boolean DEFAULT_CERTIFICATE_CHECKS_ENABLED;

    private static final KeyStore DEFAULT_TRUST_STORE = getDefaultTrustStore();
    
    /**
     * Returns null instead of throwing, so a bad store file cannot stop the class from loading.
     */
    private static KeyStore getDefaultTrustStore() {
        try {
	        String trustStoreFile = System.getProperty(PROPERTY_TRUST_STORE);
	        if (trustStoreFile == null) {
	            return null;
	        }
	        String password = System.getProperty(PROPERTY_TRUST_STORE_PASSWORD, "changeit");            
	        return loadKeyStore(trustStoreFile, password);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
        	System.err.println("Unable to load keystore specified in property " + PROPERTY_TRUST_STORE);
        	e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The enabled property takes precedence, so enabled=false with disabled=false still disables
     * checks. parseBoolean treats anything but "true" in any case as false, so enabled=yes
     * disables checks too.
     */
    static boolean isCertificateChecksEnabledByDefault(KeyStore trustStore) {
        String enabledProp = System.getProperty(PROPERTY_CERTIFICATE_CHECKS_ENABLED);
        if (enabledProp != null) {
            return Boolean.parseBoolean(enabledProp);
        }
        String disabledProp = System.getProperty(PROPERTY_CERTIFICATE_CHECKS_DISABLED);
        if (disabledProp != null) {
            return !Boolean.parseBoolean(disabledProp);
        }
        return true; // Enabled by default
    }
    
    static {
    	DEFAULT_CERTIFICATE_CHECKS_ENABLED = isCertificateChecksEnabledByDefault(DEFAULT_TRUST_STORE);
    }
    


    private String offlineToken = null;
    /**
     * Defaults are read at class load, so changing the system properties later does not affect new
     * instances.
     */
    private boolean disableCertificateChecks = !DEFAULT_CERTIFICATE_CHECKS_ENABLED;
    private int timeout = ServerInstance.DEFAULT_TIMEOUT;
    private KeyStore trustStore = DEFAULT_TRUST_STORE;
  
	public String getOfflineToken() {
		return this.offlineToken;
	}
	
	public ServerOptions offlineToken(String offlineToken) {
		this.offlineToken = offlineToken;
		return this;
	}

	public boolean isDisableCertificateChecks() {
		return disableCertificateChecks;
	}

	public ServerOptions disableCertificateChecks(boolean disableCertificateChecks) {
		this.disableCertificateChecks = disableCertificateChecks;
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	public ServerOptions timeout(int timeout) {
		this.timeout = timeout;
		return this;
	}
	
	public ServerOptions trustStore(String storePath, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		return this.trustStore(loadKeyStore(storePath, password));
	}
	
	public ServerOptions trustStore(KeyStore store) {
		this.trustStore = store;
		return this;
	}
	
	public KeyStore getTrustStore() {
		return this.trustStore;
	}
	
	static KeyStore loadKeyStore(String path, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// try-with-resources closes the file even when load throws.
		try (FileInputStream in = new FileInputStream(path)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}

	/**
	 * The KeyStore is passed by reference, so the copy and the original share one store object.
	 */
	public ServerOptions copy() {
		return new ServerOptions()
				.offlineToken(this.offlineToken)
				.timeout(this.timeout)
				.trustStore(this.trustStore)
				.disableCertificateChecks(this.disableCertificateChecks);
	}

}
