/*
 * Exercises RMSourceFactory with SampleParameters. Persisting parameters masks the password, yet
 * restoring them gives it back. A thread-constrained collector's source is built and called on its
 * own named thread, and that thread ends once the source is no longer referenced. Errors thrown by
 * the source reach the caller unchanged, and parameters without a data collector are refused.
 * parameters() builds source "s1" on the service agent with HTTP credentials.
 */
package com.hcl.test.rm.extension.source.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hcl.test.rm.extension.sample.SampleParameters;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.model.exception.RMException;

import java.util.Map;

import org.junit.Test;

public class RMSourceFactoryTest {

	/**
	 * password may be null where a test does not need one.
	 */
	private static SampleParameters parameters(String hostname, String password) {
		RMHttpParameters http = new RMHttpParameters();
		http.setHostname(hostname);
		http.setPort(8080);
		http.setCredentials(true);
		http.setUsername("admin");
		http.setPassword(password);
		SampleParameters parameters = new SampleParameters();
		parameters.setSourceId("s1");
		parameters.setAgentId(RMSourceParameters.SERVICE_ID);
		parameters.setHttpParameters(http);
		return parameters;
	}

	@Test
	public void passwordIsMaskedInThePersistedParametersAndRestoredFromThem() {
		IRMSource source = RMSourceFactory.createSource(SampleParameters.class, parameters("localhost", "s3cret"));
		RMAnonymisedSourceParameters persisted = RMSourceFactory.getAnonymisedParametersToBePersisted(source.getSourceInfo());

		assertEquals("Sample", persisted.getDataCollectorId());
		Map<?, ?> http = (Map<?, ?>) persisted.get("httpParameters");
		assertEquals("admin", http.get("username"));
		// The persisted password is a map whose S_FILTER entry holds a masked value that must not
		// contain the plain text.
		String masked = (String) ((Map<?, ?>) http.get("password")).get(RMSourceFactory.S_FILTER);
		assertFalse(masked.contains("s3cret"));
		// the copy shown to users has no password at all
		assertFalse(((Map<?, ?>) RMAnonymisedSourceParameters.filterOut(persisted).get("httpParameters")).containsKey("password"));
		// the persisted form gives the concrete parameters back, password included
		SampleParameters restored = (SampleParameters) RMSourceFactory.ensureConcrete(SampleParameters.class, persisted);
		assertEquals("s3cret", restored.getHttpParameters().getPassword());
		assertEquals("s1", restored.getSourceId());
	}

	@Test
	public void threadConstrainedSourceIsBuiltAndCalledOnItsOwnThread() {
		IRMSource source = RMSourceFactory.createSource(SampleParameters.class, parameters("localhost", null));

		assertTrue(source instanceof RMThreadConstrainedSource);
		// SampleSource titles itself with its creating thread's name, here
		// "Sample-constrained-thread-" followed by source id s1.
		assertEquals("Sample-constrained-thread-s1", source.getSourceInfo().getTitle());
		for (int i = 0; i < 2; i++) {
			// 1 on two successive calls shows that each call runs on the thread that built the
			// source.
			assertEquals(1d, source.getNewObservationSet().getDatas().get("sameThread"));
		}
	}

	@Test
	public void threadOfAThreadConstrainedSourceEndsOnceTheSourceIsNoLongerUsed() throws InterruptedException {
		SampleParameters parameters = parameters("localhost", null);
		// A distinct id gives the thread a unique name to find among all live threads.
		parameters.setSourceId("unused");
		IRMSource source = RMSourceFactory.createSource(SampleParameters.class, parameters);
		source.getSourceInfo();
		source.getNewObservationSet();
		// get() fails the test if no thread has that name.
		Thread thread = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("Sample-constrained-thread-unused")).findFirst().get();
		// Drops the last reference, then runs GC and finalization up to 50 times, joining 100 ms
		// each (about 5 s).
		source = null;
		for (int i = 0; i < 50 && thread.isAlive(); i++) {
			System.gc();
			System.runFinalization();
			thread.join(100);
		}
		assertFalse(thread.isAlive());
	}

	@Test
	public void sourceErrorsReachTheCallerUnwrapped() {
		// Hostname "unreachable" makes SampleSource throw a CONNECT_FAILURE.
		IRMSource source = RMSourceFactory.createSource(SampleParameters.class, parameters("unreachable", null));
		// as the program does, the source info is taken first: it waits for the source to be built
		source.getSourceInfo();
		try {
			source.getNewObservationSet();
			fail();
		} catch (RMException e) {
			assertEquals(SourceRootCause.CONNECT_FAILURE, e.getRootCause());
			// The expected message is the text for CONNECT_FAILURE followed by the cause's
			// message, "no route".
			assertEquals("Cannot connect to the target host: no route", e.getMessage());
		}
	}

	@Test
	public void parametersWithoutDataCollectorAreRefused() {
		try {
			// The base parameters class names no data collector; the refusal is expected as an
			// IllegalArgumentException that wraps nothing.
			RMSourceFactory.createSource(RMSourceParameters.class, new RMSourceParameters());
			fail();
		} catch (IllegalArgumentException e) {
			assertNull(e.getCause());
		}
	}
}
