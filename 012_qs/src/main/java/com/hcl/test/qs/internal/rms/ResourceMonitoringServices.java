/*
 * Queries an RMS server over HTTP GET for data collectors, sources and observation sets, and
 * decodes the JSON replies into model objects. Each public query builds a connection with
 * createGetConnection, then requires status 200 through checkResponse, which advances a one-unit
 * progress monitor and throws an IOException carrying the server's reply on any other code. Only
 * after that check does it read the body, using a mapper that ignores unknown JSON properties.
 * getSource and getAnObservationSet also copy the X-RMS-Service-Clock reply header into the
 * caller's one-element array.
 */
package com.hcl.test.qs.internal.rms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.qs.util.ServerUtil;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implementation of {@link IResourceMonitoringServices}.
 */
public class ResourceMonitoringServices implements IResourceMonitoringServices {
	/**
	 * These paths are relative to the RMS instance; the observations path gets a URL-encoded
	 * source id appended.
	 */
	private static final String ALL_DATA_COLLECTORS = "rm/data-collectors"; //$NON-NLS-1$
	private static final String ALL_SOURCES = "rm/sources"; //$NON-NLS-1$
	private static final String OBSERVATIONS_OF = "rm/source-observations/"; //$NON-NLS-1$
	private final RMSInstance rmsInstance;
	
	/**
	 * @param rmsInstance The RMS instance to query.
	 */
	public ResourceMonitoringServices(RMSInstance rmsInstance) {
		this.rmsInstance = rmsInstance;
	}
	
	/**
	 * The worked(1) callback runs as soon as the response code is read, before the code is
	 * compared, so the progress unit is consumed even when the request fails.
	 */
	private static void checkResponse(HttpURLConnection conn, int expectedCode, String task, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		ServerUtil.checkResponse(conn, expectedCode, task, () -> {
			monitor.worked(1);
		});
	}
	
	private HttpURLConnection createGetConnection(String uri) throws IOException {
		HttpURLConnection conn = rmsInstance.createConnection(uri);
		conn.setRequestMethod("GET"); //$NON-NLS-1$
		conn.setDoOutput(true);
		conn.addRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		// The default locale's tag is normalised by LanguageRange, for example "en-US" becomes
		// "en-us".
		conn.addRequestProperty("Accept-Language", new Locale.LanguageRange(Locale.getDefault().toLanguageTag()).getRange());
		return conn;
	}
	
	private static ObjectMapper createObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Fields the server sends that the model classes lack are skipped rather than failing the
		// read.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return objectMapper;
	}
	
	@Override
	public List<RMDataCollectorInfo> getAllDataCollectors(IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		HttpURLConnection conn = createGetConnection(ALL_DATA_COLLECTORS);
		checkResponse(conn, 200, Messages.RMS_ALL_DC_TASK_MSG, monitor.split(1));
		ObjectMapper objectMapper = createObjectMapper();
		// readValues iterates over the elements of a top-level JSON array, and readAll collects
		// them into a list.
		MappingIterator<RMDataCollectorInfo> iterator = objectMapper.readerFor(RMDataCollectorInfo.class).readValues(conn.getInputStream());
		return iterator.readAll();
	}

	@Override
	public List<RMSourceInfo> getAllSources(IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		HttpURLConnection conn = createGetConnection(ALL_SOURCES);
		checkResponse(conn, 200, Messages.RMS_ALL_SOURCES_TASK_MSG, monitor.split(1));
		ObjectMapper objectMapper = createObjectMapper();
		MappingIterator<RMSourceInfo> iterator = objectMapper.readerFor(RMSourceInfo.class).readValues(conn.getInputStream());
		return iterator.readAll();
	}
	
	@Override
	public RMSourceInfo getSource(String sourceId, Long[] serviceClock, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		HttpURLConnection conn = createGetConnection(ALL_SOURCES + "?sourceId=" + URLEncoder.encode(sourceId, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		checkResponse(conn, 200, Messages.RMS_SOURCE_TASK_MSG, monitor.split(1));
		fillInServiceClock(conn, serviceClock);
		ObjectMapper objectMapper = createObjectMapper();
		MappingIterator<RMSourceInfo> iterator = objectMapper.readerFor(RMSourceInfo.class).readValues(conn.getInputStream());
		// Only the first decoded source is returned; an empty reply array makes get(0) throw
		// IndexOutOfBoundsException.
		return iterator.readAll().get(0);
	}

	@Override
	public List<RMSourceInfo> getSourcesFor(String dataCollectorId, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		HttpURLConnection conn = createGetConnection(ALL_SOURCES + "?dataCollectorId=" + URLEncoder.encode(dataCollectorId, "UTF-8") ); //$NON-NLS-1$ //$NON-NLS-2$
		checkResponse(conn, 200, Messages.RMS_SOURCES_OF_DC_TASK_MSG, monitor.split(1));
		ObjectMapper objectMapper = createObjectMapper();
		MappingIterator<RMSourceInfo> iterator = objectMapper.readerFor(RMSourceInfo.class).readValues(conn.getInputStream());
		return iterator.readAll();
	}

	@Override
	public RMObservationSet getAnObservationSet(String sourceId, Long maxAgeMillis, Long[] serviceClock, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		// The source id goes in the path and the age limit in the query, for example "a b" with
		// 5000 gives "rm/source-observations/a+b?maxAgeMillis=5000"; a null maxAgeMillis omits the
		// query.
		HttpURLConnection conn = createGetConnection(OBSERVATIONS_OF + URLEncoder.encode(sourceId, "UTF-8") + (maxAgeMillis != null ? ("?maxAgeMillis=" + maxAgeMillis) : "")); //$NON-NLS-1$ //$NON-NLS-2$
		checkResponse(conn, 200, Messages.RMS_OBSERVATIONS_OF_SOURCE_TASK_MSG, monitor.split(1));
		fillInServiceClock(conn, serviceClock);
		ObjectMapper objectMapper = createObjectMapper();
		return objectMapper.readerFor(RMObservationSet.class).readValue(conn.getInputStream());
	}
	
	/**
	 * Writes into element 0 of the caller's array as an out-parameter: the header parsed as an
	 * unsigned long, or null when the header is absent or not a number. A null or empty array is
	 * left untouched. It runs only after checkResponse succeeded.
	 */
	private static void fillInServiceClock(HttpURLConnection conn, Long[] serviceClock) {
		if (serviceClock != null && serviceClock.length > 0) {
			String serviceClockString = conn.getHeaderField("X-RMS-Service-Clock"); //$NON-NLS-1$
			if (serviceClockString != null) {
				try {
					serviceClock[0] = Long.parseUnsignedLong(serviceClockString);
				} catch (NumberFormatException e) {
					serviceClock[0] = null;
				}
			} else {
				serviceClock[0] = null;
			}
		}
	}

	@Override
	public URL getRMSHomePage() {
		try {
			return new URL(rmsInstance.getUrl(), "/rm"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
