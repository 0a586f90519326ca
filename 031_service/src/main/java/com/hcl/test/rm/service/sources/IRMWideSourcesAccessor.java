package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.remote.agent.RMAgent;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

/**
 * Source accessor abstraction providing space time services
 */
public interface IRMWideSourcesAccessor {

    /**
     * The registry is injected by setter, so it must be set before any call that needs it. The
     * order of wiring is up to the caller. Times reported by an agent are moved onto the service
     * timeline by adding getAgentClockSkew(agentId), and RMRemoteSource relies on that sign. For
     * example, an agent time of 10000 with a skew of 250 becomes 10250 in service time, and a skew
     * of -250 gives 9750.
     */
    void setSourcesRegistry(IRMSourcesRegistry registry);

    /**
     * Get agent connection clock skew - used to compensate Service and Agent time(s)
     * @param agentId - the agent id to retrieve clock skew for
     */
    long getAgentClockSkew(String agentId);

    /**
     * Gives the list of missing agents required by restored sources
     * */
    Collection<RMAgent> getMissingAgents();

    /**
     * Persist source parameters and register source to be instantiated when the asynchronous agent response will have been returned
     */
    void createPersistedSource(RMSourceDocument sourceDoc, IRMPersistedSourceCreationListener notifiable);

    /**
     * Create (or modify existing) source in agent and provide recorded information to the registry
     * @param parameters parameters to be sent to the Agent
     * @param title the title of a source pending its agent, null for a new source
     * @param isCreation true to create the source, false to modify it
     * @return executed source if any
     */
    IRMSource createOrModifySource(RMAnonymisedSourceParameters parameters, String title, boolean isCreation, Locale locale);

    /**
     * Handle source renaming in agent
     * @param agentId the agent id requesting rename
     * @param sourceId the source id of the source to be renamed
     * @param modifiedOn the modification date stamp returned by agent in local time
     * @param name the new name
     */
    void sourceRenamed(String agentId, String sourceId, long modifiedOn, String name);

    /**
     * Translated recorded source info in host timeline
     *
     * @param agentId the agent id requesting this translation
     * @param sourceInfo the agent time source to translate
     * @return the host timeline translated source info
     */
    RMSourceInfo translateSourceInfo(String agentId, RMSourceInfo sourceInfo, Locale locale);

    /**
     * Delete source from agent
     * @param agentId the agent id requesting removal
     * @param sourceId the source id of the source to be removed
     */
    void deleteSource(String agentId, String sourceId);

    /**
     * Set selected observables in agent
     * @param agentId the agent id requesting this set
     * @param sourceId the source id to set selected observable for
     * @param observableDataIds set of selected observables ids
     */
    void setSelectedObservableDatas(String agentId, String sourceId, Set<String> observableDataIds);

    /**
     * Load source container in agent
     * @param agentId the agent id requesting loading
     * @param sourceId the container source id to load
     * @param container the container source
     * @param locale the user locale
     */
    void load(String agentId, String sourceId, RMObservableContainer container, Locale locale);

    /**
     * Load source observable data in agent
     * @param agentId the agent id requesting loading
     * @param sourceId the source id to load
     * @param observableData the observable data to complete
     * @param locale the user locale
     */
    void load(String agentId, String sourceId, RMObservableData observableData, Locale locale);

    /**
     * Generate new observation set for requested source
     * @param agentId the agent id caller
     * @param sourceId the source id to execute snapshot for
     * @return the generated observation set
     * */
     RMObservationSet getNewObservationSet(String agentId, String sourceId);
}
