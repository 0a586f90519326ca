package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.ServerInstance;

/**
 * An instance of a access to the registry used during report actions. This
 * instance coresponds to the server instance. Importantly the following items
 * are consistent:
 * <ul>
 * <li>getInstance().getURI
 * <li><code>{@link IResultsRegistry}.getResultLocation(getProjectId(), ...)</code>
 * </ul>
 * 
 * This function should be used rather then any of the other entities because
 * they may be used for their names rather then the consistent identity.
 */
public interface IResultsRegistryServer {

    /** The server instance. */
    public ServerInstance getInstance();

    /** Gets the consistent project id. */
    public String getProjectId();

    /** Gets the version of the instance. */
    public IVersion getVersion();

}
