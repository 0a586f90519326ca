package com.hcl.test.rm.service.sources;

/**
 * Interface that indicates the pending remote source.<br/>
 * The pending remote source references the agent id that should return source observations.
 */
public interface IRMPendingRemoteSource {

}
