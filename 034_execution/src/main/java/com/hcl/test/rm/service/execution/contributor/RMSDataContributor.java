/*
 * Connects a schedule run to a resource monitoring service and records what it finds in the run's
 * statistics. The constructor loads the schedule's monitoring options, or a tag list taken from a
 * system property, decides whether monitoring is enabled and publishes the chosen tags as a
 * session property. launch() gets a service instance, writes metadata counters to a separate stats
 * writer, fetches the data collectors, then starts one RMSSourceObservationsGatherer per source
 * picked by tags or by an explicit list. Gatherers get this object as their reporter, so their
 * messages and metadata land in the folders that setupMetadata created. stop() or kill() stops the
 * gatherers, closes the metadata writer and drops references.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.osgi.util.NLS;

public class RMSDataContributor implements IRMSMessageReporter {

	/**
	 * Comma-separated tag list that, when set, replaces the schedule's own tag selection; parsed
	 * by parseOverriddenTags.
	 */
	private static final String OVERRIDE_LABELS_PROPERTY = "com.hcl.test.rm.service.execution.overrideRMLabels";
	
	/**
	 * Read through Integer.getInteger; when set it replaces every polling interval, whether
	 * default, per tag list or per source.
	 */
	private static final String OVERRIDE_POLLING_MILLISECONDS_PROPERTY = "com.hcl.test.rm.service.execution.overrideRMPollingMilliseconds";
	
	/**
	 * Used only when tags come from the override property and no polling override is set.
	 */
	private static final int POLLING_MILLISECONDS_DEFAULT = 5 * 1000;
	
	/**
	 * Set only through setEnabled in the constructor, so it stays false for remote workbench runs,
	 * non-schedule suites, or runs with neither a session nor a cloud launch.
	 */
	private boolean enabled;
	
	private ITestSuite suite;
	
	private ILiveStatsData sessionData;
	
	/**
	 * Filled by setupMetadata; reportMetadata looks folders up here, and "RMS_SOURCES_BY_TAGS"
	 * exists only in tag mode.
	 */
	private Map<String, ICounterFolderHandle> metadataCounterFolders = new HashMap<>();
	
	private IWritableRawStatsStore metadataStore;
	
	/**
	 * Null means no override; parseOverriddenTags never yields an empty list.
	 */
	private List<String> overriddenTags;
	
	private RMServiceOptions options;
	
	private List<RMSSourceObservationsGatherer> gatherers;
	
	private IResourceMonitoringServices service; 
	
	private boolean isRemoteWorkbench;
	
	private String remoteWorkbench;
	
	private boolean isCloudLaunch;
	
	/**
	 * When true, displayErrorMessage shows nothing; it is true whenever tags are overridden or the
	 * options ask to ignore invalid resources.
	 */
	private boolean ignoreInvalidResources;
	
	private IRMSMessageDisplayer messageDisplayer;

	private String sunriseExecutionUrl;
	
	public RMSDataContributor(ITestSuite suite, IStatsOutput output, boolean bIsRemoteWB, String strRemoteWorkbench, boolean bCloudLaunch, IRMSMessageDisplayer messageDisplayer, String sunriseExecutionUrl) {
		
		this.suite = suite;
		
		sessionData = output.getStatsSessionData();
		
		// logic for determining if we are Workbench launch or from SunriseServer
		isRemoteWorkbench = bIsRemoteWB;
		
		remoteWorkbench = strRemoteWorkbench;
		
		isCloudLaunch = bCloudLaunch;
		
		this.messageDisplayer = messageDisplayer;
		
		this.sunriseExecutionUrl = sunriseExecutionUrl;
		
		// Outside this branch options and overriddenTags stay null and monitoring stays disabled.
		if((sessionData != null || isCloudLaunch) && !isRemoteWorkbench) {

			// Only these two suite types are loaded as schedules that carry RMServiceOptions.
			if(this.suite.getType().equals("com.ibm.rational.test.common.schedule.Schedule") || 
					this.suite.getType().equals("com.ibm.rational.test.common.schedule.RateSchedule")) {
				
				overriddenTags = parseOverriddenTags();
				
				CommonSchedule schedule = ScheduleFactory.eINSTANCE.loadCommonSchedule(suite);
				
				options = (RMServiceOptions)schedule.getOptions(RMServiceOptions.class.getName());
				
				setEnabled();
				
				// Computed after setEnabled; an override alone is enough to silence popups.
				ignoreInvalidResources = overriddenTags == null || (options != null && options.isIgnoreInvalidResources());
				
				output.setStatsSessionProperty("rmTags", getActualTags());
				
			}
			
		}
		
	}
	
	private List<String> getActualTags() {
		if(overriddenTags != null)
			return overriddenTags;
		// Null when there is no override and the options have no tag list.
		return options != null && options.getTags() != null ? options.getTags().getTags() : null;
	}
	
	private void setEnabled() {
		// An override alone enables monitoring; otherwise the options must enable it and the
		// selected mode must have a non-empty list, so LIST_OF_TAGS with zero tags leaves it
		// disabled.
		this.enabled = overriddenTags != null || (options != null &&
				options.isEnableResourceMonitoring() && (
						(
								options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_SOURCES && 
								!options.getSources().isEmpty()
						) ||
						(
								options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS &&
								options.getTags() != null &&
								!options.getTags().getTags().isEmpty()
						)
				));
	}
	
	private List<String> parseOverriddenTags() {
		String overrideRMLabels = System.getProperty(OVERRIDE_LABELS_PROPERTY);
		if(overrideRMLabels != null) {
			Set<String> tags = new LinkedHashSet<>();
			// Splits only on single commas, so a doubled comma escapes a literal one: "a, b,,c ,a"
			// gives "a", " b,,c ", "a", which become the tags "a" and "b,c" after trimming,
			// unescaping and de-duplication in first-seen order.
			for(String item : overrideRMLabels.split("(?<!,),(?!,)")) {
				item = item.trim();
				if(item.length() > 0)
					tags.add(item.replace(",,", ","));
			}
			// An all-blank property counts as no override.
			return tags.isEmpty() ? null : new ArrayList<>(tags);
		}
		return null;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * When no override is set, options is dereferenced below without a null check; it is non-null
	 * whenever isEnabled() returned true.
	 */
	public void launch() {
		
		gatherers = new ArrayList<>();
		
		// An execution URL takes precedence over the integration's configured instance; a failure
		// there yields null and the "missing" warning below.
		RMSInstance instance = sunriseExecutionUrl != null ? createSunriseRMSInstance() : QSIntegration.INSTANCE.getResourceMonitoringInstance();
		
		// Runs before the null check so that a missing service is still recorded as
		// RMS_SERVICE_NOT_SET.
		setupMetadata((instance != null));
		if(instance != null) {
			
			String remoteWorkbenchUrl = getRemoteWorkbenchUrl();
			long remoteWorkbenchTimeSkew = getRemoteWorkbenchTimeSkew(remoteWorkbenchUrl);
			
			service = instance.getResourceMonitoringServices();
			
			try {
				
				List<RMDataCollectorInfo> dataCollectors = service.getAllDataCollectors(new NullProgressMonitor());
				
				// Space collectors are appended before mapping so that gatherers can resolve
				// collectors from both lists.
				collectSpaceDataCollectors(dataCollectors);

				Map<String, RMDataCollectorInfo> dataCollectorsMap = RMSUtil.mapDataCollectorsById(dataCollectors);
				
				// Null when the property is unset or not an integer.
				Integer overridePollingMilliseconds = Integer.getInteger(OVERRIDE_POLLING_MILLISECONDS_PROPERTY);
				
				// Override tags win over the schedule's selection mode.
				if(overriddenTags != null) {
					long pollingIntervalMillis = overridePollingMilliseconds != null ? 
							overridePollingMilliseconds.intValue() : POLLING_MILLISECONDS_DEFAULT;
					launchForTags(
							remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, overriddenTags, pollingIntervalMillis);
				}
				else if(options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS) {
					List<String> tags = options.getTags().getTags();
					long pollingIntervalMillis = overridePollingMilliseconds != null ? 
							overridePollingMilliseconds.intValue() : options.getTags().getPollingInterval().getTimeInMilliseconds();
					launchForTags(
							remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, tags, pollingIntervalMillis);
				}
				else if(options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_SOURCES) {
					launchForSources(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, overridePollingMilliseconds);
				}
				
			} catch (IOException e) {
				// Pulls an HTTP status out of the message: "... responded: 404 Not Found" is cut
				// after the 12-character marker to "404 Not Found", which matches the pattern and
				// gives code RMS_SERVICE_ERROR_CODE_404; otherwise the code is the whole message.
				String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
				String code = message;
				int indexOf = message.indexOf(" responded: ");
				if(indexOf >= 0) 
					message = message.substring(indexOf + 12);
				if(message.matches("\\d\\d\\d .*"))
					code = "RMS_SERVICE_ERROR_CODE_" + message.substring(0, 3);
				reportMetadata("RMS_SERVICE_ERROR", code, AggregationType.TEXT_NONE, new TextValue(message));
				reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		}
		else {
			reportMessage(true, "RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING");
		}
	}

	/**
	 * Duplicates are dropped through contains, so RMDataCollectorInfo equality decides; a space
	 * failure is only logged and the project list is kept.
	 */
	private void collectSpaceDataCollectors(List<RMDataCollectorInfo> dataCollectors) throws IOException {
		if(service.getSpaceId() != null) {
			try {
				dataCollectors.addAll(
						service.getAllSpaceDataCollectors(new NullProgressMonitor()).stream().filter(
								info -> !dataCollectors.contains(info)).
						collect(Collectors.toList())
				);
			} catch (IOException e) {
				reportMessage(false, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		}
	}

	/**
	 * Without session data no writer is created, which makes later reportMetadata calls do
	 * nothing.
	 */
	private void setupMetadata(boolean serviceIsSet) {
		try {
			if(sessionData == null) {
				return;
			}
			metadataStore = sessionData.createWriter("rms_metadata", "orch", new HashMap<String, String>(), 0, false);
			ICounterFolderHandle metadataCounterFolder = metadataStore.addCounterFolder("ResourceMonitoringMetadata", null);
			metadataStore.addObservation(System.currentTimeMillis(), new TextValue("true"), metadataStore.addCounter("RMS_ENABLED", AggregationType.TEXT_NONE, metadataCounterFolder));
			if(!serviceIsSet) {
				metadataStore.addObservation(System.currentTimeMillis(), new TextValue("true"), metadataStore.addCounter("RMS_SERVICE_NOT_SET", AggregationType.TEXT_NONE, metadataCounterFolder));
			}
			// Folder names double as keys for reportMetadata callers such as the IOException
			// handler in launch.
			metadataCounterFolders.put("RMS_SERVICE_ERROR", metadataStore.addCounterFolder("RMS_SERVICE_ERROR", metadataCounterFolder));
			metadataCounterFolders.put("RMS_SOURCE_ISSUES", metadataStore.addCounterFolder("RMS_SOURCE_ISSUES", metadataCounterFolder));
			if(overriddenTags != null ||
					options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_TAGS) {
				String value = String.join(", ", overriddenTags != null ? overriddenTags : options.getTags().getTags());
				// The name encodes where the tags came from, for example
				// "RMS_LIST_OF_TAGS_OVERRIDDEN_SERVER" for an override during a server execution,
				// "RMS_LIST_OF_TAGS" for schedule tags.
				String counterName = "RMS_LIST_OF_TAGS" + (overriddenTags == null ? "" : "_OVERRIDDEN" + (isServerExec() ? "_SERVER" : ""));
				ICounterHandle counter = metadataStore.addCounter(counterName, AggregationType.TEXT_NONE, metadataCounterFolder);
				metadataStore.addObservation(System.currentTimeMillis(), new TextValue(value), counter);
				metadataCounterFolders.put("RMS_SOURCES_BY_TAGS", metadataStore.addCounterFolder("RMS_SOURCES_BY_TAGS", metadataCounterFolder));
			}
			// Flushed at once so the metadata is written before any gatherer starts.
			flushMetadata();
		} catch (PersistenceException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		} 
	}

	/**
	 * A server execution is one whose execution URL parses and carries a result id; an unparsable
	 * URL counts as not.
	 */
	private boolean isServerExec() {
		if(sunriseExecutionUrl != null) {
			try {
				CommandLinePublishOptions options = new CommandLinePublishOptions(sunriseExecutionUrl, null);
				if(options.getResultId() != null)
					return true;
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return false;
	}

	private void launchForTags(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, Map<String, RMDataCollectorInfo> dataCollectorsMap,
			List<String> tags, long pollingIntervalMillis) throws IOException {
		
		// Without tag support no gatherer starts and only a warning is reported.
		if(service.supportsTags()) {
			// Shared by the project pass and the space pass, so each tag lists sources from both.
			Map<String, List<String>> sourcesVsTags = new HashMap<>();
			
			List<RMSourceInfo> sourcesWithTags = service.getSourcesWithTags(tags, new NullProgressMonitor());
			launchForTags(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, pollingIntervalMillis, sourcesWithTags, sourcesVsTags, false);
			
			launchForSpaceTags(remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, tags, pollingIntervalMillis, sourcesVsTags);
			
			// One counter per requested tag: tag "db" matched by project source A and space source
			// B gives "[A, B (*)]", and an unmatched tag gives "[ ]".
			tags.stream().forEach(
					t -> reportMetadata("RMS_SOURCES_BY_TAGS", t, AggregationType.TEXT_NONE, 
							new TextValue(
									"[" + 
									(sourcesVsTags.get(t) != null ? 
											String.join(", ", sourcesVsTags.get(t)) : 
												" ") +
									"]")
							));
		}
		else {
			reportMessage(true, "RMSE0006W_RESOURCE_MONITORING_SERVICE_TAGS_UNSUPPORTED_ERROR");
		}
	
	}

	private void launchForSpaceTags(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, Map<String, RMDataCollectorInfo> dataCollectorsMap,
			List<String> tags, long pollingIntervalMillis, Map<String, List<String>> sourcesVsTags) throws IOException {
		
		// Runs only when the service has a space; failures are logged without a popup so the
		// project sources keep running.
		if(service.getSpaceId() != null) {
			try {
				List<RMSourceInfo> sourcesWithTags = service.getSpaceSourcesWithTags(tags, new NullProgressMonitor());
				launchForTags(
						remoteWorkbenchUrl, remoteWorkbenchTimeSkew, dataCollectorsMap, 
						pollingIntervalMillis, sourcesWithTags, sourcesVsTags, true);
				
			} catch (IOException e) {
				reportMessage(false, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		}
		
	}

	/**
	 * Records each source under every tag it carries, marking space sources with " (*)", then
	 * starts its gatherer at once.
	 */
	private void launchForTags(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, 
			Map<String, RMDataCollectorInfo> dataCollectorsMap,
			long pollingIntervalMillis,
			List<RMSourceInfo> sourcesWithTags, Map<String, List<String>> sourcesVsTags, boolean inSpace) {
		for(RMSourceInfo sourceInfo : sourcesWithTags) {
			sourceInfo.getTags().stream().forEach(tag -> {
				String item = sourceInfo.getTitle() + (inSpace ? " (*)" : "");
				sourcesVsTags.computeIfAbsent(tag, t -> new ArrayList<String>()).add(item);
			});
			RMSSourceObservationsGatherer gatherer = new RMSSourceObservationsGatherer(sourceInfo.getTitle(), 
					sourceInfo.getSourceId(), inSpace, pollingIntervalMillis, sessionData, 
					service, dataCollectorsMap, this, remoteWorkbenchUrl, remoteWorkbenchTimeSkew);
			gatherers.add(gatherer);
			gatherer.start();
		}
	}

	private void launchForSources(String remoteWorkbenchUrl, long remoteWorkbenchTimeSkew, Map<String, RMDataCollectorInfo> dataCollectorsMap,
			Integer overridePollingMilliseconds) {
		// Each source keeps its own interval unless the override property is set.
		for(RMSource source : options.getSources()) {
			long pollingIntervalMillis = overridePollingMilliseconds != null ? 
					overridePollingMilliseconds.intValue() : source.getPollingInterval().getTimeInMilliseconds();
			RMSSourceObservationsGatherer gatherer = new RMSSourceObservationsGatherer(source.getTitle(), 
					source.getSourceId(), false, pollingIntervalMillis, sessionData, 
					service, dataCollectorsMap, this, remoteWorkbenchUrl, remoteWorkbenchTimeSkew);
			gatherers.add(gatherer);
			gatherer.start();
		}
	}

	/**
	 * Returns null after reporting when the URL is malformed or the server check fails.
	 */
	private RMSInstance createSunriseRMSInstance() {
		try {
			CommandLinePublishOptions options = new CommandLinePublishOptions(sunriseExecutionUrl, null, false, 
					()->QSIntegration.INSTANCE.getOfflineTokenIncludingEnvironment());
			
			options.checkServer(new NullProgressMonitor());
			return new RMSInstance(options.getServerURL(), options.getServerOptions(), options.getProjectId());
		} catch (MalformedURLException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		} catch (IOException e) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
		}
		return null;
	}

	private String getRemoteWorkbenchUrl() {
		// A remote workbench endpoint is used only for cloud launches that are not themselves the
		// remote workbench.
		if(isCloudLaunch && remoteWorkbench != null && !isRemoteWorkbench) {
			return "http://" + remoteWorkbench + ":7080/rptcloudrm2/schexec/rm";
		}
		return null;
	}

	/**
	 * Positive when the remote clock is ahead: a remote time 1000 ms later than local gives 1000;
	 * a 0 from getTime is treated as no answer and yields 0.
	 */
	private long getRemoteWorkbenchTimeSkew(String remoteWorkbenchUrl) {
		if(remoteWorkbenchUrl != null) {
			long remoteTime = RMPostDataUtil.getTime(remoteWorkbenchUrl+"/gettime");
			if(remoteTime != 0) {
				return remoteTime - System.currentTimeMillis();
			}
		}
		return 0;
	}

	/**
	 * Each step checks for null, so it also works before launch or when launch found no service.
	 */
	public void stop() {
		
		if(gatherers != null) {
			for(RMSSourceObservationsGatherer gatherer : gatherers) {
				gatherer.stop();
			}
		}
		
		if(metadataStore != null) {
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
	
	/**
	 * No separate forced shutdown exists; kill behaves exactly like stop.
	 */
	public void kill() {
		stop();
	}
	
	/**
	 * Logging and PDLog output still happen in the callers; only the popup is suppressed.
	 */
	private void displayErrorMessage(boolean warning, String key, Throwable t, String... args) {
		
		if(!ignoreInvalidResources) {

			String message = getMessage(key, t, args);
			
			messageDisplayer.displayMessage(warning, message);
		}
	}

	/**
	 * Builds "resource text" + newline + exception message, binding args into the text first; with
	 * a null key only the exception message remains.
	 */
	private String getMessage(String key, Throwable t, String... args) {
		
		String message = "";
		
		if(key != null) {
			message = Activator.getDefault().getTranslatableResourceBundle().getString(key);
			if(args.length > 0 && message != null) {
				message = NLS.bind(message, args);
			}
			if(t != null) {
				message += '\n';
			}
		}
		
		if(t != null) {
			message += t.getMessage();
		}
		
		return message;
	}

	@Override
	public void reportMessage(boolean popup, String key, String... args) {
		
		Activator.getDefault().logError(key, args);
		
		if(popup) {
			
			// Character 8 of a key such as "RMSE0002W_..." is its severity letter, so 'W' marks a
			// warning and any other letter an error.
			char kindChar = (key != null && key.length() > 8) ? key.charAt(8) : 0;
			
			boolean warning = kindChar == 'W';
			
			PDLog.INSTANCE.log(Activator.getDefault(), key, warning ? 49 : 69, args);
			
			displayErrorMessage(warning, key, null, args);
		}
	}

	@Override
	public void reportMessage(boolean popup, String key, Throwable t, String... args) {
		
		// Null keys come from the flush and close failures, which have no message of their own.
		if(key != null) {
			Activator.getDefault().logError(key, t, args);
		}
		else {
			Activator.getDefault().logError(t);	
		}
		
		if(popup) {
			
			char kindChar = (key != null && key.length() > 8) ? key.charAt(8) : 0;
			
			boolean warning = kindChar == 'W';
			
			PDLog.INSTANCE.log(Activator.getDefault(), key, warning ? 49 : 69, args, t);
			
			displayErrorMessage(warning, key, t, args);
		}
	}

	@Override
	public void reportMetadata(String metadataCounterFolderName, String counterName, AggregationType type, Value value) {
		ICounterFolderHandle folder = metadataCounterFolders.get(metadataCounterFolderName);
		// A name with no folder is an error only when a store exists; with no store the call is
		// silently ignored.
		if(folder != null) {
			try {
				// A counter is added per call, so repeated names record one observation each.
				metadataStore.addObservation(System.currentTimeMillis(), value, metadataStore.addCounter(counterName, type, folder));
				flushMetadata();
			} catch (PersistenceException e) {
				reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
			}
		}
		else if(metadataStore != null) {
			reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", new UnsupportedOperationException(metadataCounterFolderName));
		}
	}

	private void flushMetadata() {
		// Only flushable writers are flushed; a failure is logged without a popup.
		if(metadataStore instanceof IFlushableWritableRawStatsStore) {
			try {
				((IFlushableWritableRawStatsStore)metadataStore).flush();
			} catch (PersistenceException e) {
				reportMessage(false, null, e);
			}
		}
	}

}
