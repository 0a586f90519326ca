/*
 * Runs resource monitoring for one schedule execution, reading its settings either from a
 * system-property tag override or from the schedule's RM options. The constructor decides whether
 * monitoring is enabled. launch then gets a monitoring service, writes run metadata into an
 * "rms_metadata" stats writer, and starts one observation gatherer per monitored source. stop
 * halts the gatherers and closes the metadata store. The instance is also handed to each gatherer
 * as its message reporter, so gatherer problems reach the same log, popup and metadata paths.
 * launch depends on the override tags or options the constructor loaded.
 */
package com.hcl.test.rm.service.execution.contributor;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.cmdline.CommandLinePublishOptions;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.Activator;
import com.hcl.test.rm.service.execution.gatherer.RMSSourceObservationsGatherer;
import com.hcl.test.rm.service.execution.utils.IRMSMessageDisplayer;
import com.hcl.test.rm.service.execution.utils.IRMSMessageReporter;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.ScheduleFactory;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.core.session.ILiveStatsData;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.TextValue;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterFolderHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.IFlushableWritableRawStatsStore;
import com.ibm.rational.test.lt.execution.stats.store.write.IWritableRawStatsStore;
import com.ibm.rpa.internal.core.IStatsOutput;
import com.ibm.rpa.rm.common.utils.RMPostDataUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.osgi.util.NLS;

public class RMSDataContributor implements IRMSMessageReporter {

	private static final String OVERRIDE_LABELS_PROPERTY = "com.hcl.test.rm.service.execution.overrideRMLabels";
	private static final String OVERRIDE_POLLING_MILLISECONDS_PROPERTY = "com.hcl.test.rm.service.execution.overrideRMPollingMilliseconds";
	private static final int POLLING_MILLISECONDS_DEFAULT = 5 * 1000;

	private ITestSuite suite;
	private ILiveStatsData sessionData;
	private boolean enabled;
	private Map<String, ICounterFolderHandle> metadataCounterFolders = new HashMap<>();
	private IWritableRawStatsStore metadataStore;
	private List<String> overriddenTags;
	private RMServiceOptions options;
	private List<RMSSourceObservationsGatherer> gatherers;
	private boolean isRemoteWorkbench;
	private String remoteWorkbench;
	private boolean isCloudLaunch;
	private boolean ignoreInvalidResources;
	private IRMSMessageDisplayer messageDisplayer;
	private String sunriseExecutionUrl;

	public RMSDataContributor(ITestSuite suite, IStatsOutput output, boolean bIsRemoteWB, String strRemoteWorkbench, boolean bCloudLaunch, IRMSMessageDisplayer messageDisplayer, String sunriseExecutionUrl) {
		this.suite = suite;
		sessionData = output.getStatsSessionData();
		isRemoteWorkbench = bIsRemoteWB;
		remoteWorkbench = strRemoteWorkbench;
		isCloudLaunch = bCloudLaunch;
		this.messageDisplayer = messageDisplayer;
		this.sunriseExecutionUrl = sunriseExecutionUrl;
		// Monitoring is configured only when there is a stats session or a cloud launch, and never
		// on a remote workbench; otherwise enabled stays false and options stays null.
		if ((sessionData != null || isCloudLaunch) && !isRemoteWorkbench) {
			if (this.suite.getType().equals("com.ibm.rational.test.common.schedule.Schedule") || this.suite.getType().equals("com.ibm.rational.test.common.schedule.RateSchedule")) {
				overriddenTags = parseOverriddenTags();
				CommonSchedule schedule = ScheduleFactory.eINSTANCE.loadCommonSchedule(suite);
				options = (RMServiceOptions) schedule.getOptions(RMServiceOptions.class.getName());
				setEnabled();
				// Popups from displayErrorMessage appear only when override tags are in effect and
				// the options do not ask to ignore invalid resources.
				this.ignoreInvalidResources = overriddenTags == null || (options != null && options.isIgnoreInvalidResources());
				// Stores the tag list actually used (the override wins over the schedule's tags)
				// as a session property, or null when neither supplies tags.
				output.setStatsSessionProperty("rmTags", getActualTags());
			}
		}
	}

	private List<String> getActualTags() {
		if (overriddenTags != null) {
			return overriddenTags;
		}
		return (options != null && options.getTags() != null) ? options.getTags().getTags() : null;
	}

	/**
	 * Override tags alone are enough to enable monitoring. Otherwise monitoring must be switched
	 * on and the active selection mode must have a non-empty source or tag list.
	 */
	private void setEnabled() {
		enabled = overriddenTags != null || (options != null && options.isEnableResourceMonitoring()
				&& ((options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_SOURCES && !options.getSources().isEmpty())
						|| (options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS && options.getTags() != null && !options.getTags().getTags().isEmpty())));
	}

	private List<String> parseOverriddenTags() {
		String overrideRMLabels = System.getProperty(OVERRIDE_LABELS_PROPERTY);
		if (overrideRMLabels != null) {
			Set<String> tags = new LinkedHashSet<>();
			// Splits only on a single comma, so a doubled comma survives the split and then
			// becomes a literal comma. For example, "web, db,,prod" gives "web" and "db,prod".
			for (String tag: overrideRMLabels.split("(?<!,),(?!,)")) {
				tag = tag.trim();
				if (tag.length() > 0) {
					tags.add(tag.replace(",,", ","));
				}
			}
			// The LinkedHashSet drops duplicates but keeps their first order; blank entries are
			// skipped, and an all-blank value counts as no override.
			return tags.isEmpty() ? null : new ArrayList<>(tags);
		}
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void launch() {
		gatherers = new ArrayList<>();
		// A Sunrise execution URL, when present, takes precedence over the globally configured
		// monitoring instance.
		RMSInstance instance = sunriseExecutionUrl != null ? createSunriseRMSInstance() : QSIntegration.INSTANCE.getResourceMonitoringInstance();
		// Metadata is written even without a service, so the run records RMS_SERVICE_NOT_SET.
		setupMetadata(instance != null);
		if (instance != null) {
			String remoteWorkbenchUrl = getRemoteWorkbenchUrl();
			long remoteWorkbenchTimeSkew = getRemoteWorkbenchTimeSkew(remoteWorkbenchUrl);
			IResourceMonitoringServices service = instance.getResourceMonitoringServices();
			try {
				List<RMDataCollectorInfo> dataCollectors = service.getAllDataCollectors(new NullProgressMonitor());
				Map<String,RMDataCollectorInfo> dataCollectorsMap = RMSUtil.mapDataCollectorsById(dataCollectors);
				// The polling override is read as an integer system property and applies to every
				// selection mode; when it is absent, tag overrides poll every 5000 ms.
				Integer overridePollingMilliseconds = Integer.getInteger(OVERRIDE_POLLING_MILLISECONDS_PROPERTY);
				if (overriddenTags != null) {
					long pollingIntervalMillis = overridePollingMilliseconds != null ? overridePollingMilliseconds : POLLING_MILLISECONDS_DEFAULT;
					launchForTags(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, service, dataCollectorsMap, overriddenTags, pollingIntervalMillis);
				} else if (options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS) {
					List<String> tags = options.getTags().getTags();
					long pollingIntervalMillis = overridePollingMilliseconds != null ? overridePollingMilliseconds : options.getTags().getPollingInterval().getTimeInMilliseconds();
					launchForTags(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, service, dataCollectorsMap, tags, pollingIntervalMillis);
				} else if (options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_SOURCES) {
					launchForSources(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, service, dataCollectorsMap, overridePollingMilliseconds);
				}
			} catch (IOException e) {
				String message = e.getMessage() != null ? e.getMessage() : e.toString();
				String code = message;
				// Keeps only the text after " responded: " (12 characters). For example, "x
				// responded: 404 Not Found" gives the message "404 Not Found" and the counter
				// "RMS_SERVICE_ERROR_CODE_404"; a message without a three-digit prefix is used
				// whole as the counter name.
				int indexOf = message.indexOf(" responded: ");
				if (indexOf >= 0) {
					message = message.substring(indexOf+12);
				}
				if (message.matches("\\d\\d\\d .*")) {
					code = "RMS_SERVICE_ERROR_CODE_" + message.substring(0, 3);
				}
				reportMetadata("RMS_SERVICE_ERROR", code, AggregationType.TEXT_NONE, new TextValue(message));
				reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		} else {
			reportMessage(true, "RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING");
		}
	}

	/**
	 * Without a stats session this returns at once, so metadataStore stays null and later
	 * reportMetadata calls are dropped.
	 */
	private void setupMetadata(boolean serviceIsSet) {
		try {
			if (sessionData == null) {
				return;
			}
			metadataStore = sessionData.createWriter("rms_metadata", "orch", new HashMap<>(), 0L, false);
			ICounterFolderHandle metadataCounterFolder = metadataStore.addCounterFolder("ResourceMonitoringMetadata", null);
			metadataStore.addObservation(System.currentTimeMillis(), new TextValue("true"), metadataStore.addCounter("RMS_ENABLED", AggregationType.TEXT_NONE, metadataCounterFolder));
			if (!serviceIsSet) {
				metadataStore.addObservation(System.currentTimeMillis(), new TextValue("true"), metadataStore.addCounter("RMS_SERVICE_NOT_SET", AggregationType.TEXT_NONE, metadataCounterFolder));
			}
			// Folders are registered by name so that reportMetadata, called later by this class
			// and its gatherers, can find them.
			metadataCounterFolders.put("RMS_SERVICE_ERROR", metadataStore.addCounterFolder("RMS_SERVICE_ERROR", metadataCounterFolder));
			metadataCounterFolders.put("RMS_SOURCE_ISSUES", metadataStore.addCounterFolder("RMS_SOURCE_ISSUES", metadataCounterFolder));
			if (overriddenTags != null || options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS) {
				String value = String.join(", ", overriddenTags != null ? overriddenTags : options.getTags().getTags());
				// Yields "RMS_LIST_OF_TAGS" for schedule tags, "RMS_LIST_OF_TAGS_OVERRIDDEN" for a
				// system-property override, and "RMS_LIST_OF_TAGS_OVERRIDDEN_SERVER" when the
				// override runs on a server execution.
				String counterName = "RMS_LIST_OF_TAGS" + (overriddenTags == null ? "" : "_OVERRIDDEN" + (isServerExec() ? "_SERVER" : ""));
				ICounterHandle counter = metadataStore.addCounter(counterName, AggregationType.TEXT_NONE, metadataCounterFolder);
				metadataStore.addObservation(System.currentTimeMillis(), new TextValue(value), counter);
				metadataCounterFolders.put("RMS_SOURCES_BY_TAGS", metadataStore.addCounterFolder("RMS_SOURCES_BY_TAGS", metadataCounterFolder));
			}
			flushMetadata();
		} catch (PersistenceException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		}
	}

	/**
	 * True only when the Sunrise URL parses and carries a result id.
	 */
	private boolean isServerExec() {
		if (this.sunriseExecutionUrl != null) {
			try {
				return new CommandLinePublishOptions(this.sunriseExecutionUrl, null).getResultId() != null;
			} catch (MalformedURLException e) {
				// Just means this isn't a Sunrise link
			}
		}
		return false;
	}

	private void launchForTags(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, IResourceMonitoringServices service, Map<String,RMDataCollectorInfo> dataCollectorsMap, List<String> tags, long pollingIntervalMillis) throws IOException {
		// On a service without tag support, no gatherers start and only a warning is reported.
		if (service.supportsTags()) {
			List<RMSourceInfo> sourcesWithTags = service.getSourcesWithTags(tags, new NullProgressMonitor());
			Map<String, List<String>> sourcesVsTags = new HashMap<>();
			for (RMSourceInfo sourceInfo: sourcesWithTags) {
				// Builds a map from tag to source titles. Each source gets its own gatherer,
				// started immediately.
				sourceInfo.getTags().stream().forEach(tag -> sourcesVsTags.computeIfAbsent(tag, t -> new ArrayList<>()).add(sourceInfo.getTitle()));
				RMSSourceObservationsGatherer gatherer =
						new RMSSourceObservationsGatherer(sourceInfo.getTitle(),
								sourceInfo.getSourceId(),
								pollingIntervalMillis,
								sessionData,
								service,
								dataCollectorsMap,
								this,
								remoteWorkbenchUrl, remoteWorkbenchTimeSkew );
				gatherers.add(gatherer);
				gatherer.start();
			}
			// One counter per requested tag, holding its matching sources, such as "[a, b]", or "[
			// ]" when none matched; tags on a source that were not requested are not reported.
			tags.stream().forEach(t -> reportMetadata("RMS_SOURCES_BY_TAGS", t, AggregationType.TEXT_NONE, new TextValue("["+(sourcesVsTags.get(t) != null ? String.join(", ", sourcesVsTags.get(t)) : " ")+"]")));
		} else {
			reportMessage(true, "RMSE0006W_RESOURCE_MONITORING_SERVICE_TAGS_UNSUPPORTED_ERROR");
		}
	}

	private void launchForSources(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, IResourceMonitoringServices service,
			Map<String,RMDataCollectorInfo> dataCollectorsMap, Integer overridePollingMilliseconds) {
		for (RMSource source: options.getSources()) {
			// Each listed source uses its own polling interval unless the system property
			// overrides it.
			long pollingIntervalMillis = overridePollingMilliseconds != null ? overridePollingMilliseconds : source.getPollingInterval().getTimeInMilliseconds();
			RMSSourceObservationsGatherer gatherer =
					new RMSSourceObservationsGatherer(source.getTitle(),
							source.getSourceId(),
							pollingIntervalMillis,
							sessionData,
							service,
							dataCollectorsMap,
							this,
							remoteWorkbenchUrl, remoteWorkbenchTimeSkew );
			gatherers.add(gatherer);
			gatherer.start();
		}
	}

	private RMSInstance createSunriseRMSInstance() {
		RMSInstance instance = null;
		try {
			String sunriseExecutionUrl = this.sunriseExecutionUrl;
			QSIntegration integration = QSIntegration.INSTANCE;
			// The offline token for the server is fetched per URL through QSIntegration.
			CommandLinePublishOptions options = new CommandLinePublishOptions (sunriseExecutionUrl, null, false, (URL url) -> integration.getOfflineTokenIncludingEnvironment(url));
			// Contacts the server before asking for the instance; any failure is reported and null
			// is returned, so launch then reports the service as missing.
			options.checkServer(new NullProgressMonitor());
			instance = options.getResourceMonitoringInstance();
		} catch (MalformedURLException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		} catch (IOException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		}
		return instance;
	}

	private String getRemoteWorkbenchUrl() {
		// A remote URL exists only for a cloud launch with a known workbench host outside a remote
		// workbench.
		if (isCloudLaunch && remoteWorkbench != null && !isRemoteWorkbench) {
			return "http://" + remoteWorkbench + ":7080/rptcloudrm2/schexec/rm";
		}
		return null;
	}

	private long getRemoteWorkbenchTimeSkew(String remoteWorkbenchUrl) {
		if (remoteWorkbenchUrl != null) {
			// Skew is remote minus local time; if the remote clock reads 1000 ms ahead, the result
			// is +1000. A zero reply is treated as unavailable and gives 0.
			long remoteTime = RMPostDataUtil.getTime(remoteWorkbenchUrl + "/gettime");
			if (remoteTime != 0L) {
				long now = System.currentTimeMillis();
				return remoteTime - now;
			}
		}
		return 0L;
	}

	/**
	 * Stops every gatherer, including those started before a failure in launch. It then closes the
	 * metadata store and drops references.
	 */
	public void stop() {
		if (gatherers != null) {
			for (RMSSourceObservationsGatherer gatherer: gatherers) {
				gatherer.stop();
			}
		}
		if (metadataStore != null) {
			try {
				metadataStore.close();
			} catch (PersistenceException e) {
				reportMessage(false, null, e);
			}
		}
		gatherers = null;
		options = null;
		sessionData = null;
		suite = null;
	}

	public void kill() {
		stop();
	}

	private void displayErrorMessage(boolean warning, String key, Throwable error, String... params) {
		// Popups are suppressed when ignoreInvalidResources is set, though logging still happens
		// in reportMessage.
		if (!ignoreInvalidResources) {
			String message = getMessage(key, error, params);
			this.messageDisplayer.displayMessage(warning, message);
		}
	}

	/**
	 * Joins the bound translated text and the error message with a newline; a null key yields only
	 * the error message, and a null error yields only the text.
	 */
	private String getMessage(String key, Throwable error, String... params) {
		String message = "";
		if (key != null) {
			message = Activator.getDefault().getTranslatableResourceBundle().getString(key);
			if (params.length > 0 && message != null) {
				message = NLS.bind(message, params);
			}
			if (error != null) {
				message += "\n";
			}
		}
		if (error != null) {
			message += error.getMessage();
		}
		return message;
	}


	@Override
	public void reportMessage(boolean popup, String key, String... params) {
		Activator.getDefault().logError(key, params);
		if (popup) {
			// The ninth character of keys such as "RMSE0006W_..." marks a warning; any other
			// character, or a short or null key, is treated as an error when choosing between the
			// two PDLog levels and the popup kind.
			char kindChar = key != null && key.length() > 8 ? key.charAt(8) : 0;
			boolean warning = kindChar == 'W';
			PDLog.INSTANCE.log(Activator.getDefault(), key, warning ? 49 : 69, params);
			displayErrorMessage(warning, key, null, params);
		}
	}

	@Override
	public void reportMessage(boolean popup, String key, Throwable error, String... params) {
		// A null key means no translated message, so only the exception is logged.
		if (key != null) {
			Activator.getDefault().logError(key, error, params);
		} else {
			Activator.getDefault().logError(error);
		}
		if (popup) {
			char kindChar = key != null && key.length() > 8 ? key.charAt(8) : 0;
			boolean warning = kindChar == 'W';
			PDLog.INSTANCE.log(Activator.getDefault(), key, warning ? 49 : 69, params, error);
			displayErrorMessage(warning, key, error, params); 
		}
	}

	@Override
	public void reportMetadata(String metadataCounterFolderName, String counterName, AggregationType type, Value value) {
		ICounterFolderHandle folder = metadataCounterFolders.get(metadataCounterFolderName);
		if (folder != null) {
			try {
				metadataStore.addObservation(System.currentTimeMillis(), value, metadataStore.addCounter(counterName, type, folder));
				flushMetadata();
			} catch (PersistenceException e) {
				reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		} else if (metadataStore != null) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", new UnsupportedOperationException(metadataCounterFolderName));
		}
	}

	private void flushMetadata() {
		// Flushes only stores that support it; flush failures are logged without a popup.
		if (metadataStore instanceof IFlushableWritableRawStatsStore) {
			try {
				((IFlushableWritableRawStatsStore) metadataStore).flush();
			} catch (PersistenceException e) {
				reportMessage(false, null, e);
			}
		}
	}

}
