/*
 * Remote source marked as pending; passing false leaves addedOn unshifted and only adjusts a
 * non-zero lastObservedOn by the clock skew.
 */
package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.model.RMSourceInfo;

public class RMPendingRemoteSource extends RMRemoteSource implements IRMPendingRemoteSource
{
    public RMPendingRemoteSource(RMSourceInfo sourceInfo, String agentId, IRMWideSourcesAccessor wideSourcesAccessor) {
        super(sourceInfo, agentId, false, wideSourcesAccessor);
    }
}
