/*
 * Persistable record of a source: its anonymised parameters, data collector, agent, timestamps,
 * selected observables and title, serialised by Jackson without null fields. Equality and hash use
 * only the source id from the parameters, so two documents for the same source match whatever
 * their other fields hold.
 */
package com.hcl.test.rm.service.sources;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.remote.agent.RMAgent;

import java.util.Set;

/**
 * Null fields such as title are left out of the JSON; the long timestamps are always written,
 * since primitives cannot be null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RMSourceDocument {

    private RMAnonymisedSourceParameters parameters;
    private RMDataCollectorInfo dataCollectorInfo;
    private RMAgent agent;
    private long addedOn;
    private long lastObservedOn;
    /**
     * Ids of the selected observable data; null until set, and then not serialised.
     */
    private Set<String> selectedObservableDatas;
    private String title;

    public RMAnonymisedSourceParameters getParameters() {
        return parameters;
    }

    public void setParameters(RMAnonymisedSourceParameters parameters) {
        this.parameters = parameters;
    }

    public RMDataCollectorInfo getDataCollectorInfo() {
        return dataCollectorInfo;
    }

    public void setDataCollectorInfo(RMDataCollectorInfo dataCollectorInfo) {
        this.dataCollectorInfo = dataCollectorInfo;
    }

    public RMAgent getAgent() {
        return agent;
    }

    public void setAgent(RMAgent agent) {
        this.agent = agent;
    }

    public long getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(long addedOn) {
        this.addedOn = addedOn;
    }

    public long getLastObservedOn() {
        return lastObservedOn;
    }

    public void setLastObservedOn(long lastObservedOn) {
        this.lastObservedOn = lastObservedOn;
    }

    public Set<String> getSelectedObservableDatas() {
        return selectedObservableDatas;
    }

    public void setSelectedObservableDatas(Set<String> selectedObservables) {
        this.selectedObservableDatas = selectedObservables;
    }

    @Override
    public int hashCode() {
        // A null parameters object hashes to 0; non-null parameters must carry a non-null source
        // id.
        return parameters != null ? parameters.getSourceId().hashCode() : 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof RMSourceDocument) {
            RMSourceDocument otherSourceDoc = (RMSourceDocument) other;
            // Two documents without parameters are equal, and one with and one without are not;
            // source ids "a" and "a" match even when titles or agents differ.
            if((this.parameters == null && otherSourceDoc.parameters == null) || (this.parameters != null && otherSourceDoc.parameters != null && this.parameters.getSourceId().equals(otherSourceDoc.parameters.getSourceId()))){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
