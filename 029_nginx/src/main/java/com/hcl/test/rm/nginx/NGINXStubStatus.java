package com.hcl.test.rm.nginx;

import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableRootBuilder;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.expressions.RMDeltaExpression;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the NGINX basic status counters and puts them in an {@link RMObservationSet} with the selected observable datas of the source info.
 * Observable datas are added either with a variable, read directly from the status page,
 * or with a delta expression, computed from the previous measure.
 */
public class NGINXStubStatus extends NGINXObservableStatus {

    /**
     * Retrieves the named-group candidates defined in a pattern.
     */
    private static Set<String> getNamedGroupCandidates(String regex) {
        // LinkedHashSet keeps the group names in pattern order. The set is returned unmodifiable,
        // so callers copy it before removing names.
        Set<String> namedGroups = new LinkedHashSet<String>();
            // Matches "(?<name>" where the name starts with a letter, as Java named groups
            // require.
            Matcher m = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>").matcher(regex);
        while (m.find()) {
            namedGroups.add(m.group(1));
        }
        return Collections.unmodifiableSet(namedGroups);
    }

    // FORMULA : Using regex to find data and extract them into a Map<String, Double> variables
    private static Pattern variablesPattern = Pattern.compile(
            "^Active connections:\\s(?<currentActiveConnections>\\d+)\\s$|^server accepts handled requests$|^\\s(?<totalAcceptedConnections>\\d+)|\\s(?<totalHandledConnections>\\d+)\\s|(?<totalClientRequests>\\d+)\\s$|^Reading:\\s(?<currentReadingRequest>\\d+)\\s|Writing:\\s(?<currentWritingResponse>\\d+)\\s|Waiting:\\s(?<currentWaitingRequest>\\d+)\\s$",
            Pattern.MULTILINE);
    /**
     * Derived from the pattern, so a group added there becomes a variable key without further
     * changes.
     */
    private static Set<String> variablesSet = getNamedGroupCandidates(variablesPattern.pattern());

    
    
    /**
     * One static root is shared by every instance and filled once in the static block.
     */
    public static RMObservableContainer observableRoot = //
            new RMObservableRootBuilder() //
            .withName("NGINX counters") //
            .withNLSDescription("ROOT_DESCRIPTION") //
            .build();

    /**
     * Null until the first call, so the first observation has no previous values for deltas.
     */
    private Map<String, Double> variables; // component variables
    private Map<String, Object> substitutions; // context variables for translating the description

    static {
        // Each observable data is bound either to a variable or to a delta expression
        addObservableData(observableRoot, "ACTIVE_CONNECTIONS", "currentActiveConnections");
        // The totals are cumulative counters, so they are reported as deltas. The current gauges
        // below are read directly.
        addObservableData(observableRoot, "DELTA_ACCEPTED_CONNECTIONS", new RMDeltaExpression("totalAcceptedConnections"));
        addObservableData(observableRoot, "DELTA_HANDLED_CONNECTIONS", new RMDeltaExpression("totalHandledConnections"));
        addObservableData(observableRoot, "DELTA_CLIENT_REQUESTS", new RMDeltaExpression("totalClientRequests"));
        addObservableData(observableRoot, "READING_CONNECTIONS", "currentReadingRequest");
        addObservableData(observableRoot, "WRITING_CONNECTIONS", "currentWritingResponse");
        addObservableData(observableRoot, "WAITING_CONNECTIONS", "currentWaitingRequest");

    }

    /**
     * Constructs a {@link NGINXStubStatus}.
     *
     * @param parameters
     *            the NGINX {@link RMSourceParameters}
     */
    public NGINXStubStatus(NGINXParameters parameters) {
        // hostname and port go into substitutions for translating descriptions.
        this.parameters = parameters;
        RMHttpParameters httpParameters = this.parameters.getHttpParameters();
        substitutions = new Hashtable<String, Object>();
        substitutions.put("hostname", httpParameters.getHostname());
        substitutions.put("port", httpParameters.getPort());

        this.sourceInfo = new RMSourceInfoBuilder() //
                .withDataCollectorId(NGINXParameters.NGINX_ID)//
                .withSourceId(this.parameters.getSourceId()) //
                .withParametersVersion(this.parameters.getVersion()) //
                .withNLSProvider(NGINXNLSSource.instance) //
                .withNLSTitle("SOURCE_TITLE", httpParameters.getHostname(), Integer.toString(httpParameters.getPort()))
                .withObservableRoot(observableRoot)
                .build();
    }

    /**
     * Builds a new {@link RMObservationSet} with the current observation at the provided date.<p>
     *
     * Numeric values read from the status page are stored in {@link #variables}, other values in {@link #substitutions}.
     *@param inputData
     * @param timestamp
     * @return An {@link RMObservationSet} with all observations built from the provided values.
     */
    @Override
    public RMObservationSet getObservationSet(String inputData, long timestamp) {
        
        // We store the previous {@link #variables} for DELTA expression computing
        Map<String, Double> previousVariables = RMModelTools.validatePreviousVariables(variables, timestamp, 60000L);
        // Initializing {@link #variables}
        variables = RMModelTools.initVariables(timestamp);
            
        // Each find matches one alternative of the pattern. For the line " 10 9 30 ", the three
        // finds give totalAcceptedConnections=10, totalHandledConnections=9 and
        // totalClientRequests=30. The header line matches with no group set, so it adds nothing.
        Matcher matcher = variablesPattern.matcher(inputData);
        // A fresh copy on each call, because names are removed from it and the source set is
        // unmodifiable.
        Set<String> namedGroups = new LinkedHashSet<String>(variablesSet);
        while (matcher.find()) {
            for (String currentKey: namedGroups) {
                String groupValue = matcher.group(currentKey);
                if (groupValue != null) {
                        try {
                            double value = Double.parseDouble(groupValue);
                            // numeric values go to the variables
                            variables.put(currentKey, value);
                        } catch (NumberFormatException e) {
                            // other values go to the substitutions
                            substitutions.put(currentKey, groupValue);
                        }
                        // Removing the name makes the first occurrence win, and stops scanning the
                        // other groups of this match.
                        namedGroups.remove(currentKey);
                        break;
                    }
                }
            }

            // Observations are added only for the observable datas selected in sourceInfo. Deltas
            // use the previous variables kept above.
            RMObservationSet observationSet = RMModelTools.createObservationSet(sourceInfo, timestamp);
            RMModelTools.addObservations(observationSet, observableRoot, sourceInfo.getSelectedObservableDatas(), variables, previousVariables);
            return observationSet;
        }

}
