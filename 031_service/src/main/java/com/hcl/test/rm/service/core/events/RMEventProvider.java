package com.hcl.test.rm.service.core.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.service.core.storage.IRMFileStorageConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Event provider.
 */
@Component
public class RMEventProvider {

	private static Log log = LogFactory.getLog(RMEventProvider.class);
	
	// The threshold used to discard old events
	private static final int OLDNESS_THRESHOLD_MILLISECONDS = 5 * 60 * 1000;
	// How long the polling request has to block before the empty result
	private static final int POLLING_TIMEOUT_MILLISECONDS = 30 * 1000;
	// The time to wait before declaring the event flow stable
	private static final int EVENTS_AGGREGATOR_INACTIVITY_MILLISECONDS = 125;
	// The number of times a pending timer task must be canceled before waiting requests are notified immediately
	private static final int BLOWOFF_VALVE_THRESHOLD = 10;
	// The event history file name
	private static final String HISTORY_FILE_NAME = "history.txt";
	// Write data to history?
	private boolean writeToHistory = Boolean.getBoolean(RMEventProvider.class.getName()+".writeToHistory");
	
    @Autowired
    private IRMFileStorageConfiguration fileStorageConfiguration;
	
    // The eventInfos related to a tenant (or to no tenant). Each eventInfos array is kept sorted by eventInfo timestamp.
	private Map<String, List<RMEventInfo>> eventInfosMap = new HashMap<String, List<RMEventInfo>>();
	
	// This timerMap is used to store active timers
	private Map<String, Timer> timerMap = new HashMap<String, Timer>();
	
	// This timerTaskMap is used to let different events to cancel last timerTask
	private Map<String, TimerTask> timerTaskMap = new HashMap<String, TimerTask>();
	
	// This counts the number of times a pending timer task is canceled for each tenantId;
	// if the count reaches a given constant, then no new timer task is scheduled and
	// waiting requests are notified straight away, to avoid (temporary) starvation.
	private Map<String, Integer> timerCancelCounts = new HashMap<String, Integer>();
	
	/**
	 * Read when each instance is created. While it is false, eventInfosMaximum is null and
	 * updateEventInfosMaximum must not be called.
	 */
	private static boolean ComputeMaximumEvents = false;
	private Map<String, Integer> eventInfosMaximum = ComputeMaximumEvents ? new HashMap<String, Integer>() : null;

	/**
	 * A tenant's list is created on first use and is never removed or replaced, because that
	 * object is the tenant's lock and wait/notify monitor. A null tenantId is its own key.
	 */
	private List<RMEventInfo> getEventInfos(String tenantId) {
		synchronized (eventInfosMap) {
			List<RMEventInfo> eventInfos = eventInfosMap.get(tenantId);
			if (eventInfos == null) {
				eventInfos = new LinkedList<RMEventInfo>();
				eventInfosMap.put(tenantId, eventInfos);
			}
			return eventInfos;
		}
	}
	
	private void updateEventInfosMaximum(String tenantId, int size) {
		synchronized (eventInfosMaximum) {
			Integer maximum = eventInfosMaximum.get(tenantId);
			if (maximum == null || maximum < size) {
				maximum = size;
				log.trace("Maximum for eventInfos set to " + maximum);
				eventInfosMaximum.put(tenantId, maximum);
			}
		}
	}
	
	/**
	 * One daemon timer per tenant, so it never keeps the JVM alive. Tenant 42 gets the thread
	 * "event-timer#42".
	 */
	private Timer getTimer(String tenantId) {
		synchronized (timerMap) {
			Timer timer = timerMap.get(tenantId);
			if (timer == null) {
				timer = new Timer("event-timer"+(tenantId != null ? ("#"+tenantId) : ""), true);
				timerMap.put(tenantId, timer);
			}
			return timer;
		}
	}
	
	/**
	 * The task wakes gatherEvents waiters 125 ms after scheduling. Each new event cancels the
	 * pending task first, so pollers wake only after 125 ms with no new event.
	 */
	private void setTimerTask(String tenantId, Timer timer, final Collection<RMEventInfo> eventInfos) {
		// Create a new timerTask
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (eventInfos) {
					// Tell the timer expired
					eventInfos.notifyAll();
				}
			}
		};
		synchronized (timerTaskMap) {
			timerTaskMap.put(tenantId, timerTask);
		}
     	timer.schedule(timerTask, EVENTS_AGGREGATOR_INACTIVITY_MILLISECONDS);
	}
	
	/**
	 * Returns true when a new task should be scheduled and false when pollers must be woken now.
	 * cancel() returns false once a task has run, so only still-pending tasks count. The count
	 * resets only on reaching 10.
	 */
	private boolean cancelTimerTask(String tenantId) {
		synchronized (timerTaskMap) {
			Integer timerCancelCount = timerCancelCounts.get(tenantId);
			if (timerCancelCount == null) {
				timerCancelCount = 0;
			} 
			// Check if there is already an task
			TimerTask timerTask = timerTaskMap.get(tenantId);
			if (timerTask != null) {
				// Cancel it, as a new event has been queued
				if (timerTask.cancel()) {
					// Task was pending: increment the count
					timerCancelCount += 1;
					log.trace("New timerCancelCount: "+timerCancelCount);
				}
			} 
			// Check the count of concurrent events
			if (timerCancelCount >= BLOWOFF_VALVE_THRESHOLD) {
				// Reset it
				timerCancelCount = 0;
				timerCancelCounts.put(tenantId, timerCancelCount);
				// Signal to notify waiting requests immediately
				return false;
			} else {
				timerCancelCounts.put(tenantId, timerCancelCount);
				return true;				
			}
		}
	}

	/**
	 * Locking the tenant list keeps one tenant's lines from interleaving. Each event becomes one
	 * JSON line, ignorable values included. On I/O failure, such as a missing tenant directory,
	 * the error is logged and the event is still queued.
	 */
	private void appendEventToHistory(String tenantId, RMEventInfo eventInfo) {
		File storagePath = fileStorageConfiguration.getSourcesStoragePath().toFile();
		File history = null;
		if (tenantId != null) {
			history = new File(new File(storagePath, tenantId), HISTORY_FILE_NAME);
		} else {
			history = new File(storagePath, HISTORY_FILE_NAME);
		}
		synchronized (getEventInfos(tenantId)) {
			try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(history, true), StandardCharsets.UTF_8))) {
				ObjectMapper mapper = new ObjectMapper();
				bw.write(mapper.writeValueAsString(eventInfo));
				bw.newLine();
			} catch (IOException e) {
				log.error("Cannot append to history file", e);
			}
		}
	}
	
	/**
	 * This method is to be called in a synchronized block.
	 * @param eventInfos
	 */
	private void cleanUpOldest(Collection<RMEventInfo> eventInfos) {
		// Relies on ascending timestamp order and stops at the first recent entry. With now =
		// 1,000,000, entries below 700,000 are dropped.
		long oldnessThreshold = System.currentTimeMillis() - OLDNESS_THRESHOLD_MILLISECONDS;
		for (Iterator<RMEventInfo> it = eventInfos.iterator(); it.hasNext(); ) {
			RMEventInfo eventInfo = it.next();
			if (eventInfo.getTimestamp() < oldnessThreshold) {
				// Discard old items
				it.remove();
			} else {
				break;
			}
		}
	}
	
	void publishEvent(RMEvent event) {
		String tenantId = (event.getTenantInfo() != null ? event.getTenantInfo().getTenantId() : null);
		List<RMEventInfo> eventInfos = getEventInfos(tenantId);
		if (writeToHistory) {
			appendEventToHistory(tenantId, event.getEventInfo());
		}
		Timer timer = getTimer(tenantId);
		// Everything below holds the tenant lock. notifyAll requires it, and it keeps gatherEvents
		// from seeing a half-updated list.
		synchronized (eventInfos) {
			// Scans back from the tail, since new events are usually the newest. It stops at the
			// last older entry, so the new event goes before entries with an equal timestamp.
			int index = eventInfos.size() - 1;
			// Look for insert point
			while (index >= 0 && eventInfos.get(index).getTimestamp() >= event.getEventInfo().getTimestamp()) {
				--index;
			}
			// Look for a similar event before
			for (int i = index; i >= 0; --i) {
				// If an equal older event is found, remove it so that only the newest one is kept
				if (event.getEventInfo().equals(eventInfos.get(i))) {
					eventInfos.remove(i);
					--index;
					break;
				}
			}
			eventInfos.add(index+1, event.getEventInfo());
			// Update maximum
			if (ComputeMaximumEvents) {
				updateEventInfosMaximum(tenantId, eventInfos.size());
			}
			// Discard old items
			cleanUpOldest(eventInfos);
			// Avoid starvation, by processing this list only when it is stable
			if (cancelTimerTask(tenantId)) {
				// Create a new timer task 
				setTimerTask(tenantId, timer, eventInfos);
			} else {
				// To avoid starvation brute-force the result
				log.trace("Flooded: emptying");
				// Re-entrant, because this thread already holds the lock.
				synchronized (eventInfos) {
					// Tell the poll request there are results
					eventInfos.notifyAll();
				}						
			}
		}
	}
	
	/**
	 * Keeps strictly newer events only. With newestKnownEvent 1000, an event at 1000 is left out.
	 */
	private Collection<RMEventInfo> filterEvents(Collection<RMEventInfo> copy, long newestKnownEvent) {
		Collection<RMEventInfo> filtered = new ArrayList<RMEventInfo>();
		for (RMEventInfo eventInfo : copy) {
			if (eventInfo.getTimestamp() > newestKnownEvent) {
				filtered.add(eventInfo);
			}
		}
		return filtered;
	}
    
    /**
     * Long poll. When nothing newer than newestKnownEvent is held, waits up to 30 s, releasing the
     * lock. Returns null if there is still nothing newer after a wake-up, timeout or interrupt;
     * the interrupt status is kept. Passing 0 returns every retained event.
     */
    public Collection<RMEventInfo> gatherEvents(String tenantId, long newestKnownEvent) {
    	List<RMEventInfo> eventInfos = getEventInfos(tenantId);
    	Collection<RMEventInfo> copy = null;
    	synchronized (eventInfos) {
    		// Checking the last entry is enough because the list is sorted by timestamp.
    		if (eventInfos.isEmpty() || (eventInfos.get(eventInfos.size()-1).getTimestamp() <= newestKnownEvent)) {
        		try {
    				eventInfos.wait(POLLING_TIMEOUT_MILLISECONDS);
                } catch (InterruptedException e) {
                	// Keep the interrupt status for the caller
                	Thread.currentThread().interrupt();
                }
        	}
    		if (!eventInfos.isEmpty() && (eventInfos.get(eventInfos.size()-1).getTimestamp() > newestKnownEvent)) {
        		// Copying lets the filtering run after the lock is released.
        		copy = new ArrayList<RMEventInfo>(eventInfos);
        	}
    	}
    	return copy != null ? filterEvents(copy, newestKnownEvent) : null;
    }
	
}
