package com.hcl.test.rm.service.extensions.registry;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.remote.server.IRemoteClientEventListener;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMModelBaseBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.remote.agent.RMAgent;
import com.hcl.test.rm.remote.agent.callables.datacollector.IDataCollectorRemoteCallable;
import com.hcl.test.rm.service.core.events.IRMEventPublisher;
import com.hcl.test.rm.service.core.events.RMEvent;
import com.hcl.test.rm.service.core.events.RMEventBuilder;
import com.hcl.test.rm.service.core.events.RMEventInfo;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tracks which data collectors the local service (a null agent) and each connected agent provide,
 * and caches their infos until the set of providers changes.
 */
public class RMWideDataCollectorsRegistry implements IRemoteClientEventListener, IRMWideDataCollectorsRegistry {

	private static Log log = LogFactory.getLog(RMWideDataCollectorsRegistry.class);
	private RMDataCollectorsRegistry localDataCollectorsRegistry;
	private IRMEventPublisher eventPublisher;
	private TenantInfo tenantInfo;
	/**
	 * A null element stands for the local service. Entries are never removed, so a set can be
	 * empty once its last agent leaves.
	 */
	private Map<String, Set<RMAgent>> agentsForDataCollectorIds = new HashMap<String, Set<RMAgent>>();
	private IRemoteClientsRegistry agentsRegistry;
	private Map<String, RMDataCollectorInfo> dataCollectorInfos = new LinkedHashMap<String, RMDataCollectorInfo>();
	/**
	 * Starts false, so the first read builds the cache. Cleared when an id gains its first
	 * provider or loses its last one.
	 */
	private volatile boolean dataCollectorInfosUptoDate;
	private Locale dataCollectorInfosLocale;
	private Object dataCollectorInfosUpdateLock = new Object();
	/**
	 * May hold duplicates; merges skip entries already present.
	 */
	private List<RMDataCollectorInfo> persistedDataCollectorInfos = new ArrayList<RMDataCollectorInfo>();

	public RMWideDataCollectorsRegistry(TenantInfo tenantInfo, IRemoteClientsRegistry agentsRegistry, RMDataCollectorsRegistry localDataCollectorsRegistry, IRMEventPublisher eventPublisher) {
		this.tenantInfo = tenantInfo;
		this.agentsRegistry = agentsRegistry;
		this.agentsRegistry.addRemoteClientEventListener(this);
		this.localDataCollectorsRegistry = localDataCollectorsRegistry;
		this.eventPublisher = eventPublisher;
		for (String dataCollectorId : this.localDataCollectorsRegistry.getDataCollectorsRequestHelper().getDataCollectorIds()) {
			// The null agent registers the local service as the provider of each locally known id.
			addAgent(dataCollectorId, null);
		}
	}

	/**
	 * Adds the supplied agent as a provider for the specified dataCollectorId
	 * 
	 * @param dataCollectorId
	 * @param agentOrNullForService
	 * @return true if a new agent was added
	 */
	private boolean addAgent(String dataCollectorId, RMAgent agentOrNullForService) {
		boolean isNew = false;
		Set<RMAgent> agents = null;
		synchronized (agentsForDataCollectorIds) {
			agents = agentsForDataCollectorIds.get(dataCollectorId);
			isNew = (agents == null || agents.isEmpty());
			// There might be a chance to have an existing entry with an
			// empty set of agent, if so reuse it
			if (agents == null) {
				agents = new LinkedHashSet<RMAgent>();
				agentsForDataCollectorIds.put(dataCollectorId, agents);
			}
			// &= keeps the flag false if it already was; it is only cleared here when the id had
			// no provider.
			dataCollectorInfosUptoDate &= !isNew;
		}

		synchronized (agents) {
			boolean added = agents.add(agentOrNullForService);
			// The result is also true when this agent is new for an id that other providers
			// already had. Only the first-provider case invalidates the cache.
			isNew |= added;
		}
		return isNew;
	}

	/**
	 * Returns true when the id's set ends up empty, including when it was already empty. An
	 * unknown id returns false.
	 */
	private boolean removeAgent(String dataCollectorId, RMAgent agentOrNullForService) {
		boolean wasLast = false;
		Set<RMAgent> agents = null;
		synchronized (agentsForDataCollectorIds) {
			agents = agentsForDataCollectorIds.get(dataCollectorId);
		}

		if (agents != null) {
			synchronized (agents) {
				agents.remove(agentOrNullForService);
				wasLast = agents.isEmpty();
				dataCollectorInfosUptoDate &= !wasLast;
			}
		}
		return wasLast;
	}

	@Override
	public void addPersistedDataCollectorInfo(RMAgent agent, RMDataCollectorInfo dataCollectorInfo) {
		addAgent(dataCollectorInfo.getDataCollectorId(), agent);
		persistedDataCollectorInfos.add(dataCollectorInfo);
		// The first info cached for an id wins.
		if (!dataCollectorInfos.containsKey(dataCollectorInfo.getDataCollectorId())) {
			dataCollectorInfos.put(dataCollectorInfo.getDataCollectorId(), dataCollectorInfo);
		}
	}

	private void addPersistedDataCollectorInfos(List<RMDataCollectorInfo> infos) {
		for (RMDataCollectorInfo dataCollectorInfo : persistedDataCollectorInfos) {
			if (!infos.contains(dataCollectorInfo)) {
				infos.add(dataCollectorInfo);
			}
		}
	}

	private void addPersistedDataCollectorIds(List<String> ids) {
		for (RMDataCollectorInfo dataCollectorInfo : persistedDataCollectorInfos) {
			if (!ids.contains(dataCollectorInfo.getDataCollectorId())) {
				ids.add(dataCollectorInfo.getDataCollectorId());
			}
		}
	}

	@Override
	public void onRemoteClientAdded(RemoteClient client) {
		RMAgent agent = (RMAgent) client;
		log.trace("Adding agent " + agent);
		boolean newDataCollector = false;
		for (String dataCollectorId : agent.getSupportedDataCollectorIds()) {
			newDataCollector |= addAgent(dataCollectorId, agent);
		}
		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.AGENT_ADDED)
				.withParameter("agentId", agent.getId())
				.withParameter("hostname", agent.getHostname())
				.build();
		eventPublisher.publishEvent(event);
		// Fires whenever addAgent reported a change for any supported id.
		if (newDataCollector) {
			// One new data collector is provided => force refresh of UI
			// for all team members
			event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.DATA_COLLECTORS_LIST_CHANGED).build();
			eventPublisher.publishEvent(event);
		}
	}

	@Override
	public void onRemoteClientRemoved(RemoteClient client) {
		RMAgent agent = (RMAgent) client;
		log.trace("Removing agent " + agent);
		boolean removedDataCollector = false;
		for (String dataCollectorId : agent.getSupportedDataCollectorIds()) {
			removedDataCollector |= removeAgent(dataCollectorId, agent);
		}
		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.AGENT_REMOVED)
				.withParameter("agentId", agent.getId())
				.withParameter("hostname", agent.getHostname())
				.build();
		eventPublisher.publishEvent(event);
		if (removedDataCollector) {
			// One data collector is no longer provided => force refresh of UI
			// for all team members
			event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.DATA_COLLECTORS_LIST_CHANGED).build();
			eventPublisher.publishEvent(event);
		}
	}

	@Override
	public RMAgent getAgent(String agentId) {
		return (RMAgent) agentsRegistry.getFromId(agentId);
	}

	/**
	 * Get the agents that support the specified data collector id
	 * 
	 * @param dataCollectorId
	 * @return a copy of the supporting agents (null entry for the local service),
	 *         or null if the data collector id is unknown
	 */
	@Override
	public List<RMAgent> getAgentsSupporting(String dataCollectorId) {
		Set<RMAgent> agents = null;
		synchronized (agentsForDataCollectorIds) {
			agents = agentsForDataCollectorIds.get(dataCollectorId);
		}
		if (agents != null) {
			synchronized (agents) {
				// Copied under the set's lock, so callers iterate without holding it.
				return new ArrayList<RMAgent>(agents);
			}
		}
		return null;
	}

	@Override
	public RMDataCollectorInfo getDataCollectorInfo(String dataCollectorId, Locale locale) {
		ensureDataCollectorInfoUpToDate(locale);
		synchronized (dataCollectorInfosUpdateLock) {
			return dataCollectorInfos.get(dataCollectorId);
		}
	}

	@Override
	public List<RMDataCollectorInfo> getDataCollectorInfos(Collection<RMAgent> missingAgents, Locale locale) {
		ensureDataCollectorInfoUpToDate(locale);
		List<RMDataCollectorInfo> copy = null;
		synchronized (dataCollectorInfosUpdateLock) {
			copy = new ArrayList<RMDataCollectorInfo>(dataCollectorInfos.values());
		}
		copy.replaceAll(RMModelTools::copy);
		
		for (RMDataCollectorInfo dataCollectorInfo : copy) {
			// Each caller gets copies of the cached infos, so this flag is its own. For example,
			// providers {null} give true; providers {A} with A in missingAgents stay null.
			RMModelBaseBuilder.setProperty(dataCollectorInfo, "canCreateOrModify", null);
			List<RMAgent> agentsSupporting = getAgentsSupporting(dataCollectorInfo.getDataCollectorId());
			for (RMAgent agent : agentsSupporting) {
				if ((agent == null) || !missingAgents.contains(agent)) {
					RMModelBaseBuilder.setProperty(dataCollectorInfo, "canCreateOrModify", true);
					break;
				}
			}
		}
		
		return copy;
	}

	private void ensureDataCollectorInfoUpToDate(Locale locale) {
		// Lock order is update lock, then the map, then a set. addAgent and removeAgent never take
		// the update lock. Readers block here while remote calls run.
		synchronized (dataCollectorInfosUpdateLock) {
			if (!dataCollectorInfosUptoDate || !Objects.equals(locale, dataCollectorInfosLocale)) {
				List<RMDataCollectorInfo> infos = new ArrayList<RMDataCollectorInfo>(localDataCollectorsRegistry.getDataCollectorsRequestHelper().getDataCollectorInfos(locale));
				addPersistedDataCollectorInfos(infos);
				List<String> collected = localDataCollectorsRegistry.getDataCollectorsRequestHelper().getDataCollectorIds();
				addPersistedDataCollectorIds(collected);
				Set<String> dataCollectorIds = null;
				synchronized (agentsForDataCollectorIds) {
					dataCollectorIds = new HashSet<String>(agentsForDataCollectorIds.keySet());
					dataCollectorInfosUptoDate = true;
				}
				for (String dataCollectorId : dataCollectorIds) {
					//
					// if core services does not provide the dataCollectorId
					// locally then search among the agents
					//
					if (!collected.contains(dataCollectorId)) {
						// Agents are asked in insertion order. The search stops at the first one
						// returning a non-null list.
						for (RemoteClient agent : getAgentsSupporting(dataCollectorId)) {
							if (agent != null) {
								try {
									// One of the agent can provide a dataCollectorInfo ?
									IDataCollectorRemoteCallable callable = (IDataCollectorRemoteCallable) agentsRegistry.getRemoteCallable(agent, IDataCollectorRemoteCallable.class);
									List<RMDataCollectorInfo> remoteInfos = callable.getDataCollectorInfos(locale);
									if (remoteInfos != null) {
										for (RMDataCollectorInfo remoteInfo : remoteInfos) {
											// Ids already known, whether local, persisted or from
											// an earlier agent, take precedence.
											if (!collected.contains(remoteInfo.getDataCollectorId())) {
												log.trace("Adding dataCollector with id " + remoteInfo.getDataCollectorId() + " offered by an agent");
												collected.add(remoteInfo.getDataCollectorId());
												infos.add(remoteInfo);
											}
										}
										break;
									}

								} catch (RuntimeException e) {
									// Only timeouts are skipped. Any other exception leaves the
									// flag false, so the next read rebuilds.
									if (!(e.getCause() instanceof TimeoutException)) {
										dataCollectorInfosUptoDate = false;
										throw e;
										// else ignore the exception as a
										// communication error met with
										// this agent, and continue anyway
										// investigating if another agent
										// can provide this dataCollectorId
									}
								}
							}
						}
					}
				}
				dataCollectorInfos.clear();
				for (RMDataCollectorInfo info : infos) {
					// Within one pass the first info for an id wins. The cache is rebuilt for
					// each new locale.
					if (!dataCollectorInfos.containsKey(info.getDataCollectorId())) {
						dataCollectorInfos.put(info.getDataCollectorId(), info);
					}
				}
				// The flag was set when the ids were taken, so a later invalidation is kept.
				dataCollectorInfosLocale = locale;
			}
		}
	}

	/**
	 * Get the FormModel of the specified data collector id.
	 * 
	 * @param dataCollectorId
	 * @return the form, or null if neither the local service nor any agent provides it
	 */
	@Override
	public FormModel getForm(String dataCollectorId, Locale locale) {
		// First look locally
		FormModel form = localDataCollectorsRegistry.getDataCollectorsRequestHelper().getForm(dataCollectorId, locale);
		if (form == null) {
			//
			// if core services does not provide the form then
			// search among the agents
			//
			List<RMAgent> agentsSupporting = getAgentsSupporting(dataCollectorId);
			if (agentsSupporting != null) {
				for (RMAgent agent : agentsSupporting) {
					// Unreachable agents are skipped without a remote call.
					if (!agentsRegistry.checkConnectivity(agent)) {
						continue;
					}
					try {
						// One of the agent can provide a form ?
						IDataCollectorRemoteCallable callable = (IDataCollectorRemoteCallable) agentsRegistry.getRemoteCallable(agent, IDataCollectorRemoteCallable.class);
						form = callable.getForm(dataCollectorId, locale);
						if (form != null) {
							return form;
						}
					} catch (RuntimeException e) {
						if (!(e.getCause() instanceof TimeoutException)) {
							throw e;
						}
						// else ignore the exception as a
						// communication error met with
						// this agent, and continue anyway trying
						// to get FormModel with other agents (if any)
						// that provide the same data collector
					}
				}
			}
		}
		// Null when neither the local service nor any reachable agent returned a form.
		return form;
	}

}
