package com.hcl.test.qs;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.internal.prefs.HQSPreferencesConstants;
import com.hcl.test.qs.internal.usage.UsageMetrics;
import com.hcl.test.qs.resultsregistry.PublishAction;
import com.hcl.test.qs.usage.IUsageMetrics;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;

/**
 * Provides the HQS features to interact with a HQS deployment.
 * 
 * This singleton provides access to two types of HQS servers, <strong>Kairos DB</strong> and the <strong>Quality
 * Server</strong>, as configured in the plugin preferences. The instances are refreshed whenever the corresponding
 * preferences change.
 */
public class QSIntegration {
    /**
     * Read once when the class loads. A missing debug option parses as false, so the output stays
     * off unless the option is set to "true".
     */
    private static final boolean DEBUG;

    static {
        String option = Platform.getDebugOption("com.hcl.test.hqs/debug/hqsCommunication"); //$NON-NLS-1$
        DEBUG = Boolean.parseBoolean(option);
    }

    static void debug(String s) {
        if (DEBUG) {
            System.out.println("HQSIntegration: " + s); //$NON-NLS-1$
        }
    }

    /** Stated default port where KairosDB will listen for traffic */
    final static int DEFAULT_KAIROSDB_PORT = 7828;

    /** Stated default port where the Quality Server will listen for traffic */
    final static int DEFAULT_QUALITY_SERVER_PORT_SECURE = 5443;

    /** HQS integration instance */
    public static final QSIntegration INSTANCE = new QSIntegration();

    private String hostName;

    /**
     * When the plugin is not active, getDefault() is null. No listener is registered and both
     * server instances stay null for the life of this singleton.
     */
    private QSIntegration() {
        if (HqsPlugin.getDefault() != null) {
            IPreferenceStore iPreferenceStore = HqsPlugin.getDefault().getPreferenceStore();
            // prefListener is non-null here even though it is declared further down, because field
            // initializers run before the constructor body.
            iPreferenceStore.addPropertyChangeListener(prefListener);
            updateKairosDbInstance(iPreferenceStore);
            updateQsInstance(iPreferenceStore);
        }
    }

    /**
     * The lookup runs once. A failed lookup caches "Unknown" and is not retried.
     */
    private String getHostName() {
        if (hostName == null) {
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                hostName = "Unknown"; //$NON-NLS-1$
            }
        }
        return hostName;
    }

    /**
     * @return an instance to support the recollection of metrics during a execution
     */
    public IUsageMetrics newUsageMetrics() {
        return new UsageMetrics(getHostName(), System.currentTimeMillis());
    }

    /**
     * Creates an instance of KairosDB using the provided URI or host name.
     * It uses by default port {@value #DEFAULT_KAIROSDB_PORT}.
     * 
     * @param uri the URI to where the instance of KairosDB is, the hostname portion must be present else null is returned. If the
     *            scheme is not present http is assumed, if the port is missing KairosDB port is used.
     * @return new instance for the provided URI or null if the parameters are not valid
     */
    public KDBInstance newKairosDbInstance(String uri) {
        // KairosDB defaults to http and only gets a default port for http. An https URI without a
        // port yields null.
        URL url = createUrl(uri, -1, DEFAULT_KAIROSDB_PORT, false);
        if (url == null) {
            return null;
        }
        return new KDBInstance(url);
    }

    /**
     * Creates a instance of QualityServer using the provided URI or host name.
     * It uses by default port {@value #DEFAULT_QUALITY_SERVER_PORT_SECURE}.
     * 
     * @param uri where the instance of Quality Server is running, the hostname portion must be present else null is returned. If
     *            the scheme is not present https is assumed, if the port is missing the Quality Server default port is used.
     * @return new instance for the provided URI or null if the parameters are not valid
     */
    public QSInstance newQualityServerInstance(String uri) {
        // The Quality Server defaults to https with port 5443. An http URI without a port yields
        // null.
        URL url = createUrl(uri, DEFAULT_QUALITY_SERVER_PORT_SECURE, -1, true);
        if (url == null) {
            return null;
        }
        return new QSInstance(url);
    }

    private KDBInstance kdbInstance;
    private QSInstance qsInstance;

    /**
     * @return Instance of KairosDB as configured in the plugin or null if no KairosDB is defined
     */
    public KDBInstance getKairosDbInstance() {
        return kdbInstance;
    }

    /**
     * @return Instance of Quality Server as configured in the plugin or null if not defined
     */
    public QSInstance getQualityServerInstance() {
        return qsInstance;
    }

    /**
     * Updates KairosDB instance from the preferences. Not exposed in the API because the constructor already did it an the
     * preference change listener will update the state.
     * 
     * @param iPreferenceStore currently set for the HQS plugin
     */
    protected void updateKairosDbInstance(IPreferenceStore iPreferenceStore) {
        String host = iPreferenceStore.getString(HQSPreferencesConstants.HQS_KAIROS);
        // An unset preference reads as an empty string, which createUrl turns into null, so "not
        // configured" means a null instance.
        this.kdbInstance = host != null ? newKairosDbInstance(host) : null;
        if (kdbInstance == null) {
            debug("No Kairos DB instance defined."); //$NON-NLS-1$
        } else {
            debug("Kairos DB instance defined to " + kdbInstance.getUrl()); //$NON-NLS-1$
        }
    }

    /**
     * Updates Quality Server instance from the preferences. Not exposed in the API because the constructor already did it an the
     * preference change listener will update the state.
     * 
     * @param iPreferenceStore currently set for the HQS plugin
     */
    protected void updateQsInstance(IPreferenceStore iPreferenceStore) {
        String host = iPreferenceStore.getString(HQSPreferencesConstants.HQS_SERVER);
        this.qsInstance = host != null ? newQualityServerInstance(host) : null;
        if (qsInstance == null) {
            debug("No Quality Server instance defined."); //$NON-NLS-1$
        } else {
            debug("Quality Server instance defined to " + qsInstance.getUrl()); //$NON-NLS-1$
        }
    }

    private static URL createUrl(String uri, int defaultSecurePort, int defaultUnsecurePort, boolean defaultSecure) {
        if (uri.isEmpty()) {
            return null;
        }
        try {
            URL url;
            if (uri.startsWith("http://") || uri.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
                url = new URL(uri);
                if (url.getPort() == -1) {
                    boolean secure = uri.startsWith("https://"); //$NON-NLS-1$
                    if (secure && defaultSecurePort == -1 || !secure && defaultUnsecurePort == -1) {
                        return null;
                    }
                    url = new URL(url.getProtocol() + "://" + url.getAuthority() + ":" + (secure ? defaultSecurePort : defaultUnsecurePort) + (url.getFile().isEmpty() ? "/" : url.getFile())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            } else {
                // Without a scheme, the input is parsed first to find out whether it already
                // carries a port.
                String prefix = defaultSecure ? "https://" : "http://"; //$NON-NLS-1$ //$NON-NLS-2$
                url = new URL(prefix + uri + "/"); //$NON-NLS-1$
                if (url.getPort() == -1) {
                    if (defaultSecure && defaultSecurePort == -1 || !defaultSecure && defaultUnsecurePort == -1) {
                        return null;
                    }
                    url = new URL(prefix + url.getAuthority() + ":" + (defaultSecure ? defaultSecurePort : defaultUnsecurePort) + url.getFile()); //$NON-NLS-1$
                }
            }
            return url;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Validates that the remote host is valid (basic check): the value must be a URL that contains a port.
     * 
     * @param value the URL to check
     * @return true if the host value is valid.
     */
    public static boolean isValidHost(String value) {
        try {
            URL url = new URL(value);
            if (url.getPort() != -1) {
                return true;
            }
            return false;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Validates the value of the remote host is valid (basic check), The valid value is an URL with HTTP protocol and contains a
     * port
     * 
     * @param value is an URL pointing to a remote location, must have "http://" or "https://" and ":port" included
     * @return null if the host is valid or a message indicating an error in the parameter provided
     */
    public static String validateHost(String value) {
        // Checks run in order and the first failure's message is returned. A null value throws.
        try {
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                return Messages.TCP_URL_TIP;
            }
            
            URL url = new URL(value);
            if (url.getHost().isEmpty()) {
                return Messages.TCP_MISSING_HOST;
            }
            if (url.getPort() == -1) {
                return  Messages.TCP_MISSING_PORT;
            }
            return null;
        } catch (MalformedURLException e) {
            return NLS.bind(Messages.TCP_URL_INVALID, e.getLocalizedMessage());
        }
    }

    /**
     * Each key updates only its own instance. The event source is assumed to be the preference
     * store this was registered on.
     */
    private final IPropertyChangeListener prefListener = new IPropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (HQSPreferencesConstants.HQS_KAIROS.equals(evt.getProperty())) {
                updateKairosDbInstance((IPreferenceStore) evt.getSource());
            }
            if (HQSPreferencesConstants.HQS_SERVER.equals(evt.getProperty())) {
                updateQsInstance((IPreferenceStore) evt.getSource());
            }
        }
    };

    /**
     * @return true if the configured auto publish action is not {@link PublishAction#OFF}
     * 
     * @deprecated in favor of {@link #getAutoPublishAction()}
     */
    @Deprecated
    public boolean isAutoPublishResult() {
        return getAutoPublishAction() != PublishAction.OFF;
    }

    /**
     * This setting is more flexible than {@link #isAutoPublishResult()}.
     *
     * @return the way the results should be published to the registry, as set in the preferences
     */
    public PublishAction getAutoPublishAction() {
        // Needs the plugin to be active; unlike the constructor, this does not tolerate a null
        // getDefault().
        return PublishAction.parse(HqsPlugin.getDefault().getPreferenceStore().getString(HQSPreferencesConstants.AUTO_PUBLISH_ACTION));
    }

    /**
     * Returns the ID of the project as it was set in the preferences.
     *
     * @return the project ID set in the preferences
     * @see #getAutoPublishAction()
     */
    public String getAutoPublishProjectId() {
        return HqsPlugin.getDefault().getPreferenceStore().getString(HQSPreferencesConstants.AUTO_PUBLISH_PROJECT);
    }
}
