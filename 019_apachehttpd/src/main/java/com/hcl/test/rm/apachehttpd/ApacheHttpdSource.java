/*
 * Polls an Apache httpd mod_status page in its ?auto text form and turns each response into an
 * observation set of counters. A static regex with one named group per status key, together with
 * the ordered set of those group names, drives parsing. A static tree of observable data maps
 * display names either to those variable names or to delta expressions over them. The constructor
 * builds the source info, then runs one observation to learn the server version; later
 * observations come through getNewObservationSet. Each parse replaces the current variables map
 * and hands the prior one, when still valid, to the model tools so that delta values can be
 * computed.
 */
package com.hcl.test.rm.apachehttpd;

import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.http.tools.RestHttpClient;
import com.hcl.test.rm.model.RMModelBaseBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservableDataBuilder;
import com.hcl.test.rm.model.RMObservableRootBuilder;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.model.expressions.IRMExpression;
import com.hcl.test.rm.model.expressions.RMDeltaExpression;
import com.hcl.test.rm.model.expressions.RMDividingDeltasExpression;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApacheHttpdSource implements IRMSource {

	/**
	 * Key of the source property filled from the serverVersion substitution after the first
	 * successful observation; also listed in providedProperties.
	 */
	public static final String PROPERTY_SERVER_VERSION = "server-version";

	/**
	 * Maps each property key the source can provide to its description; handed to the source info
	 * builder in the constructor.
	 */
	private static Map<String, String> providedProperties = new Hashtable<>();
	static {

		providedProperties.put(PROPERTY_SERVER_VERSION, "Version (string) of the Apache httpd server, applicable to the source");
	}

	// named groups matching the lines of the mod_status ?auto output
	private static final String VARIABLES_COLLECTOR = "^ServerVersion:\\s(?<serverVersion>.*)$"
			+ "|^ServerUptimeSeconds:\\s(?<serverUptimeSeconds>.*)$"
			+ "|^ServerUptime:\\s(?<serverUptimeHumanReadable>.*)$"
			+ "|^Total Accesses:\\s(?<totalAccesses>\\d+)$"
			+ "|Total kBytes:\\s(?<totalKBytes>\\d+)$"
			+ "|CPUUser:\\s(?<totalCPUUserSeconds>.*)$"
			+ "|CPUSystem:\\s(?<totalCPUSystemSeconds>.*)$"
			+ "|CPUChildrenUser:\\s(?<totalCPUChildrenUserSeconds>.*)$"
			+ "|CPUChildrenSystem:\\s(?<totalCPUChildrenSystemSeconds>.*)$"
			+ "|CPULoad:\\s(?<CPULoad>.*)$"
			+ "|Uptime:\\s(?<uptime>\\d+)$"
			+ "|ReqPerSec:\\s(?<reqPerSecTotalAverage>.*)$"
			+ "|BytesPerSec:\\s(?<bytesPerSecTotalAverage>.*)$"
			+ "|BytesPerReq:\\s(?<bytesPerReqTotalAverage>.*)$"
			+ "|BusyWorkers:\\s(?<busyWorkers>\\d+)$"
			+ "|IdleWorkers:\\s(?<idleWorkers>\\d+)$"
			+ "|\nConnsTotal:\\s(?<currentConnections>\\d+)$"
			+ "|ConnsAsyncWriting:\\s(?<currentWritingConnections>\\d+)$"
			+ "|ConnsAsyncKeepAlive:\\s(?<currentKeepAliveConnections>\\d+)$"
			+ "|ConnsAsyncClosing:\\s(?<currentClosingConnections>\\d+)$"
			+ "|CacheIndexUsage:\\s(?<tlsSessionCacheIndexUsage>.*)%$"
			+ "|CacheUsage:\\s(?<tlsSessionCacheUsage>.*)%$"
			+ "|CacheStoreCount:\\s(?<tlsSessionCacheStoreCount>\\d+)$"
			+ "|CacheReplaceCount:\\s(?<tlsSessionCacheReplaceCount>\\d+)$"
			+ "|CacheExpireCount:\\s(?<tlsSessionCacheExpireCount>\\d+)$"
			+ "|CacheDiscardCount:\\s(?<tlsSessionCacheDiscardCount>\\d+)$"
			+ "|";

	/**
	 * MULTILINE lets ^ and $ match at each line of the response, so each alternative matches one
	 * key line, and find walks the body one match at a time.
	 */
	private static Pattern variablesPattern = Pattern.compile(VARIABLES_COLLECTOR, Pattern.MULTILINE);

	/**
	 * Group names in order of appearance in the pattern; parse copies this set for each response,
	 * since it is unmodifiable and entries are removed as they are found.
	 */
	private static Set<String> variablesSet = getNamedGroupCandidates(variablesPattern.pattern());

	/**
	 * Collects the names of the named groups of the given regular expression, in order of appearance.
	 */
	private static Set<String> getNamedGroupCandidates(String regex) {
		Set<String> namedGroups = new LinkedHashSet<>();

		// Matches the opening of a named group, for example (?<busyWorkers> capturing busyWorkers;
		// the name must start with a letter and hold only letters and digits.
		Matcher m = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>").matcher(regex);

		while (m.find()) {
			namedGroups.add(m.group(1));
		}

		return Collections.unmodifiableSet(namedGroups);
	}

	private static void addObservableData(RMObservableContainer observableContainer, String name, String unit,
			String variable) {
		// Variable-backed entry with no special handling.
		addObservableData(observableContainer, name, unit, null, variable);
	}

	private static void addObservableData(RMObservableContainer observableContainer, String name, String unit,
			RMObservableData.SpecialHandling specialHandling, String variable) {
		// The name doubles as the NLS description key and as the prefix of the explanation key, so
		// IDLE_WORKERS gives IDLE_WORKERS_EXPLANATION; the variable name is stored as an arbitrary
		// value to be looked up in the variables map.
		new RMObservableDataBuilder(observableContainer)
				.addToParent()
				.withName(name)
				.withNLSDescription(name)
				.withNLSUnit(unit)
				.withNLSExplanation(name + "_EXPLANATION")
				.withSpecialHandling(specialHandling)
				.withArbitrary("variable", variable)
				.build();
	}

	private static void addObservableData(RMObservableContainer observableContainer, String name, String unit,
			IRMExpression expression) {
		// Expression-backed entries are always marked DELTA and carry the expression instead of a
		// variable name.
		new RMObservableDataBuilder(observableContainer)
				.addToParent()
				.withName(name)
				.withNLSDescription(name)
				.withNLSUnit(unit)
				.withNLSExplanation(name + "_EXPLANATION")
				.withSpecialHandling(RMObservableData.SpecialHandling.DELTA)
				.withArbitrary("expression", expression)
				.build();
	}

	private static RMObservableContainer observableRoot;
	static {
		// Built once in a static block, so every instance of this class passes the same tree to
		// its source info.
		observableRoot = new RMObservableRootBuilder()
				.withName("Apache httpd counters")
				.withNLSDescription("ROOT_DESCRIPTION")
				.build();

		addObservableData(observableRoot, "TOTAL_ACCESSES", null, "totalAccesses");
		// totalBytes is not a regex group; parse derives it from totalKBytes, so this entry and
		// the traffic deltas depend on that step.
		addObservableData(observableRoot, "TOTAL_TRAFFIC", "TOTAL_TRAFFIC_UNIT", "totalBytes");
		addObservableData(observableRoot, "CPU_USAGE_USER_MODE", "CPU_USAGE_USER_MODE_UNIT", "totalCPUUserSeconds");
		addObservableData(observableRoot, "CPU_USAGE_SYSTEM_MODE", "CPU_USAGE_SYSTEM_MODE_UNIT",
				"totalCPUSystemSeconds");
		addObservableData(observableRoot, "CPU_USAGE_CHILDREN_USER_MODE", "CPU_USAGE_CHILDREN_USER_MODE_UNIT",
				"totalCPUChildrenUserSeconds");
		addObservableData(observableRoot, "CPU_USAGE_CHILDREN_SYSTEM_MODE", "CPU_USAGE_CHILDREN_SYSTEM_MODE_UNIT",
				"totalCPUChildrenSystemSeconds");
		// Percent handling; for the two TLS cache usage entries the pattern leaves the trailing
		// percent sign out of the captured text so that it parses as a number.
		addObservableData(observableRoot, "CPU_USAGE_OVERALL", "CPU_USAGE_OVERALL_UNIT", RMObservableData.SpecialHandling.PERCENT,
				"CPULoad");
		addObservableData(observableRoot, "REQUESTS_PER_SEC", "REQUESTS_PER_SEC_UNIT", "reqPerSecTotalAverage");
		addObservableData(observableRoot, "BYTES_PER_SEC", "BYTES_PER_SEC_UNIT", "bytesPerSecTotalAverage");
		addObservableData(observableRoot, "BYTES_PER_REQUEST", "BYTES_PER_REQUEST_UNIT", "bytesPerReqTotalAverage");
		addObservableData(observableRoot, "REQUESTS_CURRENTLY_BEING_PROCESSED",
				"REQUESTS_CURRENTLY_BEING_PROCESSED_UNIT", "busyWorkers");
		addObservableData(observableRoot, "IDLE_WORKERS", null, "idleWorkers");
		// These entries are computed from variable names, so they rely on parse placing
		// totalAccesses and totalBytes into the maps passed to addObservations.
		addObservableData(observableRoot, "DELTA_ACCESSES", null, new RMDeltaExpression("totalAccesses"));
		addObservableData(observableRoot, "DELTA_TRAFFIC", "DELTA_TRAFFIC_UNIT", new RMDeltaExpression("totalBytes"));
		addObservableData(observableRoot, "DELTA_REQUESTS_PER_SEC", "DELTA_REQUESTS_PER_SEC_UNIT",
				new RMDividingDeltasExpression("totalAccesses", "$timestampSeconds"));
		addObservableData(observableRoot, "DELTA_BYTES_PER_SEC", "DELTA_BYTES_PER_SEC_UNIT",
				new RMDividingDeltasExpression("totalBytes", "$timestampSeconds"));
		addObservableData(observableRoot, "DELTA_BYTES_PER_REQUEST", "DELTA_BYTES_PER_REQUEST_UNIT",
				new RMDividingDeltasExpression("totalBytes", "totalAccesses"));
		addObservableData(observableRoot, "CURRENT_OPEN_CONNECTIONS", null, "currentConnections");
		addObservableData(observableRoot, "CURRENT_WRITING_CONNECTIONS", null, "currentWritingConnections");
		addObservableData(observableRoot, "CURRENT_KEEP_ALIVE_CONNECTIONS", null, "currentKeepAliveConnections");
		addObservableData(observableRoot, "CURRENT_CLOSING_CONNECTIONS", null, "currentClosingConnections");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_INDEX_USAGE", "TLS_SESSION_CACHE_INDEX_USAGE_UNIT", RMObservableData.SpecialHandling.PERCENT,
				"tlsSessionCacheIndexUsage");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_USAGE", "TLS_SESSION_CACHE_USAGE_UNIT", RMObservableData.SpecialHandling.PERCENT,
				"tlsSessionCacheUsage");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_STORE_COUNT", null, "tlsSessionCacheStoreCount");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_REPLACE_COUNT", null, "tlsSessionCacheReplaceCount");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_EXPIRE_COUNT", null, "tlsSessionCacheExpireCount");
		addObservableData(observableRoot, "TLS_SESSION_CACHE_DISCARD_COUNT", null, "tlsSessionCacheDiscardCount");
	}

	private ApacheHttpdParameters parameters;
	private RMSourceInfo sourceInfo;
	private RestHttpClient httpClient;

	/**
	 * Variables of the latest parse; replaced on each parse and kept so the next parse can pass
	 * them on as previous values.
	 */
	private Map<String, Double> variables;
	/**
	 * Holds non-numeric captured values plus hostname and port; unlike variables it is never
	 * cleared, so later parses overwrite entries by name.
	 */
	private Map<String, Object> substitutions;

	public ApacheHttpdSource(ApacheHttpdParameters parameters) {
		this.parameters = parameters;
		RMHttpParameters httpParameters = this.parameters.getHttpParameters();
		httpClient = new RestHttpClient(httpParameters);
		substitutions = new Hashtable<>();
		substitutions.put("hostname", httpParameters.getHostname());
		substitutions.put("port", httpParameters.getPort());

		// Source info must exist before the first observation because parse reads it to create the
		// observation set and to get the selected observable data.
		sourceInfo = new RMSourceInfoBuilder()
				.withDataCollectorId(ApacheHttpdParameters.APACHE_HTTPD_ID)
				.withSourceId(this.parameters.getSourceId())
				.withParametersVersion(this.parameters.getVersion())
				.withNLSProvider(ApacheHttpdNLSSource.instance).withNLSTitle("SOURCE_TITLE",
						httpParameters.getHostname(),
						Integer.toString(httpParameters.getPort()))
				.withObservableRoot(observableRoot)
				.withProvidedProperties(providedProperties)
				.build();

		try {
			// Runs one full request and parse now, so configuration errors surface at creation and
			// serverVersion reaches substitutions before it is read below.
			getObservationSet();

			// After the first observation, the server version is known and can be set as a source property.
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_SERVER_VERSION, substitutions.get("serverVersion"));

			// Start with an empty, non-null selection of observable data.
			sourceInfo.setSelectedObservableDatas(new HashSet<>());
		} catch (RMException configurationException) {
			// A missing parameter or an other error prevented from running even the initial observation.
			RMSourceInfoBuilder.setConfigurationException(sourceInfo, configurationException);
		}
	}

	@Override
	public RMSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	/**
	 * Each call performs a new HTTP GET and parse; failures propagate as RMException.
	 */
	@Override
	public RMObservationSet getNewObservationSet() throws RMException {
		return getObservationSet();
	}

	/**
	 * Synchronized because each call reads and replaces variables and writes substitutions, which
	 * the constructor and later calls share.
	 */
	private synchronized RMObservationSet getObservationSet() throws RMException {
		// The URI is the HTTP base resolved against the status path plus ?auto, with
		// /server-status used when the path is null.
		String responseBody = httpClient.get(parameters.createUri(), String.class);

		// Both key lines must be present; otherwise UNEXPECTED_CONTENT is thrown before parsing,
		// so variables keep their earlier values.
		if (!(responseBody.contains("ServerVersion: ") && responseBody.contains("ServerUptimeSeconds: ")))
			throw new RMException(ApacheHttpdRootCause.UNEXPECTED_CONTENT, ApacheHttpdNLSMessages.instance);
		else {
			// One timestamp, taken after the response arrives, is used for the validity checks,
			// the new variables map and the observation set.
			long timestamp = System.currentTimeMillis();

			RMObservationSet set = parse(responseBody, timestamp);

			return set;
		}
	}

	private RMObservationSet parse(String inputData, long timestamp) {
		// Read before variables is replaced; passes the prior map with a 60000 ms limit, and the
		// result may be null, which the later steps check.
		Map<String, Double> previousVariables = RMModelTools.validatePreviousVariables(variables, timestamp, 60000L);

		variables = RMModelTools.initVariables(timestamp);

		Matcher matcher = variablesPattern.matcher(inputData);
		// Fresh ordered copy so that each group name can be consumed once per response.
		Set<String> candidates = new LinkedHashSet<>(variablesSet);

		// Each find yields one line's match; the inner loop takes the first remaining candidate
		// whose group is set, and a match with no such group, such as a repeat of a key already
		// taken, is skipped.
		while (matcher.find()) {
			for (String candidate : candidates) {
				String value = matcher.group(candidate);
				if (null != value) { // now, we can produce either a numeric variable, either a substitution

					try {
						// Numbers such as Total Accesses: 1234 go to variables as 1234.0; text
						// such as the ServerVersion or ServerUptime value fails parseDouble and
						// goes to substitutions under the group name.
						double doubleValue = Double.parseDouble(value);
						variables.put(candidate, doubleValue);

					} catch (NumberFormatException e) {
						substitutions.put(candidate, value);
					}

					// Removing the candidate means only the first occurrence of a key counts; the
					// break right after removal leaves the for-each iterator unused, so changing
					// the set it walks does not fail.
					candidates.remove(candidate);
					break;
				}
			}
		}

		// Total traffic is reported in kBytes. Add a separate entry in bytes:
		Double totalKBytes = variables.get("totalKBytes");
		if (totalKBytes != null) {
			// For example 3 kBytes becomes 3072 bytes.
			variables.put("totalBytes", totalKBytes * 1024.);
		}

		// Previous values are also validated against the server uptime, so that they are dropped after a restart:
		if (previousVariables != null) {
			Double serverUptimeSeconds = variables.get("serverUptimeSeconds");
			if (serverUptimeSeconds != null) {
				// The window is the uptime in milliseconds, so 30 seconds of uptime gives 30000.
				previousVariables = RMModelTools.validatePreviousVariables(previousVariables, timestamp,
						serverUptimeSeconds.longValue() * 1000L);
			}
		}

		RMObservationSet rmObservationSet = RMModelTools.createObservationSet(sourceInfo, timestamp);

		// Only the selected observable data are passed, along with the current variables and the
		// possibly null previous ones.
		RMModelTools.addObservations(rmObservationSet, observableRoot, sourceInfo.getSelectedObservableDatas(), variables,
				previousVariables);

		return rmObservationSet;
	}

}
