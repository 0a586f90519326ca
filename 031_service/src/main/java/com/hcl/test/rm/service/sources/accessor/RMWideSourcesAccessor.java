/*
 * Routes source operations either to the local data collectors or to a remote agent's
 * ISourceRemoteCallable, choosing by whether the parameters' agent id is the service id. A remote
 * call that fails with a TimeoutException cause becomes a pending source or an
 * ERROR_PENDING_AGENT_CONNECTION RMException, while other runtime exceptions reach the caller.
 * Sources whose agent is absent are parked in missingAgents. The agents registry callbacks fill
 * missingAgents when an agent leaves and replay those creations on a background thread when it
 * returns. setSourcesRegistry has to be called before any agent removal event arrives, since
 * onRemoteClientRemoved reads that registry.
 */
package com.hcl.test.rm.service.sources.accessor;

import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.pojo.tools.PojoTools;
import com.hcl.test.remote.server.IRemoteClientEventListener;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.remote.agent.RMAgent;
import com.hcl.test.rm.remote.agent.callables.source.ISourceRemoteCallable;
import com.hcl.test.rm.service.core.nls.RMCoreNLSMessages;
import com.hcl.test.rm.service.extensions.registry.RMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.extensions.registry.RemoteRootCause;
import com.hcl.test.rm.service.sources.IRMPendingRemoteSource;
import com.hcl.test.rm.service.sources.IRMPersistedSourceCreationListener;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;
import com.hcl.test.rm.service.sources.RMPendingAgentConnectionSource;
import com.hcl.test.rm.service.sources.RMPendingRemotePartlyLoadableSource;
import com.hcl.test.rm.service.sources.RMPendingRemoteSource;
import com.hcl.test.rm.service.sources.RMRemotePartlyLoadableSource;
import com.hcl.test.rm.service.sources.RMRemoteSource;
import com.hcl.test.rm.service.sources.RMSourceDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that acts as an accessor to source {@link IRMSource} instances
 * Depending on the agentId which is present in their {@link RMAnonymisedSourceParameters} it is a local
 * or agent's one. While all are indexed with the same {@link RMAnonymisedSourceParameters#getSourceId()} descendants
 * accessing are different depending on the configuration parameters
 * One can get the agent current clock skew
 */
public class RMWideSourcesAccessor implements IRMWideSourcesAccessor, IRemoteClientEventListener {
	private static Log log = LogFactory.getLog(RMWideDataCollectorsRegistry.class);

	private TenantInfo tenantInfo;
	private IRemoteClientsRegistry agentsRegistry;
	private RMDataCollectorsRegistry localDataCollectorsRegistry;
	private IRMSourcesRegistry sourcesRegistry;
	/**
	 * Maps each absent agent to the persisted sources waiting for it; compound read-modify-write
	 * steps lock on the map itself, and removePendingOnDeleteSource drops an agent's entry once
	 * its list is empty.
	 */
	private Map<RMAgent, List<RMPendingAgentConnectionSource>> missingAgents;

	/**
	 * Sole ctor
	 * @param tenantInfo the tenant info
	 * @param agentsRegistry the agents registry
	 * @param localDataCollectorsRegistry the local data collectors registry
	 */
	public RMWideSourcesAccessor(TenantInfo tenantInfo, IRemoteClientsRegistry agentsRegistry, RMDataCollectorsRegistry localDataCollectorsRegistry) {
		// The map is created before the listener is registered, because callbacks can arrive as
		// soon as registration happens and both callbacks use the map.
		missingAgents = new Hashtable<RMAgent, List<RMPendingAgentConnectionSource>>();

		this.tenantInfo = tenantInfo;
		this.agentsRegistry = agentsRegistry;
		this.agentsRegistry.addRemoteClientEventListener(this);
		this.localDataCollectorsRegistry = localDataCollectorsRegistry;
	}

	@Override
	public void setSourcesRegistry(IRMSourcesRegistry sourcesRegistry) {
		// Set after construction; onRemoteClientRemoved depends on it to list and flag the sources
		// of a lost agent.
		this.sourcesRegistry = sourcesRegistry;
	}

	/**
	 * Check {@link #missingAgents}, removes {@link RMPendingAgentConnectionSource#getSourceDocument()} if elligible
	 * @param agentId the agentId whose source is removed
	 * @param sourceId the sourceId that is removed
	 */
	private void removePendingOnDeleteSource(String agentId, String sourceId) {
		// Iterates over a copy of the keys because entries are removed inside the loop. For
		// example, with agent a1 pending s1 and s2, deleting s1 leaves [s2], and deleting s2 then
		// removes a1 so getMissingAgents no longer reports it.
		synchronized (missingAgents) {
			// missing agents are keyed by agent, so look the agent up by its id
			for (RMAgent missingAgent : new ArrayList<RMAgent>(missingAgents.keySet())) {
				if (Objects.equals(missingAgent.getId(), agentId)) {
					List<RMPendingAgentConnectionSource> pendingSources = missingAgents.get(missingAgent);
					pendingSources.removeIf(pendingSource -> Objects.equals(sourceId, pendingSource.getSourceDocument().getParameters().getSourceId()));
					if (pendingSources.isEmpty()) {
						missingAgents.remove(missingAgent);
					}
				}
			}
		}
	}
	
	@Override
	public long getAgentClockSkew(String agentId) {
		// An id the registry cannot resolve yields a skew of 0.
		RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
		if (agent != null) {
			return agent.getClockSkew();
		}
		return 0;
	}

	@Override
	public Collection<RMAgent> getMissingAgents() {
		synchronized (missingAgents) {
			// Returns a snapshot copy, so callers can iterate without holding the lock while the
			// map keeps changing.
			return new ArrayList<RMAgent>(missingAgents.keySet());
		}
	}

	@Override
	public void onRemoteClientAdded(RemoteClient client) {
		List<RMPendingAgentConnectionSource> pendingSources = null;
		// The agent is matched by id rather than by using the client as a key. The entry is
		// removed under the lock, so a given pending list is replayed at most once even if the
		// same agent is announced twice.
		synchronized (missingAgents) {
			// missing agents are keyed by agent, so look the agent up by its id
			for (RMAgent missingAgent : new ArrayList<RMAgent>(missingAgents.keySet())) {
				if (Objects.equals(missingAgent.getId(), client.getId())) {
					pendingSources = missingAgents.remove(missingAgent);
					break;
				}
			}
		}

		if (pendingSources != null) {
			log.trace("One incoming agent with " + pendingSources.size() + " sources");
			final List<RMPendingAgentConnectionSource> copy = pendingSources;
			// Recreation runs outside the lock on a new thread, so the registry callback does not
			// wait on remote calls. If the agent times out again, createPersistedSource parks the
			// source in missingAgents once more.
			new Thread(()->{
				for (RMPendingAgentConnectionSource pendingSource : copy) {
					try {
						createPersistedSource(pendingSource.getSourceDocument(), pendingSource.getCreationListener());
					} catch (RuntimeException e) {
						log.error("Failed to recreate a pending agent source", e);
						// One failing source is reported through onFatal and the loop goes on with
						// the rest.
						pendingSource.getCreationListener().onFatal(pendingSource.getSourceDocument());
					}
				}
			}).start();
		}
	}

	@Override
	public void onRemoteClientRemoved(RemoteClient client) {
		// put replaces any earlier list kept for the same agent key. Each listed source is then
		// marked with the pending-agent error in the sources registry, outside the lock.
		List<RMPendingAgentConnectionSource> pendingSources = sourcesRegistry.getSourcesWithAgent(client.getId());
		if (!pendingSources.isEmpty()) {
			log.trace("One new missing agent with " + pendingSources.size() + " sources");
			synchronized (missingAgents) {
				// The cast assumes every client in the agents registry is an RMAgent.
				missingAgents.put((RMAgent) client, pendingSources);
			}
			
			for (RMPendingAgentConnectionSource pendingSource : pendingSources) {
				sourcesRegistry.setSourcePendingAgentError(pendingSource.getSourceDocument().getParameters().getSourceId());
			}
		} else {
			log.trace("Lost one agent with no sources");
		}
	}
	@Override
	public void createPersistedSource(RMSourceDocument sourceDocument, IRMPersistedSourceCreationListener creationListener) {
		RMAnonymisedSourceParameters parameters = sourceDocument.getParameters();
		// Always a creation with the default locale, and the outcome has three cases. A null
		// result goes to onFatal, a pending remote source is parked for its agent and reported
		// through onPending, and anything else goes to onAvailable.
		IRMSource source = createOrModifySource(parameters, sourceDocument.getTitle(), true, Locale.getDefault());
		if (source == null) {
			creationListener.onFatal(sourceDocument);
			//issue reported by creation + warn user that this agent source failed its creation
		} else if (source instanceof IRMPendingRemoteSource) {
			synchronized (missingAgents) {
				// This lookup uses the document's agent object as the key, so it relies on RMAgent
				// equality, unlike the id matching used elsewhere in this class.
				List<RMPendingAgentConnectionSource> pendingSources = missingAgents.get(sourceDocument.getAgent());
				if (pendingSources == null) {
					pendingSources = new ArrayList<RMPendingAgentConnectionSource>();
					missingAgents.put(sourceDocument.getAgent(), pendingSources);
				}

				pendingSources.add(new RMPendingAgentConnectionSource(sourceDocument, creationListener));
			}
			creationListener.onPending(sourceDocument, source);
		} else {
			creationListener.onAvailable(sourceDocument, source);
		}
	}

	@Override
	public IRMSource createOrModifySource(RMAnonymisedSourceParameters parameters, String title, boolean isCreation, Locale locale) {
		String agentId = parameters.getAgentId();
		// Service ids take the local path below; any other id is treated as an agent id.
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					// The agent returns both the source info and the parameters it settled on, and
					// those parameters are attached to the info so they can be persisted.
					ISourceRemoteCallable.RMRemoteSourceAndParameters sourceAndParameters = callable.createOrModifySource(parameters, isCreation, locale);
					RMSourceInfo sourceInfo = sourceAndParameters.sourceInfo;
					RMSourceFactory.setAnonymisedSourceParametersToBePersisted(sourceInfo, sourceAndParameters.parameters);

					// The partly-loadable flag reported by the agent picks which remote source
					// class wraps the info.
					return sourceInfo.isPartlyLoadable() ? new RMRemotePartlyLoadableSource(sourceInfo, agentId, isCreation, this) :  new RMRemoteSource(sourceInfo, agentId, isCreation, this);
				} catch (RuntimeException e) {
					// Only timeouts fall through to the pending source below; any other runtime
					// exception propagates to the caller.
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else still some chance left.
					//I'd rather keep the sourceId and dataCollectorId information
				}
			}

			// Reached when the agent is unknown or timed out. The placeholder is built only from
			// locally known parameters plus the given title, and it carries a
			// pending-agent-connection configuration exception.
			RMSourceInfo sourceInfo = new RMSourceInfoBuilder().withDataCollectorId(parameters.getDataCollectorId()).withSourceId(parameters.getSourceId()).withParametersVersion(parameters.getVersion()).withTitle(title).build();
			RMSourceInfoBuilder.setConfigurationException(sourceInfo, new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance));

			return sourceInfo.isPartlyLoadable() ? new RMPendingRemotePartlyLoadableSource(sourceInfo, agentId, this) :  new RMPendingRemoteSource(sourceInfo, agentId, this);
		}//finally a local process:
		// For local sources the data collector id selects the model class. An unknown id logs an
		// error and returns null, which createPersistedSource treats as fatal.
		Class<?> modelClass = localDataCollectorsRegistry.getDataCollectorsRequestHelper().getModelClass(parameters.getDataCollectorId());
		if (modelClass != null) {
			return RMSourceFactory.createSource(modelClass, parameters);
		}

		log.error("Cannot find modelClass for dataCollector with id " + parameters.getDataCollectorId());
		return null;
	}
	
	@Override
	public void sourceRenamed(String agentId, String sourceId, long version, String newTitle) {
		// Renaming a local source needs no call here. A remote rename needs the agent to be known
		// and to pass the connectivity check, otherwise the pending-agent exception is thrown.
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null && agentsRegistry.checkConnectivity(agent)) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					callable.sourceRenamed(sourceId, version, newTitle);
					return;
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else the agent timed out.
				}
			}
			
			throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		}
	}

	@Override
	public RMSourceInfo translateSourceInfo(String agentId, RMSourceInfo sourceInfo, Locale locale) {
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null && agentsRegistry.checkConnectivity(agent)) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					RMSourceInfo translatedSourceInfo = callable.translateSourceInfo(sourceInfo.getSourceId(), locale);
					// The agent supplies only translated content, so the addedOn and
					// lastObservedOn timestamps are carried over from the info held by the
					// service.
					translatedSourceInfo.setAddedOn(sourceInfo.getAddedOn());
					translatedSourceInfo.setLastObservedOn(sourceInfo.getLastObservedOn());
					return translatedSourceInfo;
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else the agent timed out.
				}
			}
			
			throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		}
		
		// Local sources are translated in-process.
		return RMModelTools.translate(sourceInfo, locale);
	}

	@Override
	public void deleteSource(String agentId, String sourceId) {
		if (!RMSourceParameters.isServiceId(agentId)) {
			// The pending entry is removed first, even if the agent cannot be reached, so a later
			// reconnect does not recreate a deleted source.
			removePendingOnDeleteSource(agentId, sourceId);
			
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					callable.deleteSource(sourceId);
					return;
				} catch (RuntimeException e) {
					//still not connected, nor there while trying to reconnect
				}
			}

			log.error("Deleted an agent source while its agent was no longer connected");
		}
	}
	
	@Override
	public void setSelectedObservableDatas(String agentId, String sourceId, Set<String> selectedObservableDatas) {
		// For local sources this does nothing; a remote failure other than a timeout propagates.
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					callable.setSelectedObservableDatas(sourceId, selectedObservableDatas);
					return;
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else the agent timed out
				}
			}
			throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		}
	}
	
	@Override 
	public void load(String agentId, String sourceId, RMObservableContainer container, Locale locale) { 
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					// The agent's loaded container is copied into the caller's instance, so
					// references the caller already holds see the loaded content.
					PojoTools.copy(callable.loadObservableContainer(sourceId, container.getId(), locale), container, log);
					return;
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else the agent timed out
				}
			}
			throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		}
	}

	@Override
	public void load(String agentId, String sourceId, RMObservableData data, Locale locale) {
		if (!RMSourceParameters.isServiceId(agentId)) {
			RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
			if (agent != null) {
				try {
					ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
					// Same in-place copy as the container overload, applied to a single observable
					// data item.
					PojoTools.copy(callable.loadObservableData(sourceId, data.getId(), locale), data, log);
					return;
				} catch (RuntimeException e) {
					if (!(e.getCause() instanceof TimeoutException)) {
						throw e;
					}
					//else the agent timed out
				}
			}
			throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		}
	}

	@Override
	public RMObservationSet getNewObservationSet(String agentId, String sourceId) {
		// There is no service-id check here, so every id goes through the agents registry, and any
		// id it does not resolve ends in the pending-agent exception. The locale comes from
		// RMModelTools rather than from the caller.
		RMAgent agent = (RMAgent) agentsRegistry.getFromId(agentId);
		if (agent != null) {
			try {
				ISourceRemoteCallable callable = agentsRegistry.getRemoteCallable(agent, ISourceRemoteCallable.class);
				return callable.getNewObservationSet(sourceId, RMModelTools.getLocale());
			} catch (RuntimeException e) {
				if (!(e.getCause() instanceof TimeoutException)) {
					throw e;
				}
				//else the agent timed out
			}
		}
		throw new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
	}
}
