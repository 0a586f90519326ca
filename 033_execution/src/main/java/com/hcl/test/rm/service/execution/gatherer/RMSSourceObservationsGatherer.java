/*
 * Polls one monitoring source on its own daemon thread and writes each selected counter's values
 * into a statistics store, either a local session writer or one that posts to a remote workbench.
 * start() launches loop(), which first checks the source through checkSourceInfoHealth(), then
 * builds the store, dictionaries and folders in populateStatsModel(), and then repeatedly sleeps
 * and calls gatherObservations(). Counters are created the first time a data id reports a number
 * and are cached in counterTree. stop() may run on any thread, and the shared lock makes it
 * mutually exclusive with setup and with each gathering pass.
 */
package com.hcl.test.rm.service.execution.gatherer;

import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.utils.IRMSMessageReporter;
import com.hcl.test.rm.service.execution.utils.RMSObservableBuilder;
import com.hcl.test.rm.service.execution.utils.RMSObservableInfo;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.core.session.ILiveStatsData;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.PositiveLongValue;
import com.ibm.rational.test.lt.execution.stats.store.value.TextValue;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterFolderHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterTreeHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.IDictionaryHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.IFlushableWritableRawStatsStore;
import com.ibm.rational.test.lt.execution.stats.store.write.ITermHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.IWritableRawStatsStore;
import com.ibm.rpa.rm.common.utils.PostRMStatsStore;
import com.ibm.rpa.rm.common.utils.RMPostDataUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

public class RMSSourceObservationsGatherer {
	private String sourceTitle;
	private String sourceId;
	private long pollingIntervalMillis;
	private ILiveStatsData sessionData;
	private IResourceMonitoringServices service;
	private String remoteWorkbenchURL;
	private long remoteWorkbenchTimeSkew;
	private IRMSMessageReporter messageReporter;
	private Map<String, RMDataCollectorInfo> dataCollectorsMap;

	private String dataCollectorId;
	private String locationName;
	private IWritableRawStatsStore store;
	private Map<String, ICounterTreeHandle> counterTree;
	private IDictionaryHandle resourceDictionary;
	private ITermHandle dcTerm;
	private long lastObservationSetTimestamp;

	private Thread gathererThread;
	private boolean interrupted;
	// Guards interrupted and the store of this gatherer only, so sources are polled in parallel.
	private final Object lock = new Object();

	private Map<String, RMSObservableInfo> selectedObservables;
	private String dataCollectorTitle;
	private ICounterFolderHandle dcFolder;
	private RMSourceInfo sourceInfo;

	public RMSSourceObservationsGatherer(String sourceTitle, String sourceId, long pollingIntervalMillis, ILiveStatsData sessionData,
			IResourceMonitoringServices service, Map<String, RMDataCollectorInfo> dataCollectorsMap,
			IRMSMessageReporter messageReporter, String remoteWorkbenchURL, long remoteWorkbenchTimeSkew) {
		this.sourceTitle = sourceTitle;
		this.sourceId = sourceId;
		this.pollingIntervalMillis = pollingIntervalMillis;
		this.sessionData = sessionData;
		this.service = service;
		this.dataCollectorsMap = dataCollectorsMap;
		this.messageReporter = messageReporter;
		this.remoteWorkbenchURL = remoteWorkbenchURL;
		this.remoteWorkbenchTimeSkew = remoteWorkbenchTimeSkew;
	}

	/**
	 * The thread is a daemon, so it never keeps the JVM alive. It ends only when loop() returns.
	 */
	public void start() {
		gathererThread = new Thread(() -> this.loop());
		gathererThread.setDaemon(true);
		gathererThread.setName("RMS-Gatherer-for-" + sourceTitle);
		gathererThread.start();
	}

	/**
	 * Setting interrupted under the lock guarantees that loop() either has not built the store
	 * yet, and will see the flag and skip setup, or has finished its current pass. Nulling the
	 * store afterwards cannot race a write. The thread is not interrupted, so it exits when its
	 * sleep ends. If stop() runs before setup, store is still null and nothing is sent or closed.
	 */
	public void stop() {
		synchronized (lock) {
			interrupted = true;
			// A flushable store is not closed here; a stop request is posted to the remote
			// shutdown endpoint for this data collector and location instead.
			if (store instanceof IFlushableWritableRawStatsStore) {
				RMPostDataUtil.sendStop(remoteWorkbenchURL + "/shutdown/" + dataCollectorId, locationName);
			} else if (store != null) {
				try {
					store.close();
				} catch (PersistenceException e) {
					messageReporter.reportMessage(false, null, e);
				}
			}
			store = null;
		}
	}

	/**
	 * Any exception ends gathering for this source for good; nothing is retried.
	 */
	private void loop() {
		Long[] serviceClock = new Long[1];
		// checkSourceInfoHealth() also stores sourceInfo, which the rest of this method reads.
		if (!checkSourceInfoHealth(serviceClock)) {
			return;
		}
		try {
			Set<String> selectedObservables = sourceInfo.getSelectedObservableDatas();
			if (selectedObservables != null && selectedObservables.size() > 0) {
				// serviceClock[0] is read after getSource returns and stays null unless that call
				// stored a value. The skew is service time minus local time, or 0 without a value.
				// For example, a service clock of 100200 against a local 100000 gives 200.
				long clockSkew = serviceClock[0] == null ? 0 : serviceClock[0] - System.currentTimeMillis();
				synchronized (lock) {
					if (interrupted) {
						return;
					}
					populateStatsModel(sourceInfo, clockSkew);
				}

				// The first sleep uses the configured interval, and each later one uses what the
				// previous pass returned.
				long nextPollingIntervalMillis = pollingIntervalMillis;
				try {
					while (true) {
						// Sleeping outside the lock keeps stop() from blocking for a whole
						// interval.
						Thread.sleep(nextPollingIntervalMillis);
						synchronized (lock) {
							if (interrupted) {
								break;
							}
							nextPollingIntervalMillis = gatherObservations(pollingIntervalMillis, clockSkew);
						}
					}
				} catch (InterruptedException e) {
					// normal exit
				}
			} else {
				messageReporter.reportMessage(true, "RMSE0003W_RESOURCE_MONITORING_SERVICE_NO_COUNTERS_SELECTED",
						sourceInfo.getTitle());
			}
		} catch (PersistenceException e) {
			messageReporter.reportMessage(false, null, e);
		} catch (IOException e) {
			Error error = new Error(sourceInfo.getTitle(), e);
			messageReporter.reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", error);
			// Querying the source again reports configuration or not-found problems that may
			// explain the I/O failure; its result is ignored.
			checkSourceInfoHealth(serviceClock); // just to handle sourceInfo problems
		} catch (Throwable t) {
			messageReporter.reportMessage(false, null, t);
		}
	}

	/**
	 * Returns true only when the service returns a source with no configuration exception. A
	 * missing source, a configuration exception or an IOException each produce a report and return
	 * false.
	 */
	private boolean checkSourceInfoHealth(Long[] serviceClock) {
		try {
			this.sourceInfo = service.getSource(sourceId, serviceClock, new NullProgressMonitor());
			if (sourceInfo == null) {
				// The service has no such source.
				messageReporter.reportMessage(true, "RMSE0004W_RESOURCE_MONITORING_SERVICE_SOURCE_NOT_FOUND",
						sourceTitle != null ? sourceTitle : sourceId);
				return false;
			}
			if (sourceInfo.getConfigurationException() == null)
				return true;
			messageReporter.reportMetadata("RMS_SOURCE_ISSUES", sourceInfo.getTitle(), AggregationType.TEXT_NONE,
					new TextValue(sourceInfo.getConfigurationException().getConfigurationStatus()));
			messageReporter.reportMessage(true, "RMSE0005W_RESOURCE_MONITORING_SERVICE_SOURCE_ERROR",
					sourceInfo.getTitle(), sourceInfo.getConfigurationException().getConfigurationStatus());
		} catch (IOException e) {
			String message = e.getMessage();
			// The metadata value is the message text starting fifteen characters after the start
			// of " 404 ": the five characters of the marker plus ten more.
			if (message != null && message.contains(" 404 ")) {
				String value = message.substring(message.indexOf(" 404 ") + 5 + 10);
				messageReporter.reportMetadata("RMS_SOURCE_ISSUES", sourceTitle != null ? sourceTitle : sourceId,
						AggregationType.TEXT_NONE, new TextValue(value));
				messageReporter.reportMessage(true, "RMSE0004W_RESOURCE_MONITORING_SERVICE_SOURCE_NOT_FOUND",
						sourceTitle != null ? sourceTitle : sourceId);
			} else {
				UnsupportedOperationException ex = new UnsupportedOperationException(
						sourceTitle != null ? sourceTitle : sourceId, e);
				messageReporter.reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", ex);
			}
		}
		return false;
	}

	/**
	 * Must run once before any gatherObservations() call, because it creates the store and the
	 * handles that call writes through. dataCollectorTitle is null when dataCollectorsMap has no
	 * entry for the source's collector id.
	 */
	private void populateStatsModel(RMSourceInfo sourceInfo, long clockSkew) throws PersistenceException {
		this.locationName = RMSUtil.getSourceLocation(sourceInfo);
		this.dataCollectorId = sourceInfo.getDataCollectorId();
		RMDataCollectorInfo dataCollectorInfo = dataCollectorsMap.get(dataCollectorId);
		this.dataCollectorTitle = dataCollectorInfo != null ? dataCollectorInfo.getTitle() : null;
		// With a remote workbench, metadata is posted first, and observations then go through a
		// store that posts to the collector's data endpoint. Otherwise a local writer is created,
		// tagged with the location and agent and shifted by clockSkew.
		if (remoteWorkbenchURL != null) {
			RMPostDataUtil.sendMetaData(remoteWorkbenchURL + "/metadata/" + dataCollectorId, locationName,
					dataCollectorTitle, "temp");
			this.store = new PostRMStatsStore(remoteWorkbenchURL + "/data/" + dataCollectorId, locationName);
		} else {
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("shortname", locationName);
			String agentName = RMSUtil.getSourceAgent(sourceInfo);
			tags.put("description", agentName);
			this.store = sessionData.createWriter(locationName, "rm", tags, clockSkew, false);
		}
		// The RESOURCE dictionary uses RESOURCE_TYPE as its parent. Resource terms created later
		// hang under dcTerm, and all counters sit in the collector folder under the
		// ResourceMonitoring root.
		IDictionaryHandle resourceTypeDictionary = store.addDictionary("RESOURCE_TYPE", null);
		this.resourceDictionary = store.addDictionary("RESOURCE", resourceTypeDictionary);
		this.counterTree = new HashMap<String, ICounterTreeHandle>();
		ICounterFolderHandle root = store.addCounterFolder("ResourceMonitoring", null);
		this.dcTerm = store.addTerm(dataCollectorTitle, resourceTypeDictionary, null);
		this.dcFolder = store.addCounterFolder(dcTerm, root);

		RMSObservableBuilder observableBuilder = new RMSObservableBuilder(sourceInfo, dataCollectorTitle);
		this.selectedObservables = observableBuilder.buildSelectedObservablesMap();
		// Flushing here pushes the folder and dictionary definitions before any observation is
		// sent.
		flush();
	}

	/**
	 * Returns the delay before the next pass. A new set is processed and gives maxAgeMillis; a set
	 * no newer than the last one gives a longer delay.
	 */
	private long gatherObservations(long maxAgeMillis, long clockSkew) throws IOException {
		// The requested maximum age is 50 ms below the interval, for example 4950 for 5000; at 50
		// ms or less no age is passed.
		RMObservationSet set = service.getAnObservationSet(sourceId,
				maxAgeMillis > 50 ? Long.valueOf(maxAgeMillis - 50) : null, null, new NullProgressMonitor());
		// Only strictly newer sets are written. lastObservationSetTimestamp starts at 0, so the
		// first set always passes.
		if (this.lastObservationSetTimestamp < set.getTimestamp()) {
			this.lastObservationSetTimestamp = set.getTimestamp();
			long timestamp = this.lastObservationSetTimestamp + remoteWorkbenchTimeSkew;
			Set<String> dataIds = set.getDatas() != null ? set.getDatas().keySet() : null;
			if (dataIds != null) {
				for (String dataId : dataIds) {
					RMSObservableInfo obsInfo = selectedObservables.get(dataId);
					if (obsInfo != null) {
						Object objectValue = set.getDatas().get(dataId);
						if (objectValue instanceof Double) {
							Double doubleValue = (Double) objectValue;
							ICounterHandle counter = (ICounterHandle) counterTree.get(dataId);
							if (counter == null) {
								ITermHandle resourceTerm = store.addTerm(obsInfo.getVisibleDescription(),
										resourceDictionary, dcTerm);
								counter = store.addCounter(resourceTerm, AggregationType.VALUE_RANGE, dcFolder);
								counterTree.put(dataId, counter);
							}
							// Values are truncated toward zero and clamped at 0: 12.9 is stored as
							// 12, and -3.7 becomes -3 and then 0.
							Value value = new PositiveLongValue(Math.max(0, doubleValue.longValue()));
							store.addObservation(timestamp, value, counter);
						} else if (objectValue instanceof Map) {
							Map<String, Object> values = (Map<String, Object>) objectValue;
							for (Map.Entry<String, Object> entry : values.entrySet()) {
								String key = entry.getKey();
								String id = dataId + key;
								objectValue = entry.getValue();
								if (objectValue instanceof Double) {
									Double doubleValue = (Double) objectValue;
									ICounterHandle counter = (ICounterHandle) counterTree.get(id);
									if (counter == null) {
										ITermHandle resourceTerm = store
												.addTerm(obsInfo.getVisibleDescription() + " " + key, resourceDictionary, dcTerm);
										counter = store.addCounter(resourceTerm, AggregationType.VALUE_RANGE, dcFolder);
										counterTree.put(id, counter);
									}
									Value value = new PositiveLongValue(Math.max(0, doubleValue.longValue()));
									store.addObservation(timestamp, value, counter);
								}
							}
						}
					}
				}
				flush();
				return maxAgeMillis;
			}
			// When the set carries no data map, nothing is written or flushed, but the normal
			// interval is still returned.
			return maxAgeMillis;
		}
		// This lengthens the wait by the stale set's age in service time. With maxAge 5000, local
		// time 100000, skew 200 and a set at 99000, it returns 5000 + 100200 - 99000 = 6200.
		return maxAgeMillis + System.currentTimeMillis() + clockSkew - set.getTimestamp();
	}

	/**
	 * Only flushable stores are flushed; a failed flush is reported and does not stop gathering.
	 */
	private void flush() {
		if (store instanceof IFlushableWritableRawStatsStore) {
			try {
				((IFlushableWritableRawStatsStore) store).flush();
			} catch (PersistenceException e) {
				messageReporter.reportMessage(false, null, e);
			}
		}
	}
}
