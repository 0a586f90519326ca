/*
 * Wraps a source whose creation and every call must happen on one dedicated thread. The
 * constructor starts a daemon worker that creates the real source through the factory, wakes
 * threads waiting on the worker's monitor, then serves tasks from a call queue. Callers put a task
 * and block on the result queue, where the worker posts the task's return value or the exception
 * it threw.
 */
package com.hcl.test.rm.extension.source.tools;

import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.exception.RMException;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wrapper for IRMSource instances that require their instanciation and execution to be thread constraint.
 * 
 * In such case, it maintains all the calls for the IRMSource in a queue and execute them in sequence.
 *
 */
public class RMThreadConstrainedSource implements IRMSource {
	private Thread constrainedThread;
	protected BlockingQueue<Callable<Object>> callQueue = new LinkedBlockingQueue<>();
	protected BlockingQueue<Object> resultQueue = new LinkedBlockingQueue<>();
	
	protected IRMSource source;
	
	RMThreadConstrainedSource(Class<?> modelClass, RMSourceParameters parameters, RMDataCollector dataCollector) {
		// The worker captures only a weak reference to the wrapper and local copies of the queues,
		// so it does not keep the wrapper reachable and finalize can still run.
		WeakReference<RMThreadConstrainedSource> owner = new WeakReference<>(this);
		BlockingQueue<Callable<Object>> calls = callQueue;
		BlockingQueue<Object> results = resultQueue;
		constrainedThread = new Thread(() -> {
			RMThreadConstrainedSource self = owner.get();
			if (self != null) {
				self.createAndLoop(modelClass, parameters, dataCollector);
			}
			// Dropping the strong reference before the endless loop keeps the wrapper collectable.
			self = null;
			loop(calls, results);
		});
		// A daemon thread, so an idle worker does not keep the JVM from exiting.
		constrainedThread.setDaemon(true);
		constrainedThread.setName(dataCollector.dataCollectorId() + "-constrained-thread-" + parameters.getSourceId());
		constrainedThread.start();
	}
	
	private void createAndLoop(Class<?> modelClass, RMSourceParameters parameters, RMDataCollector dataCollector) {
		source = RMSourceFactory.createSource(modelClass, parameters, dataCollector);
		
		// Wakes callers blocked in getSourceInfo; notifying under the monitor they wait on means a
		// caller that saw a null source is always already waiting.
		synchronized (constrainedThread) {
			constrainedThread.notifyAll();
		}
	}

	private static void loop(BlockingQueue<Callable<Object>> callQueue, BlockingQueue<Object> resultQueue) {
		// Runs until the worker is interrupted, whether that is caught while blocked in take or
		// seen at this check.
		while (Thread.interrupted() == false) {
			try {
				Callable<?> task = callQueue.take();

				try {
					resultQueue.put(task.call());
				} catch (Exception e) {
					// A failing task posts its exception as a result, so the worker keeps running
					// and the caller rethrows it.
					resultQueue.put(e);
				}
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (constrainedThread != null) {
			if (constrainedThread.isAlive()) {
				// Interrupting the worker ends its loop once the wrapper is collected.
				constrainedThread.interrupt();
			}
		}
	}

	@Override
	public RMSourceInfo getSourceInfo() {
		synchronized (constrainedThread) {
			if (source == null) {
				try {
					constrainedThread.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e.getMessage());
				}
			}
			
			if (source != null) {
				return source.getSourceInfo();
			}
			
			return null;
		}
	}
	/**
	 * Unlike getSourceInfo this does not wait, so calls made before creation finishes fail at
	 * once.
	 */
	protected void checkReady() {
		synchronized(constrainedThread) {
			if(source == null) {
				throw new IllegalStateException("source is not yet created");
			}
		}
	}
	protected Object checkResult() throws InterruptedException {
		// Blocks until the worker posts the outcome of the queued task; RMException is rethrown as
		// is, any other Throwable wrapped.
		Object ret = resultQueue.take();
		
		if(ret instanceof RMException) {
			throw (RMException)ret;
		}
		else if(ret instanceof Throwable) {
			throw new RuntimeException((Throwable)ret);
		}
		else
		{
			return ret;
		}
		
	}
	@Override
	public RMObservationSet getNewObservationSet() throws RMException {
		checkReady();
		
		try {
			IRMSource target = source;
			callQueue.put(() -> target.getNewObservationSet());
			Object result = checkResult();
			return (RMObservationSet)result;
		} catch (InterruptedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

}
