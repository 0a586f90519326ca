package com.hcl.test.rm.nginx;

import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

/**
 * Common interface between {@link NGINXStubStatus} and {@link NGINXPlusApi}.
 */
public interface INGINXObservableStatus {

    /**
     * Returns the cached {@link NGINXParameters}.
     */
    NGINXParameters getParameters();

    /**
     * Returns the computed {@link RMSourceInfo}.
     */
    RMSourceInfo getSourceInfo();

    /**
     * Builds a new {@link RMObservationSet} with the current observation at the provided date.
     *
     * @param inputData
     * @param timestamp
     * @return An {@link RMObservationSet} with all observations built from the provided values.
     */
    RMObservationSet getObservationSet(String inputData, long timestamp);

}
