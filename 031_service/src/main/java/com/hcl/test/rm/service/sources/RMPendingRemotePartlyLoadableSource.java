/*
 * Partly loadable remote source marked as pending; passing false leaves addedOn as given, while
 * lastObservedOn is still shifted by the agent clock skew.
 */
package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.model.RMSourceInfo;

public class RMPendingRemotePartlyLoadableSource extends RMRemotePartlyLoadableSource implements IRMPendingRemoteSource
{
    public RMPendingRemotePartlyLoadableSource(RMSourceInfo sourceInfo, String agentId, IRMWideSourcesAccessor wideSourcesAccessor) {
        super(sourceInfo, agentId, false, wideSourcesAccessor);
    }
}
