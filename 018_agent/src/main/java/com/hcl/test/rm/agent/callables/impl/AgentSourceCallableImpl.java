/*
 * Keeps the agent's sources in an in-memory map keyed by source id and serves remote calls on
 * them. A source is built by createOrModifySource from the model class the data collector registry
 * gives for the parameters' collector id. Every other call looks the source up by id, so it needs
 * that call to have run first in this agent's life. Rename and selection calls write into the
 * source's info, and the load calls fill a node of a partly loadable source, then translate it
 * when an NLS provider exists. Unknown ids raise IllegalArgumentException, except in deleteSource,
 * which ignores them.
 */
package com.hcl.test.rm.agent.callables.impl;

import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.tools.RMModelLookupTools;
import com.hcl.test.rm.remote.agent.callables.source.ISourceRemoteCallable;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of {@link ISourceRemoteCallable} for Agent.
 * 
 *
 */
public class AgentSourceCallableImpl implements ISourceRemoteCallable {

	/** Registry of DataCollectors in Agent */
	@Autowired
	private RMDataCollectorsRegistry localDataCollectorsRegistry;

	/** Registry of Sources in Agent */
	private Map<String, IRMSource> localSourcesRegistry = new Hashtable<>();

	@Override
	public RMRemoteSourceAndParameters createOrModifySource(RMAnonymisedSourceParameters parameters, boolean isCreation,
			Locale locale) {
		// The collector id decides which model class the new source is built from.
		Class<?> modelClass = localDataCollectorsRegistry.getDataCollectorsRequestHelper()
				.getModelClass(parameters.getDataCollectorId());
		// A null model class is treated as an unknown collector id: nothing is registered and the
		// caller gets IllegalArgumentException.
		if (modelClass != null) {
			IRMSource source = RMSourceFactory.createSource(modelClass, parameters);
			RMSourceInfo sourceInfo = source.getSourceInfo();
			// Every map access in this class locks the same map object. Put replaces any source
			// already stored under that id, so modifying a source keeps one entry per id.
			synchronized (localSourcesRegistry) {
				localSourcesRegistry.put(sourceInfo.getSourceId(), source);
			}
			RMRemoteSourceAndParameters ret = new RMRemoteSourceAndParameters();
			// The caller gets the info translated for its locale together with the parameters to
			// persist, both derived from the new source's info.
			ret.sourceInfo = RMModelTools.translate(sourceInfo, locale);
			ret.parameters = RMSourceFactory.getAnonymisedParametersToBePersisted(sourceInfo);
			return ret;
		} else {
			throw new IllegalArgumentException("Unknown dataCollectorId");
		}
	}

	/**
	 * Get source from registry
	 * 
	 * @param sourceId
	 *            id of source to get
	 * @return source
	 */
	private IRMSource getSource(String sourceId) {
		// Returns null for an unknown id; callers either test for null or use instanceof, which is
		// false for null.
		synchronized (localSourcesRegistry) {
			return localSourcesRegistry.get(sourceId);
		}
	}

	@Override
	public void sourceRenamed(String sourceId, long version, String newTitle) {
		IRMSource source = getSource(sourceId);
		if (source != null) {
			RMSourceInfo sourceInfo = source.getSourceInfo();
			// Both the version and the title are written into the info object that the source
			// returns.
			RMSourceInfoBuilder.setParamatersVersion(sourceInfo, version);
			RMSourceInfoBuilder.setTitle(sourceInfo, newTitle);
		} else {
			throw new IllegalArgumentException("Cannot find source with id " + sourceId);
		}
	}

	@Override
	public RMSourceInfo translateSourceInfo(String sourceId, Locale locale) {
		IRMSource source = getSource(sourceId);
		if (source != null) {
			RMSourceInfo sourceInfo = source.getSourceInfo();

			return RMModelTools.translate(sourceInfo, locale);
		} else {
			throw new IllegalArgumentException("Cannot find source with id " + sourceId);
		}
	}

	@Override
	public void deleteSource(String sourceId) {
		// Removing an id that is not registered does nothing and raises no error.
		synchronized (localSourcesRegistry) {
			localSourcesRegistry.remove(sourceId);
		}
	}

	@Override
	public void setSelectedObservableDatas(String sourceId, Set<String> selectedObservableDatas) {
		IRMSource source = getSource(sourceId);
		if (source != null) {
			RMSourceInfo sourceInfo = source.getSourceInfo();
			// The set is passed on as given, with no check that its names match observables of the
			// source.
			sourceInfo.setSelectedObservableDatas(selectedObservableDatas);
		} else {
			throw new IllegalArgumentException("Cannot find source with id " + sourceId);
		}
	}

	@Override
	public RMObservableContainer loadObservableContainer(String sourceId, String containerId, Locale locale) {
		IRMSource source = getSource(sourceId);
		// A missing source fails this instanceof too, so an unknown id and a source that cannot
		// load in parts give the same error.
		if (source instanceof IRMPartlyLoadable) {
			RMObservable observable = RMModelLookupTools.findObservable(source.getSourceInfo().getObservableRoot(),
					containerId);
			// The id must name a container; a data node or a null lookup result ends in
			// IllegalArgumentException.
			if (observable instanceof RMObservableContainer) {
				RMObservableContainer localContainer = (RMObservableContainer) observable;
				((IRMPartlyLoadable) source).load(localContainer, locale);
				// The container is translated only when the source info yields an NLS provider;
				// otherwise it is returned as loaded.
				INLSProvider provider = RMModelTools.getNLSProvider(source.getSourceInfo());
				if (provider != null) {
					return (RMObservableContainer) RMModelTools.translate(localContainer, provider, locale);
				} else {
					return localContainer;
				}
			} else {
				throw new IllegalArgumentException("Cannot find observable container with id " + containerId);
			}
		} else {
			throw new IllegalArgumentException("Cannot find partly loadable source with id " + sourceId);
		}
	}

	@Override
	public RMObservableData loadObservableData(String sourceId, String dataId, Locale locale) {
		IRMSource source = getSource(sourceId);
		if (source instanceof IRMPartlyLoadable) {
			RMObservable observable = RMModelLookupTools.findObservable(source.getSourceInfo().getObservableRoot(),
					dataId);
			// These are the same steps as loadObservableContainer, but here the id must name a
			// data node.
			if (observable instanceof RMObservableData) {
				RMObservableData localData = (RMObservableData) observable;
				((IRMPartlyLoadable) source).load(localData, locale);
				INLSProvider provider = RMModelTools.getNLSProvider(source.getSourceInfo());
				if (provider != null) {
					return (RMObservableData) RMModelTools.translate(localData, provider, locale);
				} else {
					return localData;
				}
			} else {
				throw new IllegalArgumentException("Cannot find observable data with id " + dataId);
			}
		} else {
			throw new IllegalArgumentException("Cannot find partly loadable source with id " + sourceId);
		}
	}

	@Override
	public RMObservationSet getNewObservationSet(String sourceId, Locale locale) {
		IRMSource source = getSource(sourceId);
		if (source != null) {
			// The observation set comes straight from the source, without translation.
			return source.getNewObservationSet();
		} else {
			throw new IllegalArgumentException("Cannot find source with id " + sourceId);
		}
	}
}
