package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.extension.source.IRMSource;

/**
 * The listener used to notify about asynchronous Source creation and Agent execution events.
 */
public interface IRMPersistedSourceCreationListener {

    /**
     * Request to notify the listener that a source has been successfully created and is available
     * @param sourceDoc The source construction parameters
     * @param source The final source built from parameters
     */
    void onAvailable(RMSourceDocument sourceDoc, IRMSource source);

    /**
     * Request to notify the listener that a source has been created but has not an available agent in order to be executed
     * As soon as such an agent will available, it will be automatically created.<br/>
     * It is the registry responsibility to notify the event listener when the agent is created.
     * @param sourceDoc The source construction parameters
     * @param source The temporary source built from parameters
     */
    void onPending(RMSourceDocument sourceDoc, IRMSource source);

    /**
     * Request to notify the listener that a fatal error occurred while building the source from parameters.
     * @param sourceDoc The source construction parameters
     */
    void onFatal(RMSourceDocument sourceDoc);
}
