package com.hcl.test.rm.service.sources;

import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.model.RMDataCollectorInfo;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Interface that needs to be implemented to create custom sources.
 */
public interface IRMSourcesRegistry {
    /**
     * Result of a registry call: a status code plus an optional payload. The code follows the
     * HTTP_STATUS_* values named in the method docs. For example, ACCEPTED means the agent is not
     * handled yet and the work is still pending, while OK means data holds the result. Both fields
     * are public and mutable.
     */
    class OperationStatus<T> {
        /**
         * Check this code before reading data. On ACCEPTED, GONE or INTERNAL_SERVER_ERROR, data
         * may hold no result, or only a task id for create and modify.
         */
        public int statusCode;
        /**
         * The payload type depends on the call. It is a String task id for create, modify,
         * renameSource and delete, and unspecified (?) or Object elsewhere. It may be null.
         */
        public T data;

        /**
         * For statuses that carry no payload; data is left null.
         */
        public OperationStatus(int statusCode){
            this(statusCode, null);
        }

        /**
         * data is stored as given, including null. Nothing ties the code to whether data is
         * present.
         */
        public OperationStatus(int statusCode, T data){
            this.statusCode = statusCode;
            this.data = data;
        }
}

    /**
     * Get last modification timestamp of source store
     *
     * @return a timestamp of last modified source
     */
    long lastModified();

    /**
     * Decorate given collectors list adding the sources in use and pending list for collectors specified by name
     *
     * @param dataCollectors the list of collectors to decorate with lists of sources
     */
    List<RMDataCollectorInfo> decorateInUse(List<RMDataCollectorInfo> dataCollectors);

    /**
     *  Get the list of all sources (available or not, used by user or not)
     *
     * @param agentId the agent id requesting sources
     * @param dataCollectorName a name of corresponding data collector to filter sources
     * @param locale the user locale
     */
    OperationStatus<?> getSources(String agentId, String dataCollectorName, Locale locale);

    /**
     * Get the last modified source observable
     *
     * @param agentId the agent id to retrieve recorded sources
     * @param sourceId the source id to retrieve observable for
     * @param locale the user locale
     */
    OperationStatus<?> getSourceObservable(String agentId, String sourceId, Locale locale);

    /**
     * Retrieve the source parameters corresponding to the provided source id.
     * @param sourceId The source id for which parameters are required.
     * @param locale Locale used to decode parameters
     * @return An operation status containing the required parameters (when available), according to following status codes:
     * <ul>
     *     <li>HTTP_STATUS_ACCEPTED in case the provided source id is not yet handled by the service agent.</li>
     *     <li>HTTP_STATUS_OK in case everything happened as expected.</li>
     *     <li>HTTP_STATUS_GONE in case the provided source id is not known.</li>
     *     <li>HTTP_STATUS_INTERNAL_SERVER_ERROR in case of failure during source parameters creation.</li>
     * </ul>
     */
    OperationStatus<?> getSourceParameters(String sourceId, Locale locale);

    /**
     * Create a new custom source for the specified agent
     *
     * @param parameters the configured and encrypted by the agent source parameters
     * @param source the created source that will be in use or pending to be used
     * @param locale the user locale
     * @return An operation status containing the asynchronous task id (to be returned to the client agent), according to following status codes:
     * <ul>
     *     <li>HTTP_STATUS_ACCEPTED in case the provided agent id is not yet handled by the service agent.</li>
     *     <li>HTTP_STATUS_OK in case everything happened as expected.</li>
     *     <li>HTTP_STATUS_INTERNAL_SERVER_ERROR in case of failure during source parameters creation.</li>
     * </ul>
     */
    OperationStatus<String> create(RMAnonymisedSourceParameters parameters, IRMSource source, Locale locale);

    /**
     * Update an existing custom source for the specified agent
     *
     * @param parameters the configured and encrypted by the agent source parameters
     * @param source the updated source that will be in use
     * @param locale the user locale
     * @return An operation status containing the asynchronous task id (to be returned to the client agent), according to following status codes:
     * <ul>
     *     <li>HTTP_STATUS_ACCEPTED in case the provided agent id is not yet handled by the service agent.</li>
     *     <li>HTTP_STATUS_OK in case everything happened as expected.</li>
     *     <li>HTTP_STATUS_INTERNAL_SERVER_ERROR in case of failure during source parameters creation.</li>
     * </ul>
     */
    OperationStatus<String> modify(RMAnonymisedSourceParameters parameters, IRMSource source, Locale locale);

    /**
     * Execute rename of source in the registry
     *
     * @param sourceId the source id to rename
     * @param modifiedOn the change date
     * @param name the new name
     * @param locale the user locale
    */
    OperationStatus<String> renameSource(String sourceId, long modifiedOn, String name, Locale locale);

    /**
     * Delete the existing source identified by sourceId from the registry
     *
     * @param sourceId the source id to remove
     * @param modifiedOn the change date
     * @param locale the user locale
     * @return HTTP_STATUS_INTERNAL_SERVER_ERROR if source removal threw an exception
     */
    OperationStatus<String> delete(String sourceId, long modifiedOn, Locale locale);

    /**
     * Request set of observable data ids including selection details
     *
     * @param sourceId the source id to extract set for
     * @param locale the user locale
     * @return the set of observable data ids including selection details
     */
    OperationStatus<?> getSelectedObservableDatas(String sourceId, Locale locale);

    /**
     * Set selected observable data ids
     *
     * @param sourceId the source id to set selection for
     * @param observableDataIds the set of selected observable ids
     * @param locale the user locale
     */
    OperationStatus<?> setSelectedObservableDatas(String sourceId, Set<String> observableDataIds, Locale locale);

    /**
     * Execute selection query
     *
     * @param queryId the id of selection query
     * @param query the query
     * @param getParameters if true retrieves source parameters
     * @param getObservable if true retrieves observable data
     * @param locale the user locale
     */
    OperationStatus<Object> executeSelectionQuery(String queryId, String query, Boolean getParameters, Boolean getObservable, Locale locale);

    /**
     * Get new observations for source id
     * @param  sourceId the source id to extract observations for
     * @param  lastObservedOn if set, it provides a custom temporal indication (i.e.: the new observation set must be generated distinctively for this value).
     *         If not set: Get last recorded observations
     * @return the generated observation set
     */
    OperationStatus<Object> getNewObservationSet(String sourceId, long lastObservedOn, Locale locale);

    /**
     * Retrieve pending source list associated to the provided agent id
     * @param agentId The concerned agent id
     * @return The pending source list
     */
    List<RMPendingAgentConnectionSource> getSourcesWithAgent(String agentId);

    /**
     * Notify and handle an error occurred during agent initialisation
     * @param sourceId The id of the source whose agent is missing
     */
    void setSourcePendingAgentError(String sourceId);

}
