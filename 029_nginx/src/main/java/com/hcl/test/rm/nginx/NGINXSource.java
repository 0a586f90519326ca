package com.hcl.test.rm.nginx;

import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.http.tools.RestHttpClient;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;

import java.util.HashSet;
import java.util.Locale;

/**
 * {@link IRMSource} implementation for NGINX data collector.
 *
 */
public class NGINXSource implements IRMSource, IRMPartlyLoadable {

    /** {@link NGINXParameters} of this instance. */
    private NGINXParameters parameters;

    /** {@link RMHttpParameters} contained in {@link NGINXParameters} of this instance. */
    private RMHttpParameters httpParameters;

    /** {@link RMSourceInfo} of this instance. */
    private RMSourceInfo sourceInfo;

    /** {@link RestHttpClient} to retrieve NGINX counters. */
    private RestHttpClient httpClient;

    /** {@link NGINXObservableStatus} of this instance. 
     * Can be basic status or Nginx Plus */
    private NGINXObservableStatus status = null;
    
    /**
     * Constructs a {@link NGINXSource} by initializing {@link #httpClient} and querying the server once to select the status implementation.
     *
     * @param parameters
     *            the NGINX {@link RMSourceParameters}
     */
    public NGINXSource(NGINXParameters parameters) {
        this.parameters = parameters;
        httpParameters = this.parameters.getHttpParameters();
        httpClient = new RestHttpClient(httpParameters);
        this.sourceInfo = new RMSourceInfoBuilder() //
                .withDataCollectorId(NGINXParameters.NGINX_ID)//
                .withSourceId(this.parameters.getSourceId()) //
                .withParametersVersion(this.parameters.getVersion()) //
                .withNLSProvider(NGINXNLSSource.instance) //
                .withNLSTitle("SOURCE_TITLE", httpParameters.getHostname(), Integer.toString(httpParameters.getPort()))
                .build();
        // A failed first fetch leaves status null, and the builder-made sourceInfo, which has no
        // observable root, carries the configuration exception.
        try {
            // The first call creates status and replaces sourceInfo with the one that has the
            // observables.
            initializeObservationSet(); // return value doesn't matter here, only useful for source info
            // Starts with no selected observable datas, so nothing is collected until a selection
            // is made.
            sourceInfo.setSelectedObservableDatas(new HashSet<>());
        } catch (RMException e) {
            RMSourceInfoBuilder.setConfigurationException(sourceInfo, e);
        }
    }

    @Override
    public RMSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.hcl.test.rm.extension.source.IRMSource#getNewObservationSet()
     */
    @Override
    public RMObservationSet getNewObservationSet() throws RMException {
        return getObservationSet();
    }

    /*
     * Initialize an {@link RMObservationSet} and select {@link NGINXStubStatus} or {@link NGINXPlusApi}
     * to the selected {@link RMObservableData}s and return them as an {@link RMObservationSet}.
     *
     * @return An {@link RMObservationSet} for the provided source info
     *
     * @throws RMException
     * 
     */
    private synchronized RMObservationSet initializeObservationSet() throws RMException {
        // Open source needs both the "Active connections: " prefix and the header line. Plus needs
        // the body to start with ["nginx",.
        String inputData = httpClient.get(parameters.createUri(), String.class);
        if (!parameters.isNginxPlus()) { // Nginx Open Source
            if (inputData.startsWith("Active connections: ")
                    && inputData.contains("server accepts handled requests")) {
                // for SourceInfo's Observable Datas
                if (status == null) {
                    status = new NGINXStubStatus(parameters);
                    sourceInfo = status.getSourceInfo();
                } 
                long timestamp = System.currentTimeMillis();
                RMObservationSet observationSet = status.getObservationSet(inputData, timestamp);
                return observationSet;
            }
    
            throw new RMException(NGINXRootCause.UNEXPECTED_STATUS_CONTENT, NGINXNLSMessages.instance);
        }
        else {
            if (inputData.startsWith("[\"nginx\",")) {
                if (status == null) {
                    status = new NGINXPlusApi(parameters);
                    // From here on getSourceInfo returns the status's source info, which holds the
                    // observable root.
                    sourceInfo = status.getSourceInfo(); // containing selections
                } 
                long timestamp = System.currentTimeMillis();
                RMObservationSet observationSet = status.getObservationSet(inputData, timestamp);
                return observationSet;
            }
    
            throw new RMException(NGINXRootCause.UNEXPECTED_PLUS_STATUS_CONTENT, NGINXNLSMessages.instance);
        }
    }

    
    
    /*
     * Collects the NGINX counters and put them in an {@link RMObservationSet} with selected {@link RMObservableData}s
     * based on the {@link #sourceInfo}.
     *
     * @return An {@link RMObservationSet} for the provided source info
     *
     * @throws RMException
     * 
     */
    private synchronized RMObservationSet getObservationSet() throws RMException {
        // Uses the status created by the constructor, or creates it when the first fetch failed.
        // Its source info then replaces the one the service knows, so that one's title, version,
        // dates and selection are carried over before the counters are read.
        if (status == null) {
            RMSourceInfo previous = sourceInfo;
            initializeObservationSet();
            RMSourceInfoBuilder.setTitle(sourceInfo, previous.getTitle());
            RMSourceInfoBuilder.setParamatersVersion(sourceInfo, previous.getParametersVersion());
            sourceInfo.setAddedOn(previous.getAddedOn());
            sourceInfo.setLastObservedOn(previous.getLastObservedOn());
            sourceInfo.setPartlyLoadable(previous.isPartlyLoadable());
            sourceInfo.setSelectedObservableDatas(previous.getSelectedObservableDatas());
        }
        String inputData = httpClient.get(parameters.createUri(), String.class);

        if (!parameters.isNginxPlus()) {
            if (inputData.startsWith("Active connections: ")
                    && inputData.contains("server accepts handled requests")) {
                long timestamp = System.currentTimeMillis();
                RMObservationSet observationSet = status.getObservationSet(inputData, timestamp);
                return observationSet;
            }
    
            throw new RMException(NGINXRootCause.UNEXPECTED_STATUS_CONTENT, NGINXNLSMessages.instance);
        } else {
            if (inputData.startsWith("[\"nginx\",")) {
                long timestamp = System.currentTimeMillis();
                RMObservationSet observationSet = status.getObservationSet(inputData, timestamp);
                return observationSet;
            }
    
            throw new RMException(NGINXRootCause.UNEXPECTED_PLUS_STATUS_CONTENT, NGINXNLSMessages.instance);
        }
     
    }
    
    @Override
    public void load(RMObservableContainer reference, Locale locale) {
        // A null status fails instanceof and is skipped. NGINXStubStatus does not implement
        // IRMPartlyLoadable, so open source loads nothing here.
        if (status instanceof IRMPartlyLoadable) {
            ((IRMPartlyLoadable)status).load(reference, locale);
        }
    }

    @Override
    public void load(RMObservableData reference, Locale locale) {
        // Nothing to do here
    }

}
