package com.hcl.test.qs.internal.rms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implements the Resource Monitoring Services.
 */
public class ResourceMonitoringServicesV95 implements IResourceMonitoringServices {

	/** The service marker for retrieving all data collectors. */
	private static final String ALL_DATA_COLLECTORS = "rm/data-collectors"; //$NON-NLS-1$

	/** The service marker for retrieving all sources. */
	private static final String ALL_SOURCES = "rm/sources"; //$NON-NLS-1$

	/** The service marker for retrieving observations of a given source. */
	private static final String OBSERVATIONS_OF = "rm/source-observations/"; //$NON-NLS-1$

	/** The RMS instance to use. */
	private final RMSInstance rmsInstance;

	/**
	 * Constructor with non-null parameters.
	 * 
	 * @param rmsInstance the not null {@linkplain RMSInstance} to use.
	 */
	public ResourceMonitoringServicesV95(RMSInstance rmsInstance) {
		// No null check is made here. A null instance fails only when the first request is
		// created.
		this.rmsInstance = rmsInstance;
	}

	/**
	 * The callback reports the single unit of work of this sub-monitor. A status mismatch surfaces
	 * through expectStatusCode's IOException, which propagates to the caller.
	 */
	private static void checkResponse(IServerResponse response, int expectedCode, String task, IProgressMonitor pm)
			throws IOException {
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		response.expectStatusCode(expectedCode, task, () -> monitor.worked(1));
	}

	private IServerResponse createGetConnection(String uri) throws IOException {
		// The range is the default locale's tag in lower case, for example "en-US" becomes
		// "en-us".
		return rmsInstance.createRequest(uri)
				.method("GET") //$NON-NLS-1$
				.accept("application/json") //$NON-NLS-1$
				.acceptLanguage(new Locale.LanguageRange(Locale.getDefault().toLanguageTag()).getRange()).send();
	}

	/**
	 * Unknown JSON properties are ignored, so fields the server sends beyond the model classes do
	 * not fail deserialization.
	 */
	private static ObjectMapper createObjectMapper() {
		final ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		return om;
	}

	/**
	 * Obtains the list of all Data Collectors available in the RMS.
	 * 
	 * @param monitor the progress monitor.
	 * @return a non-null instance of a List of {@linkplain RMDataCollectorInfo}
	 * @throws IOException if an I/O exception occurred during the communication with the RMS.
	 */
	@Override
	public List<RMDataCollectorInfo> getAllDataCollectors(IProgressMonitor monitor) throws IOException {
		// All of the one unit goes to the status check. Parsing the body is not tracked by the
		// monitor.
		final SubMonitor pm = SubMonitor.convert(monitor, 1);
		final IServerResponse conn = createGetConnection(ALL_DATA_COLLECTORS);
		checkResponse(conn, HttpURLConnection.HTTP_OK, Messages.RMS_ALL_DC_TASK_MSG, pm.split(1));

		final ObjectMapper om = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			// readValues iterates the elements of a top-level JSON array, so an empty array yields
			// an empty list.
			final MappingIterator<RMDataCollectorInfo> it = om.readerFor(RMDataCollectorInfo.class).readValues(is);
			return it.readAll();
		}
	}

	/**
	 * Obtains the list of all resources available in the RMS.
	 * 
	 * @param monitor the progress monitor.
	 * @return a non-null instance of a List of {@linkplain RMSourceInfo}
	 * @throws IOException if an I/O exception occurred during the communication with the RMS.
	 */
	@Override
	public List<RMSourceInfo> getAllSources(IProgressMonitor monitor) throws IOException {
		final SubMonitor pm = SubMonitor.convert(monitor, 1);
		final IServerResponse conn = createGetConnection(ALL_SOURCES);
		// The service answers 404 when it finds no source.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return Collections.emptyList();
		}
		checkResponse(conn, HttpURLConnection.HTTP_OK, Messages.RMS_ALL_SOURCES_TASK_MSG, pm.split(1));

		final ObjectMapper om = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			final MappingIterator<RMSourceInfo> it = om.readerFor(RMSourceInfo.class).readValues(is);
			return it.readAll();
		}
	}

	/**
	 * Obtains all the information regarding the resource with the given ID.
	 * 
	 * @param sourceId      the unique ID of the resource.
	 * @param serviceClock  if not <code>null</code>, this array parameter will contain the timestamp in milliseconds of
	 *                      the server clock at the moment the service request was processed.
	 * @param monitor       the progress monitor.
	 * @return the first {@linkplain RMSourceInfo} returned by the RMS, or <code>null</code> if it has no such source
	 * @throws IOException if an I/O exception occurred during the communication with the RMS.
	 */
	@Override
	public RMSourceInfo getSource(String sourceId, Long[] serviceClock, IProgressMonitor monitor)
			throws IOException {

		final SubMonitor pm = SubMonitor.convert(monitor, 1);
		// Encoding keeps characters such as '&' or spaces from splitting the query, for example "a
		// b&c" becomes "a+b%26c".
		final String query = ALL_SOURCES + "?sourceId=" + URLEncoder.encode(sourceId, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		final IServerResponse conn = createGetConnection(query);
		// The service answers 404 when it finds no source.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return null;
		}
		checkResponse(conn, HttpURLConnection.HTTP_OK, Messages.RMS_SOURCE_TASK_MSG, pm.split(1));
		// This runs only after the status check passed, so a rejected request leaves the caller's
		// array untouched.
		fillInServiceClock(conn, serviceClock);

		final ObjectMapper om = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			final MappingIterator<RMSourceInfo> it = om.readerFor(RMSourceInfo.class).readValues(is);
			final List<RMSourceInfo> rc = it.readAll();
			// An empty array makes get(0) throw IndexOutOfBoundsException. Any entries after the
			// first are dropped.
			return rc.get(0);
		}
	}

	/**
	 * Obtains the list of resources available in the RMS which belong to the
	 * specified data collector.
	 * 
	 * @param dataCollectorId the unique ID of a valid data collector.
	 * @param monitor         the progress monitor.
	 * @return a non-null instance of a List of {@linkplain RMSourceInfo}
	 * @throws IOException if an I/O exception occurred during the communication
	 *                     with the RMS.
	 */
	@Override
	public List<RMSourceInfo> getSourcesFor(String dataCollectorId, IProgressMonitor monitor) throws IOException {
		final SubMonitor pm = SubMonitor.convert(monitor, 1);
		final String query = ALL_SOURCES + "?dataCollectorId=" + URLEncoder.encode(dataCollectorId, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		final IServerResponse conn = createGetConnection(query);
		// The service answers 404 when it finds no source.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return Collections.emptyList();
		}
		checkResponse(conn, HttpURLConnection.HTTP_OK, Messages.RMS_SOURCES_OF_DC_TASK_MSG, pm.split(1));

		final ObjectMapper om = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			final MappingIterator<RMSourceInfo> it = om.readerFor(RMSourceInfo.class).readValues(is);
			return it.readAll();
		}
	}

	/**
	 * Obtains one observation set for the specified source.
	 * 
	 * @param sourceId      the unique ID of a resource.
	 * @param maxAgeMillis  if non-null, it is passed to the RMS as the
	 *                      <code>maxAgeMillis</code> query parameter.
	 * @param serviceClock  if not <code>null</code>, this array parameter will
	 *                      contain the timestamp in milliseconds of the server
	 *                      clock at the moment the service request was processed.
	 * @param monitor       the progress monitor.
	 * @return the {@linkplain RMObservationSet} read from the RMS response
	 * @throws IOException if an I/O exception occurred during the communication
	 *                     with the RMS.
	 */
	@Override
	public RMObservationSet getAnObservationSet(String sourceId, Long maxAgeMillis, Long[] serviceClock,
			IProgressMonitor monitor) throws IOException {
		final SubMonitor pm = SubMonitor.convert(monitor, 1);
		// With sourceId "x" and maxAgeMillis 5000 the URI is
		// "rm/source-observations/x?maxAgeMillis=5000". A null maxAgeMillis adds no query.
		final StringBuilder sb = new StringBuilder().append(OBSERVATIONS_OF).append(URLEncoder.encode(sourceId, "UTF-8")) //$NON-NLS-1$
				.append(maxAgeMillis != null ? "?maxAgeMillis=" + maxAgeMillis : ""); //$NON-NLS-1$ //$NON-NLS-2$
		final IServerResponse conn = createGetConnection(sb.toString());
		checkResponse(conn, HttpURLConnection.HTTP_OK, Messages.RMS_OBSERVATIONS_OF_SOURCE_TASK_MSG, pm.split(1));
		fillInServiceClock(conn, serviceClock);

		final ObjectMapper om = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			// This expects a single JSON object, not an array.
			return om.readerFor(RMObservationSet.class).readValue(is);
		}
	}

	/**
	 * Extract the "X-RMS-Service-Clock" from the given connection's HTTP headers,
	 * if available and fills in the given array's first position with it. It fills
	 * in the array's first position with a <code>null</code> if there were no
	 * header with the given name or if its value could not be parsed.
	 * 
	 * @param conn         the {@linkplain IServerResponse} with the HTTP headers.
	 * @param serviceClock the array used to return the value obtained. This array
	 *                     is not modified if it is <code>null</code> or if it has
	 *                     not enough space for a value.
	 */
	private static void fillInServiceClock(IServerResponse conn, Long[] serviceClock) {
		// Get service clock if any
		if (serviceClock != null && serviceClock.length > 0) {
			final String serviceClockString = conn.getHeaderField("X-RMS-Service-Clock"); //$NON-NLS-1$
			if (serviceClockString != null) {
				try {
					// Values up to 2^64-1 are accepted, and those above Long.MAX_VALUE come back
					// negative. For example "18446744073709551615" gives -1. A leading '-' is
					// rejected.
					serviceClock[0] = Long.parseUnsignedLong(serviceClockString);
				} catch (NumberFormatException e) {
					// Writing null keeps a value from an earlier call from being mistaken for this
					// one.
					serviceClock[0] = null;
				}
			} else {
				serviceClock[0] = null;
			}
		}
	}

	/**
	 * Obtains the resource monitoring home page of the Resource Monitoring Service.
	 * 
	 * @return the URL of the home page. Returns <code>null</code> if it can't be
	 *         built.
	 */
	@Override
	public URL getRMSHomePage() {
		try {
			return new URL(rmsInstance.getUrl(), "/rm"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
