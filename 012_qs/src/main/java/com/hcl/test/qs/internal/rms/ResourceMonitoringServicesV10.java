/*
 * Client for a resource-monitoring REST service scoped to one project. Each query builds a
 * project-relative path, sends a GET asking for JSON in the default locale's language, and passes
 * status 200 to the response check, which advances the progress monitor by one unit. Jackson then
 * maps the body into model objects. Source and observation queries also copy the
 * X-RMS-Service-Clock response header into a caller's one-slot array. Tag queries fall back to the
 * interface defaults when the server version is exactly 10.0.0, which the constructor decides
 * once.
 */
package com.hcl.test.qs.internal.rms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ResourceMonitoringServicesV10 implements IResourceMonitoringServices {

	/**
	 * Builds every request and supplies the base URL that getRMSHomePage resolves against.
	 */
	private final RMSInstance rmsInstance;

	private final String projectId;

	/**
	 * Set only by the constructor; false just for server version 10.0.0, and read by both tag
	 * methods to choose between a request and the interface default.
	 */
	private boolean supportsTags;

	public ResourceMonitoringServicesV10(RMSInstance rmsInstance, String projectId, String rmsVersion) {
		// Rejected up front because every request path and the home page URL embed the encoded
		// project id.
		if (projectId == null) {
			throw new IllegalArgumentException("projectId not set in pref or not found in cmdline");
		}
		this.rmsInstance = rmsInstance;
		this.projectId = projectId;
		// rmsVersion must be non-null, and the match is exact: "10.0.0" disables tags, while
		// "10.0.1" or "10.0" enable them.
		this.supportsTags = !rmsVersion.equals("10.0.0");
	}

	private static void checkResponse(IServerResponse response, int expectedCode, String task, IProgressMonitor pm)
			throws IOException {
		// The monitor gets one unit of work, and the callback handed to expectStatusCode is what
		// marks that unit done.
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		response.expectStatusCode(expectedCode, task, () -> monitor.worked(1));
	}

	private String getDataCollectorsPath() throws UnsupportedEncodingException {
		// The project id is URL-encoded so it stays one path segment, e.g. "my proj" gives
		// rest/projects/my+proj/rm/data-collectors/.
		return "rest/projects/" + URLEncoder.encode(projectId, "UTF-8") + "/rm/data-collectors/";
	}

	private String getTagsPath() throws UnsupportedEncodingException {
		return "rest/projects/" + URLEncoder.encode(projectId, "UTF-8") + "/rm/tags/";
	}

	private String getSourcesPath() throws UnsupportedEncodingException {
		return "rest/projects/" + URLEncoder.encode(projectId, "UTF-8") + "/rm/sources/";
	}

	private String getSourcePath(String sourceId) throws UnsupportedEncodingException {
		// Relies on the trailing slash of getSourcesPath, e.g. source "a/b" gives
		// .../rm/sources/a%2Fb/; observation requests then append "observations/".
		return getSourcesPath() + URLEncoder.encode(sourceId, "UTF-8") + "/";
	}

	private IServerResponse createGetConnection(String uri) throws IOException {
		// Accept-Language is the default locale's tag as a language range, e.g. en-US is sent as
		// en-us.
		return rmsInstance.createRequest(uri).method("GET").accept("application/json") //$NON-NLS-2$
				.acceptLanguage(new Locale.LanguageRange(Locale.getDefault().toLanguageTag()).getRange()).send();
	}

	private static ObjectMapper createObjectMapper() {
		final ObjectMapper objectMapper = new ObjectMapper();
		// Unknown properties are ignored, so a response carrying fields the model classes lack
		// still maps instead of failing.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return objectMapper;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getAllDataCollectors(org.
	 * eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public List<RMDataCollectorInfo> getAllDataCollectors(IProgressMonitor pm) throws IOException {
		// The whole single unit is split off for checkResponse, so progress completes with the
		// status check, before the body is read.
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final IServerResponse conn = createGetConnection(getDataCollectorsPath());
		checkResponse(conn, 200, Messages.RMS_ALL_DC_TASK_MSG, monitor.split(1));
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			// readValues iterates the elements of a root JSON array, and readAll collects them
			// into a list; try-with-resources closes the stream even if mapping throws.
			return objectMapper.readerFor(RMDataCollectorInfo.class).<RMDataCollectorInfo>readValues(is).readAll();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getAllSources(org.eclipse
	 * .core.runtime.IProgressMonitor)
	 */
	@Override
	public List<RMSourceInfo> getAllSources(IProgressMonitor pm) throws IOException {
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final IServerResponse conn = createGetConnection(getSourcesPath());
		checkResponse(conn, 200, Messages.RMS_ALL_SOURCES_TASK_MSG, monitor.split(1));
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			return objectMapper.readerFor(RMSourceInfo.class).<RMSourceInfo>readValues(is).readAll();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getSource(java.lang.
	 * String, java.lang.Long[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public RMSourceInfo getSource(String sourceId, Long[] serviceClock, IProgressMonitor pm) throws IOException {
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final IServerResponse conn = createGetConnection(getSourcePath(sourceId));
		checkResponse(conn, 200, Messages.RMS_SOURCE_TASK_MSG, monitor.split(1));
		// The header is copied after the status check and before the body is parsed, so the
		// caller's slot is set even if parsing then throws.
		fillInServiceClock(conn, serviceClock);
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			return objectMapper.readerFor(RMSourceInfo.class).<RMSourceInfo>readValue(is);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getSourcesFor(java.lang.
	 * String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public List<RMSourceInfo> getSourcesFor(String dataCollectorId, IProgressMonitor pm) throws IOException {
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final IServerResponse conn;
		// The data collector id is encoded as a query value, e.g. "dc 1" gives
		// ?dataCollectorId=dc+1.
		conn = createGetConnection(
				getSourcesPath() + "?dataCollectorId=" + URLEncoder.encode(dataCollectorId, "UTF-8"));
		checkResponse(conn, 200, Messages.RMS_SOURCES_OF_DC_TASK_MSG, monitor.split(1));
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			return objectMapper.readerFor(RMSourceInfo.class).<RMSourceInfo>readValues(is).readAll();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getAnObservationSet(java.
	 * lang.String, java.lang.Long, java.lang.Long[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public RMObservationSet getAnObservationSet(String sourceId, Long maxAgeMillis, Long[] serviceClock,
			IProgressMonitor pm) throws IOException {
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		// The age limit is appended only when non-null, e.g. 5000 gives
		// .../observations/?maxAgeMillis=5000; with null the query string is omitted.
		final IServerResponse conn = createGetConnection(getSourcePath(sourceId) + "observations/"
				+ (maxAgeMillis != null ? "?maxAgeMillis=" + maxAgeMillis : ""));
		checkResponse(conn, 200, Messages.RMS_OBSERVATIONS_OF_SOURCE_TASK_MSG, monitor.split(1));
		fillInServiceClock(conn, serviceClock);
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			return objectMapper.readerFor(RMObservationSet.class).<RMObservationSet>readValue(is);
		}
	}

	/**
	 * Out-parameter helper: writes only slot 0, and leaves a null or empty array untouched. A
	 * missing or unparsable header stores null. The header is read as an unsigned 64-bit value, so
	 * "18446744073709551615" is stored as -1.
	 */
	private static void fillInServiceClock(IServerResponse conn, Long[] serviceClock) {
		if (serviceClock != null && serviceClock.length > 0) {
			final String serviceClockString = conn.getHeaderField("X-RMS-Service-Clock");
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getRMSHomePage()
	 */
	@Override
	public URL getRMSHomePage() {
		URL generatedUrl = null;
		try {
			generatedUrl = new URL(this.rmsInstance.getUrl(),
					"/#/project/" + URLEncoder.encode(projectId, "UTF-8") + "/configure/rm");
		} catch (MalformedURLException | UnsupportedEncodingException e) {
			// should never happen
		}
		return generatedUrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#supportsTags()
	 */
	@Override
	public boolean supportsTags() {
		return this.supportsTags;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hcl.test.qs.rms.IResourceMonitoringServices#getTagsInUse(org.eclipse.
	 * core.runtime.IProgressMonitor)
	 */
	@Override
	public List<String> getTagsInUse(IProgressMonitor pm) throws IOException {
		// With tags unsupported, the interface default answers and no request is sent.
		if (!this.supportsTags) {
			return IResourceMonitoringServices.super.getTagsInUse(pm);
		}
		
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final IServerResponse conn = createGetConnection(getTagsPath());
		checkResponse(conn, 200, Messages.RMS_TAGS_TASK_MSG, monitor.split(1));
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			// Each element of the JSON array is read as a plain string tag.
			return objectMapper.readerFor(String.class).<String>readValues(is).readAll();
		}
	}

	@Override
	public List<RMSourceInfo> getSourcesWithTags(List<String> tags, IProgressMonitor pm) throws IOException {
		if (!this.supportsTags) {
			return IResourceMonitoringServices.super.getSourcesWithTags(tags, pm);
		}
		final SubMonitor monitor = SubMonitor.convert(pm, 1);
		final StringBuilder sb = new StringBuilder(getSourcesPath());
		// The first tag is prefixed with "?" and later ones with "&", e.g. [a, "b c"] gives
		// .../sources/?tag=a&tag=b+c. An empty list sends the bare sources path.
		String sep = "?";
		for (String tag : tags) {
			sb.append(sep);
			sep = "&";
			sb.append("tag=");
			sb.append(URLEncoder.encode(tag, "UTF-8"));
		}
		final IServerResponse conn = createGetConnection(sb.toString());
		checkResponse(conn, 200, Messages.RMS_SOURCES_WITH_TAGS_TASK_MSG, monitor.split(1));
		final ObjectMapper objectMapper = createObjectMapper();
		try (InputStream is = conn.getInputStream()) {
			return objectMapper.readerFor(RMSourceInfo.class).<RMSourceInfo>readValues(is).readAll();
		}
	}
}
