package com.hcl.test.rm.remote.agent.callables.source;

import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

import java.util.Locale;
import java.util.Set;

/**
 * Most calls name a source by its string ID, but sourceRenamed takes the calling data collector
 * and that collector's own numeric source ID. In loadObservableContainer and loadObservableData,
 * the source ID comes before the relative ID, whatever order their parameter docs list. Calls that
 * return text take a Locale for translation.
 */
public interface ISourceRemoteCallable {
	/**
	 * Create or modify a source.
	 *
	 * @param sourceParameters the source parameters.
	 * @param modify the modify mode.
	 * @param locale the locale to use for translation
	 * @return the source info and parameters.
	 */
	RMRemoteSourceAndParameters createOrModifySource(RMAnonymisedSourceParameters sourceParameters, boolean modify, Locale locale);

	/**
	 * Notify a data collector that a source was renamed.
	 * @param caller the calling data collector.
	 * @param ownSourceId the source ID in its own).
	 * @param newName the new name.
	 */
	void sourceRenamed(String caller, long ownSourceId, String newName);

	/**
	 * Translate source info.
	 *
	 * @param sourceId the source ID.
	 * @param locale the local to use for translations.
	 * @return the fully fledged source info.
	 */
	RMSourceInfo translateSourceInfo(String sourceId, Locale locale);

	/**
	 * Delete a source.
	 *
	 * @param sourceId the source ID.
	 */
	void deleteSource(String sourceId);


	/**
	 * Set the IDs of observable data to monitor.
	 *
	 * @param sourceId the source ID.
	 * @param dataIds the observable data IDs.
	 */
	void setSelectedObservableDatas(String sourceId, Set<String> dataIds);

	/**
	 * Load the observable container.
	 *
	 * @param relativeContainerId the relative container ID.
	 * @param sourceId the source ID.
	 * @param locale the locale.
	 * @return the observable container.
	 */
	RMObservableContainer loadObservableContainer(String sourceId, String relativeContainerId, Locale locale);

	/**
	 * Load the observable data.
	 *
	 * @param relativeDataId the relative data ID.
	 * @param sourceId the source ID.
	 * @param locale the locale.
	 * @return the observable data.
	 */
	RMObservableData loadObservableData(String sourceId, String relativeDataId, Locale locale);

	/**
	 * Start an obtain a observation set.
	 *
	 * @return the observation set.
	 */
	RMObservationSet getNewObservationSet(String sourceId, Locale locale);

	/**
	 * Source and parameters, returned from the creation/modification.
	 */
	public static class RMRemoteSourceAndParameters {
		/**
		 * Public fields with no constructor, so both stay null until filled in.
		 */
		public RMSourceInfo sourceInfo;
		public RMAnonymisedSourceParameters parameters;
	}
}
