package com.hcl.test.qs;

import com.hcl.test.qs.internal.HQSSecureStorage;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.usage.UsageMetrics;
import com.hcl.test.qs.resultsregistry.PublishAction;
import com.hcl.test.qs.usage.IUsageMetrics;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class QSIntegration {
	/**
	 * Read once at class load; an unset debug option parses as false, so debug() prints nothing.
	 */
	private static final boolean DEBUG = Boolean
			.parseBoolean(Platform.getDebugOption("com.hcl.test.hqs/debug/hqsCommunication"));

	public static final String PREFERENCE_ROOT_PAGE_ID = "com.hcl.test.qs.HQSPreferencesPage";

	/**
	 * Built at class load. When the plugin is not active, no server instances are set and
	 * preference changes are not tracked.
	 */
	public static final QSIntegration INSTANCE = new QSIntegration();

	public enum Service {
		RMS, UR, UM
	}

	public interface QSIntegrationListener {
		/**
		 * A change in server definition have occurred
		 * 
		 * @param service where the change was done
		 */
		void serviceChange(Service service);
	}

	static void debug(String msg) {
		if (DEBUG) {
			System.out.println("HQSIntegration: " + msg);
		}
	}

	private String hostName;
	private KDBInstance usageMetricsInstance;
	private URInstance unifiedReportingInstance;
	private RMSInstance resourceMonitoringInstance;
	private ListenerList<QSIntegrationListener> listeners = new ListenerList<>();

	private QSIntegration() {
		// Add listener/populate server instances from preferences
		if(HqsPlugin.getDefault() != null) {
			IPreferenceStore store = HqsPlugin.getDefault().getPreferenceStore();
			// prefListener is a field initializer, so it is already set when the constructor body
			// runs.
			store.addPropertyChangeListener(prefListener);
			// These updates notify listeners, but none can be registered yet, so the notifications
			// reach nobody.
			updateUsageMetricsInstance(store);
			updateUnifiedReportingInstance(store);
			updateResourceMonitoringInstance(store);
		}
	}

	public void addListener(QSIntegrationListener listener) {
		listeners.add(listener);
	}

	public void removeListener(QSIntegrationListener listener) {
		listeners.remove(listener);
	}

	private void notifyServiceChanged(Service service) {
		// A listener that throws is logged, and the remaining listeners are still notified.
		for (Object listener : listeners.getListeners()) {
			try {
				((QSIntegrationListener) listener).serviceChange(service);
			} catch (Throwable t) {
				HqsPlugin.getDefault().logError(t);
			}
		}
	}

	private String getHostName() {
		// Resolved once and cached, including the "Unknown" fallback after a lookup failure.
		if (hostName == null) {
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				hostName = "Unknown";
			}
		}
		return hostName;
	}

	public void putOfflineToken(String serverAddress, String offLineToken) throws StorageException {
		String urlBase = HQSSecureStorage.INSTANCE.putOfflineToken(serverAddress, offLineToken);
		// A null base means nothing is refreshed. Otherwise only instances on the same URL base
		// are rebuilt, so they pick up the new token.
		if (urlBase != null) {
			IPreferenceStore store = HqsPlugin.getDefault().getPreferenceStore();
			if (usageMetricsInstance != null) {
				if (urlBase.equals(HQSSecureStorage.INSTANCE.extractUrlBase(usageMetricsInstance.getAbsoluteUri()))) {
					updateUsageMetricsInstance(store);
				}
			}
			if (unifiedReportingInstance != null) {
				if (urlBase.equals(HQSSecureStorage.INSTANCE.extractUrlBase(unifiedReportingInstance.getAbsoluteUri()))) {
					updateUnifiedReportingInstance(store);
				}
			}
			if (resourceMonitoringInstance != null) {
				if (urlBase.equals(HQSSecureStorage.INSTANCE.extractUrlBase(resourceMonitoringInstance.getAbsoluteUri()))) {
					updateResourceMonitoringInstance(store);
				}
			}
		}
	}

	public String getOfflineToken(URL serverAddress) {
		return HQSSecureStorage.INSTANCE.getOfflineToken(serverAddress);
	}

	public String getOfflineTokenIncludingEnvironment(URL serverAddress) {
		// When set, the environment variable overrides the stored token for every server address.
		String offlineToken = getOfflineTokenOnlyEnvironment();
		if (offlineToken != null) {
			return offlineToken;
		}
		return getOfflineToken(serverAddress);
	}
	
	public String getOfflineTokenOnlyEnvironment() {
		// Null when the variable is not set.
		return System.getenv(Messages.QSINTEGRATION_OFFLINE_TOKEN_ENVVAR);
	}

	public IUsageMetrics newUsageMetrics() {
		return new UsageMetrics(getHostName(), System.currentTimeMillis());
	}

	/**
	 * This method create a new instance. Typically, it is used when one wants to
	 * use the default unsecure port (7828).
	 * 
	 * @param url URL to the usage metrics server
	 * @return KDBInstance
	 */
	public KDBInstance newKairosDbInstance(String url) {
		URL fullUrl = createUrl(url, -1, KDBInstance.DEFAULT_KAIROSDB_PORT, false);
		if (fullUrl == null) {
			return null;
		}

		return new KDBInstance(fullUrl, HQSSecureStorage.INSTANCE.getOfflineToken(fullUrl));
	}

	public URInstance newUnifiedReportingInstance(URL url) {
		return new URInstance(url, HQSSecureStorage.INSTANCE.getOfflineToken(url));
	}

	/**
	 * Gets a newly created instance of a unified reporting server
	 * 
	 * @param url the url
	 * @return a unified reporting instance
	 */
	public URInstance newUnifiedReportingInstance(String url) {
		// An invalid URL yields null instead of an exception.
		String errMsg = ServerInstance.validateServerUrl(url);
		if (errMsg != null) {
			return null;
		}
		try {
			URL realUrl = new URL(url);
			return newUnifiedReportingInstance(realUrl);
		} catch (MalformedURLException | IllegalArgumentException e) {
			HqsPlugin.getDefault().logError(e);
			return null;
		}
	}

	/**
	 * Gets a newly created instance of a resource monitoring server
	 * 
	 * @param url       the url
	 * @param projectId the project id in the server
	 * @return a resource monitoring instance
	 */
	public RMSInstance newResourceMonitoringInstance(String url, String projectId) {
		String errMsg = ServerInstance.validateServerUrl(url);
		if (errMsg != null) {
			return null;
		}
		try {
			URL realUrl = new URL(url);
			return new RMSInstance(realUrl, HQSSecureStorage.INSTANCE.getOfflineToken(url), projectId);
		} catch (MalformedURLException | IllegalArgumentException e) {
			HqsPlugin.getDefault().logError(e);
			return null;
		}
	}

	/**
	 * @deprecated use {@link #getUsageMetricsInstance()}
	 * @return KDBInstance
	 */
	@Deprecated
	public KDBInstance getKairosDbInstance() {
		return usageMetricsInstance;
	}

	/**
	 * Get the Usage Metrics server instance
	 * 
	 * @return the instance of the usage metrics server
	 */
	public KDBInstance getUsageMetricsInstance() {
		return usageMetricsInstance;
	}

	/**
	 * Get the Unified Reporting server instance
	 * 
	 * @return the instance of the unified reporting server
	 */
	public URInstance getUnifiedReportingInstance() {
		return unifiedReportingInstance;
	}

	/**
	 * Get the Resource Monitoring server instance
	 * 
	 * @return the instance of the resource monitoring server
	 */
	public RMSInstance getResourceMonitoringInstance() {
		return resourceMonitoringInstance;
	}

	private String getServiceUrl(IPreferenceStore store, String preferenceEntry, boolean acceptDefault) {
		String url = store.getString(preferenceEntry);
		if (acceptDefault) {
			// Only an empty value falls back to the shared "hqsServer" entry. An unset key reads
			// as empty.
			if (url.isEmpty()) {
				url = store.getString("hqsServer");
			}
		}

		if (url.isEmpty()) {
			return null;
		}
		return url;
	}

	protected void updateUsageMetricsInstance(IPreferenceStore store) {
		// Usage metrics never falls back to "hqsServer", so a change to that entry does not touch
		// this instance.
		String url = getServiceUrl(store, "hqsKairos", false);
		usageMetricsInstance = url != null ? newKairosDbInstance(url) : null;
		if (usageMetricsInstance == null) {
			debug("No Usage Metrics instance defined.");
		} else {
			debug("Usage Metrics instance defined to " + usageMetricsInstance.getUrl());
		}
		notifyServiceChanged(Service.UM);
	}

	protected void updateUnifiedReportingInstance(IPreferenceStore store) {
		String url = getServiceUrl(store, "hqsReporting", true);
		unifiedReportingInstance = url != null ? newUnifiedReportingInstance(url) : null;
		if (unifiedReportingInstance == null) {
			debug("No Unified Reporting instance defined.");
		} else {
			debug("Unified Reporting instance defined to " + unifiedReportingInstance.getUrl());
		}
		notifyServiceChanged(Service.UR);
	}

	protected void updateResourceMonitoringInstance(IPreferenceStore store) {
		String url = getServiceUrl(store, "hqsResourceMonitoring", true);
		// Read even when no URL is set, because the project id is logged either way.
		String projectId = getRMProjectId();
		resourceMonitoringInstance = url != null ? newResourceMonitoringInstance(url, projectId) : null;
		if (resourceMonitoringInstance == null) {
			debug("No Resource Monitoring instance defined.");
		} else {
			debug("Resource Monitoring instance defined to " + resourceMonitoringInstance.getUrl());
		}
		debug("Resource Monitoring project defined to " + projectId);
		notifyServiceChanged(Service.RMS);
	}

	/**
	 * Make sure that the host URL is correct. If some parts are missing, add the
	 * expected information
	 * 
	 * @param host              host to validate
	 * @param defaultSecurePort default port for https
	 * @param defaultUnsecurePort default port for http
	 * @param defaultSecure     secure flag
	 * @return the completed URL
	 */
	private static URL createUrl(String host, int defaultSecurePort, int defaultUnsecurePort, boolean defaultSecure) {
		// Returns null on empty input, on a malformed URL, or when a default port is needed but is
		// -1.
		if (host.isEmpty()) {
			return null;
		}
		try {
			if (host.startsWith("http://") || host.startsWith("https://")) {
				URL url = new URL(host);
				// -1 means the URL has no explicit port.
				if (url.getPort() == -1) {
					boolean secure = host.startsWith("https://");
					if (secure) {
						// Use port defined by HTTPS
						if (defaultSecurePort == -1) {
							// Only return something if a specific port is provided
							return null;
						}
					} else {
						// Use port defined by HTTP
						if (defaultUnsecurePort == -1) {
							// Only return something if a specific port is provided
							return null;
						}
					}
					int port = secure ? defaultSecurePort : defaultUnsecurePort;
					String file = url.getFile().isEmpty() ? "/" : url.getFile();
					url = new URL(url.getProtocol() + "://" + url.getAuthority() + ":" + port + file);
				}
				return url;
			}

			// Protocol has to be defined
			String protocol = defaultSecure ? "https://" : "http://";
			URL testUrl = new URL(protocol + host + "/");
			if (testUrl.getPort() != -1) {
				return testUrl;
			}
			// We may have completed the protocol

			if (defaultSecure && defaultSecurePort == -1) {
				// Only return something if a specific port is provided
				return null;
			}
			if (!defaultSecure && defaultUnsecurePort == -1) {
				// Only return something if a specific port is provided
				return null;
			}

			// Let's use the default port to help the user
			testUrl = new URL(protocol + testUrl.getAuthority() + ":" + (defaultSecure ? defaultSecurePort : defaultUnsecurePort) + testUrl.getFile());
			return testUrl;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * @deprecated use {@link ServerInstance#validateServerUrl(String)}
	 * @param text to verify
	 * @return true if valid, false otherwise
	 */
	@Deprecated
	public static boolean isValidHost(String text) {
		try {
			URL url = new URL(text);
			// Only URLs with an explicit port count as valid.
			if (url.getPort() != -1) {
				return true;
			}
		} catch (MalformedURLException e) {
		}
		return false;
	}

	private final IPropertyChangeListener prefListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Check that a field we are interested in have change
			switch (event.getProperty()) {
			// Only the services without their own URL follow the shared server. A service with its
			// own URL keeps it.
			case "hqsServer": // If the HQS Integrated server changes, check others
				if (((IPreferenceStore)event.getSource()).getString("hqsReporting").isEmpty()) {
					updateUnifiedReportingInstance((IPreferenceStore)event.getSource());
				} // else already defined and nothing to do 
				if (((IPreferenceStore)event.getSource()).getString("hqsResourceMonitoring").isEmpty()) {
					updateResourceMonitoringInstance((IPreferenceStore)event.getSource());
				} // else already defined and nothing to do 
				break;

			case "hqsKairos":
				updateUsageMetricsInstance((IPreferenceStore)event.getSource());
				break;

			case "hqsReporting":
				updateUnifiedReportingInstance((IPreferenceStore)event.getSource());
				break;
			case "hqsResourceMonitoring":
				updateResourceMonitoringInstance((IPreferenceStore)event.getSource());
				break;
			// The project id is fixed into the instance when it is built, so a project change has
			// to rebuild it.
			case "hqsResourceMonitoringProject":
				updateResourceMonitoringInstance((IPreferenceStore)event.getSource());
				break;
			default:
				// Do nothing
			}
		}
	};

	public String getRMProjectId() {
		return HqsPlugin.getDefault().getPreferenceStore().getString("hqsResourceMonitoringProject");
	}

	@Deprecated
	public boolean isAutoPublishResult() {
		// Every action other than OFF counts as auto-publishing.
		if (getAutoPublishAction() == PublishAction.OFF) {
			return false;
		}
		return true;
	}
	
	public PublishAction getAutoPublishAction() {
		String publishActionStr = HqsPlugin.getDefault().getPreferenceStore().getString("autoPublishAction");
		return PublishAction.parse(publishActionStr);
	}

	public String getAutoPublishProjectId() {
		return HqsPlugin.getDefault().getPreferenceStore().getString("autoPublishProject");
	}
	
	public boolean canPublishReport(String reporterId) {
		// The reporter id is used directly as the preference key. An unset key returns the store's
		// default boolean.
		return HqsPlugin.getDefault().getPreferenceStore().getBoolean(reporterId);
	}
}
