/*
 * Service-side view of a source held by an agent: it keeps the source info and forwards
 * observation requests to the wide sources accessor. Agent times are moved into service time by
 * adding the agent clock skew, at construction and on each new observation set.
 */
package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.exception.RMException;

public class RMRemoteSource implements IRMSource {

    protected RMSourceInfo sourceInfo;
    protected IRMWideSourcesAccessor wideSourcesAccessor;
    protected String agentId;

    public RMRemoteSource(RMSourceInfo sourceInfo, String agentId, boolean updateAddedOn, IRMWideSourcesAccessor wideSourcesAccessor) {
        if(sourceInfo != null)
        {
            // The caller's RMSourceInfo is changed in place: with skew 250, an agent
            // lastObservedOn of 1000 becomes 1250, while a lastObservedOn of 0 stays 0.
            long skew = wideSourcesAccessor.getAgentClockSkew(agentId);
            if (skew != 0) {
                if(updateAddedOn) {
                    sourceInfo.setAddedOn(sourceInfo.getAddedOn() + skew);
                }
                if(sourceInfo.getLastObservedOn() != 0) {
                    sourceInfo.setLastObservedOn(sourceInfo.getLastObservedOn() + skew);
                }
            }
        }
        this.sourceInfo = sourceInfo;
        this.agentId = agentId;
        this.wideSourcesAccessor = wideSourcesAccessor;
    }

    @Override
    public RMSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public RMObservationSet getNewObservationSet() throws RMException {
        // A null result is returned as is; otherwise its timestamp is shifted and also stored as
        // lastObservedOn.
        RMObservationSet _observationset = wideSourcesAccessor.getNewObservationSet(agentId, sourceInfo.getSourceId());
        if(_observationset != null) {
            // Observation Set is remote: need to translate the result
            _observationset.setTimestamp(_observationset.getTimestamp() + wideSourcesAccessor.getAgentClockSkew(agentId));
            sourceInfo.setLastObservedOn(_observationset.getTimestamp());
        }
        return _observationset;
    }
}
