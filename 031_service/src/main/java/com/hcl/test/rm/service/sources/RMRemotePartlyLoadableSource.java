/*
 * Remote source that also loads containers and observable data on demand, delegating each load to
 * the wide sources accessor with the stored agent id and source id.
 */
package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMSourceInfo;

import java.util.Locale;

public class RMRemotePartlyLoadableSource extends RMRemoteSource
        implements IRMPartlyLoadable
{
    public RMRemotePartlyLoadableSource(RMSourceInfo sourceInfo, String agentId, boolean updateAddedOn, IRMWideSourcesAccessor wideSourcesAccessor) {
        super(sourceInfo, agentId, updateAddedOn, wideSourcesAccessor);
    }

    /**
     * Both overloads pass the agent id and source id, so the accessor can send the request to the
     * agent that owns this source.
     */
    @Override
    public void load(RMObservableContainer container, Locale locale) {
        wideSourcesAccessor.load(agentId, sourceInfo.getSourceId(), container, locale);
    }

    @Override
    public void load(RMObservableData observableData, Locale locale) {
        wideSourcesAccessor.load(agentId, sourceInfo.getSourceId(), observableData, locale);
    }
}
