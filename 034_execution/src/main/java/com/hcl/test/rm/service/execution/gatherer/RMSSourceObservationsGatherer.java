/*
 * Polls one resource monitoring source on a background daemon thread and writes its numeric
 * observations into a stats store. The store is either a local session writer or a store that
 * posts to a remote workbench. start launches loop, which fetches the source info, builds the
 * dictionaries, terms and counter folder in populateStatsModel, then repeatedly sleeps and calls
 * gatherObservations. stop and loop share interruptedLock: populateStatsModel and
 * gatherObservations run while holding it, and stop sets the flag and releases the store under the
 * same lock, so a poll cannot interleave with the store being released. Counters are created the
 * first time a data id is seen and cached in counterTree.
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

	private String					sourceTitle;
	private String  				sourceId;
	/**
	 * Selects the space variants of the service calls, both for fetching the source and for
	 * fetching observation sets.
	 */
	private boolean 				inSpace;
	private long                    pollingIntervalMillis;
	private ILiveStatsData 			sessionData;
	private IResourceMonitoringServices	service;
	/**
	 * When non-null, populateStatsModel posts data to this workbench instead of writing to the
	 * local session.
	 */
	private String					remoteWorkbenchURL;
	/**
	 * Added to every observation timestamp before it is stored.
	 */
	private long					remoteWorkbenchTimeSkew;

	private IRMSMessageReporter		messageReporter;

	private Map<String, RMDataCollectorInfo>  dataCollectorsMap;

	private String 					dataCollectorId;
	private String 					locationName;
	private IWritableRawStatsStore 	store;

	/**
	 * Keyed by data id, or by data id concatenated with the sub-key for map-valued data; the
	 * values are cast back to ICounterHandle when read.
	 */
	private Map<String,ICounterTreeHandle>	counterTree;
	private IDictionaryHandle 		resourceDictionary;
	private ITermHandle				dcTerm;

	/**
	 * Starts at zero; only a set with a strictly newer timestamp is written, so a set returned
	 * twice is stored once.
	 */
	private long 					lastObservationSetTimestamp;
	private Thread 					gathererThread;
	/**
	 * Read and written only inside blocks synchronized on interruptedLock.
	 */
	private Boolean					interrupted = Boolean.FALSE;
	private final Object			interruptedLock = new Object();

	/**
	 * Data ids missing from this map are ignored when observations arrive.
	 */
	private Map<String, RMSObservableInfo>			selectedObservables; 
	private String 					dataCollectorTitle;
	private ICounterFolderHandle 	dcFolder;




	private RMSourceInfo			sourceInfo;  //In the loop thread only.



	public RMSSourceObservationsGatherer(
			String sourceTitle, String sourceId, boolean inSpace, 
			long pollingIntervalMillis, 
			ILiveStatsData sessionData, IResourceMonitoringServices service, 
			Map<String, RMDataCollectorInfo> dataCollectorsMap, 
			IRMSMessageReporter messageReporter, String remoteWorkbenchURL, long remoteWorkbenchTimeSkew
			) {
		this.sourceTitle 			= sourceTitle; // For exceptions
		this.sourceId				= sourceId;
		this.inSpace          		= inSpace;
		this.pollingIntervalMillis	= pollingIntervalMillis;
		this.sessionData     		= sessionData;
		this.service				= service ;
		this.dataCollectorsMap      = dataCollectorsMap;
		this.messageReporter 		= messageReporter;
		this.remoteWorkbenchURL		= remoteWorkbenchURL;
		this.remoteWorkbenchTimeSkew = remoteWorkbenchTimeSkew;
	}

	/**
	 * Each call launches a new thread running loop; as a daemon it does not keep the JVM alive.
	 */
	public void start() {
		gathererThread = new Thread(()->loop());
		gathererThread.setDaemon(true);
		gathererThread.setName("RMS-Gatherer-for-" + sourceTitle);
		gathererThread.start();
	} 

	/**
	 * loop sees the flag at its next check, after any poll in progress finishes. A posting store
	 * is not closed; the remote workbench is told to shut down instead. If stop runs before
	 * populateStatsModel, store is still null, so only the flag is set and loop returns without
	 * building the model.
	 */
	public void stop() {
		synchronized(interruptedLock) {
			interrupted = Boolean.TRUE ;
			// If data post mode
			if (store instanceof IFlushableWritableRawStatsStore) {
				RMPostDataUtil.sendStop(remoteWorkbenchURL+"/shutdown/"+dataCollectorId, locationName);
			} else if (store!=null){
				try {
					store.close();
				} catch ( PersistenceException e ) {
					messageReporter.reportMessage(false, null, e );
				}
			}
			store 		= null;
		}
	}


	private void loop() {

		// One-element array handed to the service as an out-parameter for its clock; a null entry
		// gives a zero clock skew.
		Long serviceClock [] = new Long[1];

		// 0. Check the source at start 
		if (!checkSourceInfoHealth(serviceClock)) {
			return ;
		}

		// 0. But abort is nothing selected.  
		try {  
			Set<String>	selectedObservableDatas = sourceInfo.getSelectedObservableDatas();
			if (selectedObservableDatas == null || selectedObservableDatas.size() <= 0) {
				messageReporter.reportMessage(true, "RMSE0003W_RESOURCE_MONITORING_SERVICE_NO_COUNTERS_SELECTED" , sourceInfo.getTitle());
				return ;		
			}


			// 1. Create the local structures for this source
			long clockSkew = serviceClock[0] == null? 0L : serviceClock[0] -  System.currentTimeMillis();
			// Checked under the lock so that a stop issued during the source fetch prevents the
			// store from being created at all.
			synchronized (interruptedLock) {
				if (interrupted) {
					return ;
				}
				populateStatsModel(sourceInfo, clockSkew);	
			}

			// The first sleep uses the full polling interval; later sleeps use the value returned
			// by gatherObservations.
			long nextPollingIntervalMillis = pollingIntervalMillis ;

			// 3. loop ....  -- until interrupted
			boolean failureReported = false;
			// An IOException from a poll does not end the loop; only an interrupt or the flag
			// does. A failing poll is reported once, until a poll succeeds again.
			while (true) try {
				Thread.sleep( nextPollingIntervalMillis );
				synchronized (interruptedLock) {
					if (interrupted) {
						break ;
					} else {
						nextPollingIntervalMillis = gatherObservations(pollingIntervalMillis, clockSkew);
						// Reset so that a failure after a recovery is reported again.
						failureReported = false;
					}
				}
			} catch (IOException e) {
				if (!failureReported) {
					failureReported = true;
					Error error = new Error(sourceInfo.getTitle(), e);
					messageReporter.reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", error );
					// The result is ignored: the recheck only reports configuration or not-found
					// issues, and polling continues either way.
					checkSourceInfoHealth(serviceClock);
				}
			} catch ( InterruptedException e ) {
				break;
			}

		} catch ( PersistenceException e ) {
			messageReporter.reportMessage(false, null, e );
		} catch (Throwable t) {
			messageReporter.reportMessage(false, null, t );
		}
	}

	/**
	 * Replaces sourceInfo with a fresh fetch and returns true only when the source has no
	 * configuration exception. On an IOException sourceInfo keeps its previous value and the issue
	 * is reported as metadata and a warning.
	 */
	private boolean checkSourceInfoHealth(Long serviceClock[]) {
		try {
			sourceInfo = inSpace ? this.service.getSpaceSource(sourceId, serviceClock, new NullProgressMonitor())
					:  this.service.getSource(sourceId, serviceClock, new NullProgressMonitor());
			if ( sourceInfo.getConfigurationException() != null) {
				// Stats info 
				messageReporter.reportMetadata("RMS_SOURCE_ISSUES", sourceInfo.getTitle(), AggregationType.TEXT_NONE, new TextValue(sourceInfo.getConfigurationException().getConfigurationStatus()));
				messageReporter.reportMessage(true, "RMSE0005W_RESOURCE_MONITORING_SERVICE_SOURCE_ERROR", sourceInfo.getTitle(), sourceInfo.getConfigurationException().getConfigurationStatus());
			} else {
				return true;
			}		
		} catch ( IOException e) {
			String message = e.getMessage();
			if (message!=null && message.contains(" 404 ")) {
				// Takes the text that starts five characters after the start of the " 404 " marker
				// plus ten more, and records it as the issue value.
				String rmsId = message.substring(message.indexOf(" 404 ")+5 +10);
				messageReporter.reportMetadata("RMS_SOURCE_ISSUES", sourceTitle != null ? sourceTitle : sourceId, AggregationType.TEXT_NONE, new TextValue(rmsId)); 
				messageReporter.reportMessage(true, "RMSE0004W_RESOURCE_MONITORING_SERVICE_SOURCE_NOT_FOUND", sourceTitle != null ? sourceTitle : sourceId);

			} else {
				UnsupportedOperationException ex = new UnsupportedOperationException(sourceTitle != null ? sourceTitle : sourceId, e);
				messageReporter.reportMessage(true, "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", ex );
			}
		}
		return false; // Report a failure in issue is not null or in case of exception.
	}

	/**
	 * Must run before gatherObservations, which uses store, resourceDictionary, dcTerm, dcFolder
	 * and selectedObservables. RESOURCE_TYPE is the parent dictionary of RESOURCE, and the
	 * collector term sits under the ResourceMonitoring root folder.
	 */
	private void populateStatsModel(RMSourceInfo sourceInfo, long clockSkew) throws PersistenceException {

		locationName     			= RMSUtil.getSourceLocation(sourceInfo);

		dataCollectorId				= sourceInfo.getDataCollectorId();
		RMDataCollectorInfo info	= dataCollectorsMap.get(dataCollectorId);
		// An unknown collector id leaves the title null, and that null is still used as the
		// collector term name.
		dataCollectorTitle			= info != null ? info.getTitle() : null;
		if ( remoteWorkbenchURL != null ) {
			RMPostDataUtil.sendMetaData(remoteWorkbenchURL+"/metadata/"+dataCollectorId, locationName, dataCollectorTitle, "temp");
			store		= new PostRMStatsStore(remoteWorkbenchURL+"/data/"+dataCollectorId, locationName);
		} else {
			Map<String,String>	tags 			= new HashMap<String,String>();
			tags.put("shortname", locationName) ;
			String     sourceAgent			= RMSUtil.getSourceAgent(sourceInfo);
			tags.put("description",	 sourceAgent) ;
			// The local writer receives clockSkew, so the service clock can be reconciled with
			// local time.
			store     	= sessionData.createWriter(
					locationName, "rm", 
					tags, clockSkew, false
					);
		}

		IDictionaryHandle resourceTypeDictionary;

		resourceTypeDictionary 	= store.addDictionary("RESOURCE_TYPE",  null); 
		resourceDictionary 		= store.addDictionary("RESOURCE",  resourceTypeDictionary);

		counterTree				= new HashMap<String,ICounterTreeHandle>();

		ICounterFolderHandle root= store.addCounterFolder("ResourceMonitoring", null);
		dcTerm   				= store.addTerm(dataCollectorTitle, resourceTypeDictionary, null);
		dcFolder 				= store.addCounterFolder( dcTerm,  root);

		RMSObservableBuilder		builder 		= new RMSObservableBuilder(sourceInfo, dataCollectorTitle);
		selectedObservables	= builder.buildSelectedObservablesMap();

		// Pushes the initial structure for a posting store; for the local writer this does
		// nothing.
		flush();


	}


	/**
	 * Asks for a set no older than maxAgeMillis minus 50 ms, or null when the interval is 50 ms or
	 * less. The return value is the next sleep time.
	 */
	private long gatherObservations(long maxAgeMillis, long clockSkew) throws IOException {
		RMObservationSet set = inSpace 
				? service.getASpaceObservationSet(sourceId, maxAgeMillis > 50L ? maxAgeMillis - 50L : null, 
						null, new NullProgressMonitor())
						: service.getAnObservationSet(sourceId, maxAgeMillis > 50L ? maxAgeMillis - 50L : null, 
								null, new NullProgressMonitor());

								if (lastObservationSetTimestamp < set.getTimestamp()) {
									// Interesting there are data.
									lastObservationSetTimestamp = set.getTimestamp();
									long timestamp = lastObservationSetTimestamp + remoteWorkbenchTimeSkew ;

									// A set without a data map updates lastObservationSetTimestamp
									// but writes and flushes nothing.
									Set<String> dataIds = set.getDatas() != null  ? set.getDatas().keySet() : null;
									if (dataIds!= null) {
										for ( String dataId : dataIds) {
											RMSObservableInfo obsInfo = selectedObservables.get(dataId);
											if (obsInfo != null) {
												Object objectValue = set.getDatas().get(dataId);
												if (objectValue instanceof Double) {
													Double doubleValue = (Double) objectValue;
													// Add an observation
													ICounterHandle counter = (ICounterHandle) counterTree.get(dataId);
													if (counter == null) {
														ITermHandle resourceTerm   	= store.addTerm(obsInfo.getVisibleDescription(), resourceDictionary, dcTerm);
														counter 					= store.addCounter(resourceTerm, AggregationType.VALUE_RANGE, dcFolder);
														counterTree.put(dataId, counter);
													}
													// Truncated to long and clamped at zero: 3.9 is
													// stored as 3, and -2.5 as 0.
													Value value = new PositiveLongValue(Math.max(0L, doubleValue.longValue()));
													store.addObservation(timestamp, value, counter);	
												} else if (objectValue instanceof Map<?,?>) {
													Map<String,Object>  values = (Map<String,Object> ) objectValue;
													for ( Map.Entry<String,Object> entry : values.entrySet()) {
														String key = entry.getKey();
														// Concatenated without a separator to build the
														// counter key for this sub-value.
														String id = dataId+key;
														objectValue = entry.getValue();
														// Entries that are not Double are skipped, as are
														// top-level values of any other type.
														if (objectValue instanceof Double) {
															Double doubleValue = (Double) objectValue;
															// Add an observation
															ICounterHandle counter = (ICounterHandle) counterTree.get(id);
															if (counter == null) {
																ITermHandle resourceTerm   	= store.addTerm(obsInfo.getVisibleDescription()+" "+key, resourceDictionary, dcTerm);
																counter 					= store.addCounter(resourceTerm, AggregationType.VALUE_RANGE, dcFolder);
																counterTree.put(id, counter);
															}
															Value value = new PositiveLongValue(Math.max(0L, doubleValue.longValue()));
															store.addObservation(timestamp, value, counter);
														}		
													}
												}
											}
										}
										flush();
									}

									// Use the max age as is -> real time between calls...
									return maxAgeMillis;
								} else {
									// A stale set stretches the next sleep by its age in service
									// time. Example: maxAge 5000, local time 100000, skew 500, set
									// timestamp 99500 gives 5000 + 1000 = 6000 ms.
									return maxAgeMillis + System.currentTimeMillis() + clockSkew - set.getTimestamp() ;
								}
	}

	/**
	 * Flush failures are reported rather than thrown, so they never stop the polling loop.
	 */
	private void flush() {
		if (store instanceof IFlushableWritableRawStatsStore)
			try {
				((IFlushableWritableRawStatsStore) store).flush();
			} catch (PersistenceException e) { 
				messageReporter.reportMessage(false, null, e );
			}
	}


}
