/*
 * Keeps one tenant's sources in two maps keyed by source id: the live IRMSource objects, and
 * RMSourceDocument records (title, parameters, dates, selection, agent, data collector info) saved
 * as pretty-printed JSON after each change. The constructor registers with the wide sources
 * accessor and then loads the file. Loading re-creates each saved source on its own thread, and
 * RMPersistedSourceCreationListener puts each one back as the accessor reports it. Create, modify,
 * rename and delete keep titles unique, check a version number, save, tell the agent unless the
 * agent id is a service id, and publish an event. Queries read the live source info, load lazy
 * containers of partly loadable sources and cache the latest observation set per source.
 */
package com.hcl.test.rm.service.sources.registry;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.registries.IShutdownableRegistry;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMModelBaseBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.model.query.IRMFreshObservableContainerProvider;
import com.hcl.test.rm.model.query.RMQueryBuilder;
import com.hcl.test.rm.model.tools.RMModelLookupTools;
import com.hcl.test.rm.service.core.events.IRMEventPublisher;
import com.hcl.test.rm.service.core.events.RMEvent;
import com.hcl.test.rm.service.core.events.RMEventBuilder;
import com.hcl.test.rm.service.core.events.RMEventInfo;
import com.hcl.test.rm.service.core.nls.RMCoreNLSMessages;
import com.hcl.test.rm.service.core.storage.IRMFileStorageConfiguration;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.extensions.registry.RemoteRootCause;
import com.hcl.test.rm.service.sources.IRMPersistedSourceCreationListener;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;
import com.hcl.test.rm.service.sources.RMPendingAgentConnectionSource;
import com.hcl.test.rm.service.sources.RMSourceDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * On shutdown the registry only saves its documents. The documents map, uniqueNames and the save
 * calls are guarded by this object's monitor.
 */
public final class RMSourcesRegistry implements IRMSourcesRegistry, IShutdownableRegistry {

	private static Log log = LogFactory.getLog(RMSourcesRegistry.class);

	/**
	 * Passed to the accessor when a saved source is re-created. Both the pending and the available
	 * callbacks end in addSource, so either one puts the source back under the saved title without
	 * adding a suffix.
	 */
	private final class RMPersistedSourceCreationListener implements IRMPersistedSourceCreationListener {
		
		/**
		 * Replaced in onAvailable by parameters derived from the live source, so later saves write
		 * what the source reports.
		 */
		private RMAnonymisedSourceParameters parameters;
		private RMSourceDocument sourceDocument;

		private RMPersistedSourceCreationListener(RMAnonymisedSourceParameters parameters, RMSourceDocument sourceDocument) {
			this.parameters = parameters;
			this.sourceDocument = sourceDocument;
		}
		
		/**
		 * Takes the registry lock in separate short blocks rather than holding it across the agent
		 * call, the save and the event. The title comes from the document, not the source, because
		 * it was already unique when it was saved.
		 */
		private void addSource(IRMSource source) {
			synchronized (RMSourcesRegistry.this) {
				sources.put(parameters.getSourceId(), source);
			}
			
			RMSourceInfo sourceInfo = source.getSourceInfo();
			synchronized (RMSourcesRegistry.this) {
				if (!uniqueNames.contains(sourceDocument.getTitle())) {
					uniqueNames.add(sourceDocument.getTitle());
				}
			}
			RMSourceInfoBuilder.setTitle(sourceInfo, sourceDocument.getTitle());
			sourceInfo.setAddedOn(sourceDocument.getAddedOn());

			// A source with a configuration exception has not observed anything, so it takes the
			// saved last-observed date. Otherwise the date flows the other way, from the source
			// into the document.
			if (sourceInfo.getConfigurationException() != null) {
				sourceInfo.setLastObservedOn(sourceDocument.getLastObservedOn());
				log.warn("Source " + sourceDocument.getTitle() + " cannot be created: "
						+ RMModelTools.translateConfigurationException(sourceInfo, Locale.getDefault())
								.getConfigurationStatus());
			} else {
				sourceDocument.setLastObservedOn(sourceInfo.getLastObservedOn());
				if (!RMSourceParameters.isServiceId(parameters.getAgentId())) {
					// Agent needs to know about the persisted title
					wideSourcesAccessor.sourceRenamed(parameters.getAgentId(), parameters.getSourceId(), parameters.getVersion(), sourceDocument.getTitle());
				}

				log.info("Source " + sourceDocument.getTitle() + " created successfully");
			}
			// save() takes no lock of its own, so every caller holds the registry monitor while
			// calling it.
			synchronized (RMSourcesRegistry.this) {
				save();
			}
			
			// Reapplies the saved selection to the new source, which also sends it to the agent
			// and loads the lazy parent containers it needs.
			Set<String> selectedObservableDatas = sourceDocument.getSelectedObservableDatas();
			setSelectedObservableDatasAndLoad(source, parameters.getAgentId(), selectedObservableDatas);
			
			publishSourceStatusChangedEvent(sourceInfo, sourceDocument);
		}

		@Override
		public void onPending(RMSourceDocument sourceDocument, IRMSource source) {
			addSource(source);
		}
		
		@Override
		public void onAvailable(RMSourceDocument sourceDocument, IRMSource source) {
			// Anonymised parameters are rebuilt from the now-available source and stored in the
			// document before addSource saves it, so the file matches the live source.
			parameters = RMSourceFactory.getAnonymisedParametersToBePersisted(source.getSourceInfo());
			sourceDocument.setParameters(parameters);
			addSource(source);
		}
		
		@Override
		public void onFatal(RMSourceDocument sourceDocument) {
			// Only logs the failure: the source is not put into the sources map, so getSources
			// leaves this id out.
			log.error("Failed to create source for " + parameters.getSourceId());
		}
		
	}
	
	/**
	 * Root object of the JSON file. The type annotation on the map writes the class of each
	 * document value, so documents are read back as the class they were written with. The
	 * LinkedHashMap keeps creation order for listing and for the file.
	 */
	private static class PersistedData {

		@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
		public Map<String, RMSourceDocument> sourceDocuments = new LinkedHashMap<String, RMSourceDocument>();
	}

	private static final String REGISTRY_FILE_NAME = "sourcesRegistry.json";

	/**
	 * Titles in use, rebuilt as saved sources are re-created and kept in step by create, modify,
	 * rename and delete under the registry monitor.
	 */
	private Set<String> uniqueNames = new HashSet<>();
	private TenantInfo tenantInfo;

	private IRMWideDataCollectorsRegistry wideDataCollectorsRegistry;
	private IRMWideSourcesAccessor wideSourcesAccessor;

	/**
	 * Null until load() runs; save() checks for this.
	 */
	private PersistedData persistedData;

	/** Sources by source id. */

	private Map<String, IRMSource> sources = new Hashtable<>();
	/**
	 * Latest observation set per source id, reused by getNewObservationSet while it is younger
	 * than the caller's maximum age, and dropped on delete.
	 */
	private Map<String, RMObservationSet> latestObservations = new Hashtable<>();

	private IRMFileStorageConfiguration fileStorageConfiguration;

	private IRMEventPublisher eventPublisher;

	/**
	 * Used only when there is no tenant and no storage path; it is created once and then reused.
	 */
	private File testTempRegistryFile;

	/**
	 * Set when the registry file exists but cannot be read; from then on save() writes nothing for
	 * the life of this object.
	 */
	private boolean registryUnreadable;

	/**
	 * The registry registers itself with the accessor before load(), because load starts threads
	 * that create sources through that accessor. The constructor returns before those sources
	 * exist.
	 */
	public RMSourcesRegistry(TenantInfo tenantInfo, IRMWideDataCollectorsRegistry wideDataCollectorsRegistry,
			IRMWideSourcesAccessor wideSourcesAccessor, IRMFileStorageConfiguration fileStorageConfiguration, IRMEventPublisher eventPublisher) {
		this.tenantInfo = tenantInfo;
		this.wideDataCollectorsRegistry = wideDataCollectorsRegistry;
		this.wideSourcesAccessor = wideSourcesAccessor;
		this.fileStorageConfiguration = fileStorageConfiguration;
		this.eventPublisher = eventPublisher;

		wideSourcesAccessor.setSourcesRegistry(this);
		
		load();
	}

	/**
	 * Chooses the registry file. With a tenant it is <storage path>/<tenant
	 * id>/sourcesRegistry.json, and the folder is created if it is missing; the storage path is
	 * used without a null check here, so a tenant needs one. Without a tenant it sits directly
	 * under the storage path, and with neither it is a temporary file.
	 */
	private File getRegistryFile() {
		Path sourcesStoragePath = fileStorageConfiguration.getSourcesStoragePath();
		if (tenantInfo != null) {
			File folder = new File(sourcesStoragePath.toFile(), tenantInfo.getTenantId());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			return new File(folder, REGISTRY_FILE_NAME);
		} else if (sourcesStoragePath != null) {
			return new File(sourcesStoragePath.toFile(), REGISTRY_FILE_NAME);
		} else {
			if (testTempRegistryFile == null) {
				try {
					// The temporary file is created only to get a unique name and is then deleted,
					// so load sees no file until the first save writes one. deleteOnExit removes
					// that later file when the JVM exits.
					testTempRegistryFile = File.createTempFile(REGISTRY_FILE_NAME, ".json");
					testTempRegistryFile.delete();
					testTempRegistryFile.deleteOnExit();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
			return testTempRegistryFile;
		}
	}

	private void save() {
		// This is skipped before load() has run, when there is nothing to write, and after the
		// registry file could not be read, so that file is kept as it is.
		if (persistedData != null && !registryUnreadable) {
			File registry = getRegistryFile();
			ObjectMapper mapper = new ObjectMapper();
			try {
				// A write failure is only logged, so the in-memory state can be ahead of the file
				// until the next save succeeds.
				mapper.writerWithDefaultPrettyPrinter().writeValue(registry, persistedData);
			} catch (IOException e) {
				log.error("Saving registry", e);
			}
		}
	}

	private void load() {
		// Starts from empty data, so a missing file, a null read or a file without a documents map
		// leaves an empty registry that save() can write.
		persistedData = new PersistedData();

		File registry = getRegistryFile();
		if (registry.exists()) {
			PersistedData readPersistedData = null;
			ObjectMapper mapper = new ObjectMapper();
			try {
				readPersistedData = mapper.readValue(registry, PersistedData.class);
				if (readPersistedData != null) {
					if (readPersistedData.sourceDocuments != null) {
						persistedData = readPersistedData;
					}
				}

				// Cleared only after a successful read, so the maps are rebuilt from the file's
				// documents alone.
				uniqueNames.clear();
				sources.clear();
				
				int index = 0;
				for (final RMSourceDocument sourceDocument :  getSourceDocuments()) {
					// Each document's data collector info is registered with the wide registry
					// before its creation thread starts.
					wideDataCollectorsRegistry.addPersistedDataCollectorInfo(sourceDocument.getAgent(), sourceDocument.getDataCollectorInfo());
					// One thread per source, named sourceCreator-1, sourceCreator-2 and so on, so
					// a slow agent does not hold up construction. Until the listener runs,
					// getSource returns null for that id.
					new Thread(() -> createPersistedSource(sourceDocument), "sourceCreator-" + (++index)).start();
				}
							
			} catch (IOException e) {
				// Jackson parse errors are IOExceptions too, so a corrupt file also blocks saving
				// while the registry runs with empty data.
				registryUnreadable = true;
				log.error(e.getMessage(), e);
			}
		}
	}

	private void createPersistedSource(RMSourceDocument sourceDocument) {
		log.trace("Recreating a persisted source...");
		RMAnonymisedSourceParameters parameters = sourceDocument.getParameters();
		// The accessor reports the result to the new listener through onPending, onAvailable or
		// onFatal.
		wideSourcesAccessor.createPersistedSource(sourceDocument, new RMPersistedSourceCreationListener(parameters, sourceDocument));
	}
	
	@Override
	public void setSourcePendingAgentError(String sourceId) {
		RMSourceInfo sourceInfo = getSource(sourceId).getSourceInfo();
		RMException exception = new RMException(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION, RMCoreNLSMessages.instance);
		RMSourceInfoBuilder.setConfigurationException(sourceInfo, exception);
		RMSourceDocument sourceDocument = getSourceDocument(sourceInfo.getSourceId());
		publishSourceStatusChangedEvent(sourceInfo, sourceDocument);	
	}
	
	/**
	 * Acts only when a new exception is given or an old one must be cleared. A null exception on a
	 * source with no error does nothing, so repeated successful observations publish no status
	 * events. A pending-agent-connection error starts another background creation of the source
	 * from its document.
	 */
	private void setSourceInfoError(RMSourceInfo sourceInfo, RMException exception) {
		if ((exception != null) || (sourceInfo.getConfigurationException() != null)) {
			RMSourceInfoBuilder.setConfigurationException(sourceInfo, exception);
			RMSourceDocument sourceDocument = getSourceDocument(sourceInfo.getSourceId());
			publishSourceStatusChangedEvent(sourceInfo, sourceDocument);
			if (exception != null) {
				Object rootCause = exception.getRootCause();
				if (rootCause.equals(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION)) {
					new Thread(() -> {
						createPersistedSource(sourceDocument);	
					}).start();
				}
			}	
		}
	}

	/**
	 * The title is read from the document because it always holds the title in use, which the
	 * source info may not have yet.
	 */
	private void publishSourceStatusChangedEvent(RMSourceInfo sourceInfo, RMSourceDocument sourceDocument) {
		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SOURCE_STATUS_CHANGED)
				.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
				.withParameter("sourceId", sourceInfo.getSourceId())
				.withParameter("title", sourceDocument.getTitle()).build();
		eventPublisher.publishEvent(event);
	}

	@Override
	public List<RMDataCollectorInfo> decorateInUse(List<RMDataCollectorInfo> dataCollectorInfos) {
		Collection<RMSourceDocument> copy = null;
		synchronized (RMSourcesRegistry.this) {
			copy = new ArrayList<>(getSourceDocuments());
		}
		Set<String> inUseDataCollectorIds = new HashSet<>();
		for (RMSourceDocument sourceDocument : copy) {
			inUseDataCollectorIds.add(sourceDocument.getParameters().getDataCollectorId());
		}
		for (RMDataCollectorInfo dataCollectorInfo : dataCollectorInfos) {
			if (inUseDataCollectorIds.contains(dataCollectorInfo.getDataCollectorId())) {
				RMModelBaseBuilder.setProperty(dataCollectorInfo, "isInUse", true);
			} else {
				RMModelBaseBuilder.setProperty(dataCollectorInfo, "isInUse", null);
			}
		}
		return dataCollectorInfos;
	}

	@Override
	public long lastModified() {
		// Returns the file's timestamp, which java.io.File reports as 0 when the file does not
		// exist.
		return getRegistryFile().lastModified();
	}
	
	@Override
	public synchronized void shutdown() {
		save();
	}

	private RMAnonymisedSourceParameters getSourceParameters(String sourceId) {
		RMSourceDocument sourceDocument = getSourceDocument(sourceId);
		return sourceDocument != null ? sourceDocument.getParameters() : null;
	}

	/**
	 * This and the next two accessors lock the registry. getSourceDocuments returns a copy, so
	 * callers can iterate while other threads change the map.
	 */
	private synchronized IRMSource getSource(String sourceId) {
		return sources.get(sourceId);
	}

	private synchronized RMSourceDocument getSourceDocument(String sourceId) {
		return persistedData.sourceDocuments.get(sourceId);
	}

	private synchronized Collection<RMSourceDocument> getSourceDocuments() {
		return new LinkedList<>(persistedData.sourceDocuments.values());
	}

	@Override
	public OperationStatus<?> getSources(String sourceId, String dataCollectorId, Locale locale) {
		RMModelTools.setLocale(locale);

		Set<RMSourceInfo> results = new LinkedHashSet<>();

		if (sourceId == null) {
			// Get all (filtered by data collector id if any)
			for (RMSourceDocument sourceDocument : getSourceDocuments()) {
				IRMSource source = getSource(sourceDocument.getParameters().getSourceId());
				if (source != null) {
					RMSourceInfo sourceInfo = source.getSourceInfo();
					if ((dataCollectorId == null) || (dataCollectorId.equals(sourceInfo.getDataCollectorId()))) {
						String agentId = sourceDocument.getParameters().getAgentId();
						synchronized (source) {
							addSourceInfo(sourceInfo, agentId, results, locale);
						}
					}
				}
			}
		} else {
			// Exactly one source with the given id
			RMSourceParameters parameters = getSourceParameters(sourceId);
			if (parameters != null) {
				IRMSource source = getSource(sourceId);
				if (source != null) {
					RMSourceInfo sourceInfo = source.getSourceInfo();
					String agentId = parameters.getAgentId();
					synchronized (source) {
						addSourceInfo(sourceInfo, agentId, results, locale);
					}
				}
			}
		}

		if (!results.isEmpty()) {
			return new OperationStatus<>(200, results);
		} else {
			// Picks the 404 message: an id given gives not-found; no id but a collector filter
			// gives no-result-for-filter; neither gives plain no-result.
			String tag = (sourceId != null
					? "ERROR_SOURCE_DEFINITION_NOT_FOUND"
					: (dataCollectorId != null
							? "ERROR_FILTER_SOURCE_DEFINITION_NO_RESULT"
							: "ERROR_SOURCE_DEFINITION_NO_RESULT"));
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage(tag, locale));
		}
	}

	/**
	 * A source still waiting for its agent cannot ask that agent to translate, so its error is
	 * translated locally. For the others the accessor translates. If that fails, the error is
	 * recorded on the source (which may start another creation) and the untranslated info is
	 * returned.
	 */
	private void addSourceInfo(RMSourceInfo sourceInfo, String agentId, Set<RMSourceInfo> results, Locale locale) {
		if ((sourceInfo.getConfigurationException() != null)
				&& (sourceInfo.getConfigurationException().getKey().equals(RemoteRootCause.ERROR_PENDING_AGENT_CONNECTION.name()))) {
			RMModelTools.translateConfigurationException(sourceInfo, locale);
			results.add(sourceInfo);
		} else {
			try {
				results.add(wideSourcesAccessor.translateSourceInfo(agentId, sourceInfo, locale));
			} catch (RMException e) {
				setSourceInfoError(sourceInfo, e);
				results.add(sourceInfo);
			}
		}
	}

	@Override
	public OperationStatus<?> getSourceParameters(String sourceId, Locale locale) {
		RMAnonymisedSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters == null) {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		} else {
			return new OperationStatus<>(200, parameters);
		}
	}

	/**
	 * Returns true if another name had to be created to ensure uniqueness
	 */
	private static boolean ensureUniqueness(String proposed, Set<String> existings, StringBuilder unique) {
		// Suffixes start at 2 because index is incremented before use. For example, with "Disk"
		// and "Disk (2)" taken, the result is "Disk (3)". The caller adds the result to the set.
		if (existings.contains(proposed)) {
			String attempted;
			int index = 1;

			do {
				attempted = proposed + " (" + (++index) + ")";
			} while (existings.contains(attempted));

			unique.append(attempted);
			return true;
		}
		return false;
	}

	@Override
	public OperationStatus<String> create(RMAnonymisedSourceParameters parameters, IRMSource source, Locale locale) {
		RMSourceInfo sourceInfo = source.getSourceInfo();
		String translatedTitle = sourceInfo.getTitle();
		if (RMSourceParameters.isServiceId(parameters.getAgentId())) {
			translatedTitle = RMModelTools.translateTitle(sourceInfo, locale);
		}

		boolean titleChanged = false;
		synchronized (this) {
			StringBuilder newUnique = new StringBuilder();
			// Both assigns the flag and tests it; the flag is used again after the lock to decide
			// whether to tell the agent.
			if (titleChanged = ensureUniqueness(translatedTitle, uniqueNames, newUnique)) {
				translatedTitle = newUnique.toString();
				RMSourceInfoBuilder.setTitle(sourceInfo, translatedTitle);
			}
			uniqueNames.add(translatedTitle);
			sources.put(parameters.getSourceId(), source);

			RMSourceDocument sourceDocument = new RMSourceDocument();
			sourceDocument.setParameters(parameters);

			sourceDocument.setAddedOn(sourceInfo.getAddedOn());
			sourceDocument.setLastObservedOn(sourceInfo.getLastObservedOn());
			sourceDocument.setSelectedObservableDatas(sourceInfo.getSelectedObservableDatas());
			sourceDocument.setDataCollectorInfo(wideDataCollectorsRegistry.getDataCollectorInfo(parameters.getDataCollectorId(), locale));

			sourceDocument.setAgent(wideDataCollectorsRegistry.getAgent(parameters.getAgentId()));

			sourceDocument.setTitle(translatedTitle);

			persistedData.sourceDocuments.put(parameters.getSourceId(), sourceDocument);
			save();
		}

		if (titleChanged && !RMSourceParameters.isServiceId(parameters.getAgentId())) {
			// Agent needs to know about renaming
			wideSourcesAccessor.sourceRenamed(parameters.getAgentId(), parameters.getSourceId(), parameters.getVersion(),
					translatedTitle);
		}

		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SOURCE_ADDED)
				.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
				.withParameter("sourceId", sourceInfo.getSourceId())
				.withIgnorableParameter("title", translatedTitle).build();
		eventPublisher.publishEvent(event);

		return new OperationStatus<>(201,
				RMCoreNLSMessages.instance.getMessage("SUCCESS_SOURCE_DEFINITION_CREATED", locale));
	}

	/**
	 * Optimistic check on the stored parameters: knownVersion must equal the stored version. A
	 * higher stored version means a concurrent change, and a lower one means the caller sent a
	 * version that never existed. On a match the stored version is incremented and null is
	 * returned. For example, stored 3 and known 3 leaves stored at 4.
	 */
	private OperationStatus<String> checkParametersVersion(RMSourceParameters parameters, long knownVersion,
			Locale locale) {
		synchronized (parameters) {
			if (parameters.getVersion() > knownVersion) {
				return new OperationStatus<>(409, RMCoreNLSMessages.instance
						.getMessage("ERROR_SOURCE_DEFINITION_CONCURRENT_MODIFICATION", locale));
			}

			if (parameters.getVersion() < knownVersion) {
				return new OperationStatus<>(409,
						RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_UNKNOWN_VERSION", locale));
			}

			parameters.setVersion(parameters.getVersion() + 1L);
			return null;
		}
	}

	@Override
	public OperationStatus<String> modify(RMAnonymisedSourceParameters parameters, IRMSource source, Locale locale) {

		RMSourceParameters existing = getSourceParameters(parameters.getSourceId());
		if (existing == null) {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}

		OperationStatus<String> checkStatus = checkParametersVersion(existing, parameters.getVersion() - 1L, locale);
		if (checkStatus != null) {
			return checkStatus;
		}

		RMSourceInfo sourceInfo = source.getSourceInfo();
		String translatedTitle = sourceInfo.getTitle();
		if (RMSourceParameters.isServiceId(parameters.getAgentId())) {
			translatedTitle = RMModelTools.translateTitle(sourceInfo, locale);
		}

		boolean titleChanged = false;
		Set<String> selectedObservableDatas = null;

		synchronized (this) {
			RMSourceDocument previousDocument = getSourceDocument(parameters.getSourceId());

			// The old title is freed first, so keeping the same title does not earn a suffix
			// against itself.
			uniqueNames.remove(previousDocument.getTitle());

			StringBuilder newUnique = new StringBuilder();
			if (titleChanged = ensureUniqueness(translatedTitle, uniqueNames,
					newUnique)) {
				translatedTitle = newUnique.toString();
				RMSourceInfoBuilder.setTitle(sourceInfo, translatedTitle);
			}

			uniqueNames.add(translatedTitle);

			sources.put(parameters.getSourceId(), source);

			RMSourceDocument sourceDocument = new RMSourceDocument();

			sourceDocument.setParameters(parameters);

			// The first added date always comes from the previous document and is copied back onto
			// the new source info.
			sourceDocument.setAddedOn(previousDocument.getAddedOn());
			sourceInfo.setAddedOn(sourceDocument.getAddedOn());

			// Keep the most recent of the previous and current observation dates
			sourceDocument.setLastObservedOn(Math.max(previousDocument.getLastObservedOn(), sourceInfo.getLastObservedOn()));
			sourceInfo.setLastObservedOn(sourceDocument.getLastObservedOn());

			// The selection is kept from the previous document, not from the new source, and is
			// reapplied and loaded once the lock is released.
			selectedObservableDatas = previousDocument.getSelectedObservableDatas();
			sourceDocument.setSelectedObservableDatas(selectedObservableDatas);
			sourceDocument.setDataCollectorInfo(wideDataCollectorsRegistry.getDataCollectorInfo(parameters.getDataCollectorId(), locale));

			sourceDocument.setAgent(wideDataCollectorsRegistry.getAgent(parameters.getAgentId()));

			sourceDocument.setTitle(translatedTitle);

			persistedData.sourceDocuments.put(parameters.getSourceId(), sourceDocument);
			save();
		}

		if (!RMSourceParameters.isServiceId(parameters.getAgentId()) && titleChanged) {
			// Agent needs to know about renaming
			wideSourcesAccessor.sourceRenamed(parameters.getAgentId(), parameters.getSourceId(), parameters.getVersion(),
					translatedTitle);
		}
		setSelectedObservableDatasAndLoad(source, parameters.getAgentId(), selectedObservableDatas);

		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SOURCE_MODIFIED)
				.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
				.withParameter("sourceId", sourceInfo.getSourceId())
				.withIgnorableParameter("title", translatedTitle).build();
		eventPublisher.publishEvent(event);

		return new OperationStatus<>(200,
				RMCoreNLSMessages.instance.getMessage("SUCCESS_SOURCE_DEFINITION_MODIFIED", locale));
	}

	@Override
	public OperationStatus<String> renameSource(String sourceId, long version, String newTitle, Locale locale) {
		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters == null) {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}

		if ((newTitle == null) || (newTitle.trim().isEmpty())) {
			return new OperationStatus<>(400,
					RMCoreNLSMessages.instance.getMessage("ERROR_INVALID_NEW_TITLE", locale));
		}
		
		// Remove any redundant space information, tabs included
		newTitle = newTitle.replaceAll("[\\s\\h]+", " ");
		
		IRMSource source = getSource(sourceId);
		RMSourceInfo sourceInfo = source.getSourceInfo();
		// The document holds the title in use; the source info of a service source has none until
		// it is first renamed.
		String oldTitle = getSourceDocument(sourceId).getTitle();

		// Compared after normalisation, so a title that differs only in spacing counts as
		// unchanged.
		if (newTitle.equals(oldTitle)) {
			return new OperationStatus<>(204);
		}

		synchronized (this) {
			if (uniqueNames.contains(newTitle)) {
				return new OperationStatus<>(409, RMCoreNLSMessages.instance
						.getMessage("ERROR_SOURCE_DEFINITION_WITH_SAME_NAME_EXISTS", locale));
			}

			OperationStatus<String> checkStatus = checkParametersVersion(parameters, version, locale);
			if (checkStatus != null) {
				return checkStatus;
			}

			uniqueNames.remove(oldTitle);
			RMSourceInfoBuilder.setTitle(sourceInfo, newTitle);
			uniqueNames.add(sourceInfo.getTitle());

			// The source info carries the new version, so clients reading it see the number they
			// must send next.
			RMSourceInfoBuilder.setParamatersVersion(sourceInfo, parameters.getVersion());

			persistedData.sourceDocuments.get(sourceId).setTitle(newTitle);
			save();
		}

		if (!RMSourceParameters.isServiceId(parameters.getAgentId())) {
			wideSourcesAccessor.sourceRenamed(parameters.getAgentId(), sourceId, parameters.getVersion(),
					newTitle);
		}

		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SOURCE_RENAMED)
				.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
				.withParameter("sourceId", sourceInfo.getSourceId())
				.withIgnorableParameter("newTitle", newTitle)
				.withIgnorableParameter("oldTitle", oldTitle)
				.withIgnorableParameter("newVersion", parameters.getVersion())
				.build();
		eventPublisher.publishEvent(event);

		return new OperationStatus<>(200, Long.toString(parameters.getVersion()));
	}

	@Override
	public OperationStatus<String> delete(String sourceId, long version, Locale locale) {
		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters == null) {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}

		OperationStatus<String> checkStatus = checkParametersVersion(parameters, version, locale);
		if (checkStatus != null) {
			return checkStatus;
		}

		String dataCollectorId = null;
		synchronized (this) {
			RMSourceDocument sourceDocument = persistedData.sourceDocuments.remove(sourceId);
			dataCollectorId = sourceDocument.getParameters().getDataCollectorId();

			uniqueNames.remove(sourceDocument.getTitle());
			sources.remove(sourceId);
			save();

			// Dropping the cached set means a later source created with the same id cannot be
			// served the old observation.
			latestObservations.remove(sourceId);
		}
		if (!RMSourceParameters.isServiceId(parameters.getAgentId())) {
			wideSourcesAccessor.deleteSource(parameters.getAgentId(), sourceId);
		}
		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SOURCE_REMOVED)
				.withParameter("dataCollectorId", dataCollectorId)
				.withParameter("sourceId", sourceId).build();
		eventPublisher.publishEvent(event);
		return new OperationStatus<>(204);
	}

	@Override
	public OperationStatus<?> getSelectedObservableDatas(String sourceId, Locale locale) {
		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters != null) {
			RMSourceInfo sourceInfo = getSource(sourceId).getSourceInfo();
			Set<String> set = sourceInfo.getSelectedObservableDatas();
			return new OperationStatus<>(200, (set != null) ? set : new HashSet<>());
		} else {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}
	}

	@Override
	public OperationStatus<?> setSelectedObservableDatas(String sourceId, Set<String> selectedObservableDatas,
			Locale locale) {
		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters != null) {
			try {
				setSelectedObservableData(parameters, selectedObservableDatas);
			} catch (RMException e) {
				setSourceInfoError(getSource(sourceId).getSourceInfo(), e);
				return new OperationStatus<>(400, e.getLocalizedMessage(locale));
			}
			return new OperationStatus<>(204);
		} else {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}
	}

	/**
	 * The new set goes into the live info, the saved document and, for agent-side sources, the
	 * agent. The set must be non-null because the event reads its size; oldSize is 0 when nothing
	 * was selected before.
	 */
	private void setSelectedObservableData(RMSourceParameters parameters, Set<String> selectedObservableDatas) {
		RMSourceInfo sourceInfo = getSource(parameters.getSourceId()).getSourceInfo();

		sourceInfo.setSelectedObservableDatas(selectedObservableDatas);

		int oldSize = 0;
		synchronized (this) {
			RMSourceDocument sourceDocument = getSourceDocument(sourceInfo.getSourceId());
			Set<String> oldSelectedObservableDatas = sourceDocument.getSelectedObservableDatas();
			oldSize = (oldSelectedObservableDatas != null) ?  oldSelectedObservableDatas.size() : 0;
			sourceDocument.setSelectedObservableDatas(selectedObservableDatas);
			save();
		}

		if (!RMSourceParameters.isServiceId(parameters.getAgentId())) {
			wideSourcesAccessor.setSelectedObservableDatas(parameters.getAgentId(), parameters.getSourceId(), selectedObservableDatas);
		}
		RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.SELECTED_OBSERVABLES_CHANGED)
				.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
				.withParameter("sourceId", sourceInfo.getSourceId())
				.withIgnorableParameter("newSize", selectedObservableDatas.size())
				.withIgnorableParameter("oldSize", oldSize).build();
		eventPublisher.publishEvent(event);
	}

	@Override
	public OperationStatus<Object> executeSelectionQuery(String id, String query, Boolean andSelect, Boolean andMerge,
			Locale locale) {

		RMSourceParameters parameters = null;
		IRMSource source = null;
		synchronized (this) {
			parameters = getSourceParameters(id);
			if (parameters != null) {
				source = getSource(parameters.getSourceId());
			}
		}
		if (source != null) {
			// Partly loadable sources get a provider so the query can load the containers it needs
			try {
				// Stays null for sources that cannot load in parts, so the query resolves only
				// what is already loaded.
				IRMFreshObservableContainerProvider provider = null;
				if (source instanceof IRMPartlyLoadable) {
					final IRMPartlyLoadable partlyLoadable = (IRMPartlyLoadable)source;
					provider = new IRMFreshObservableContainerProvider() {
						
						@Override
						public void load(RMObservableContainer observable) {
							partlyLoadable.load(observable, locale);
						}
					};
				}
				
				RMSourceInfo sourceInfo = source.getSourceInfo();
				RMQueryBuilder queryBuilder = RMQueryBuilder.createFromQuery(query);
				Set<String> result;
				try {
					// The finally block runs even when resolve throws, so the selection's lazy
					// parents are reloaded once per query either way.
					result = queryBuilder.resolve(sourceInfo.getObservableRoot(), provider);
				} finally {
					// once for the whole query, whatever containers it loaded again
					loadParentsOfSelection(source);
				}
				// An empty result returns 204 and leaves the selection untouched. A null andSelect
				// or andMerge counts as false. For example, with {a,b} selected and result {c},
				// merge stores and returns {a,b,c}, select alone stores {c}, and neither only
				// returns {c}.
				if (!result.isEmpty()) {
					boolean select = ((andSelect != null) && andSelect);
					boolean merge = ((andMerge != null) && andMerge);
					if (merge && sourceInfo.getSelectedObservableDatas() != null) {
						result.addAll(sourceInfo.getSelectedObservableDatas());
					}
					if (select || merge) {
						setSelectedObservableData(parameters, result);
					}
					return new OperationStatus<>(200, result);
				} else {
					return new OperationStatus<>(204);
				}
			} catch (RMException e) {
				setSourceInfoError(source.getSourceInfo(), e);
				return new OperationStatus<>(400, e.getLocalizedMessage(locale));
			}
		}
		return new OperationStatus<>(404);
	}

	@Override
	public OperationStatus<?> getSourceObservable(String sourceId, String observableId, Locale locale) {
		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters != null) {
			IRMSource source = getSource(sourceId);

			RMObservable observable = (RMObservable) RMModelLookupTools
					.findObservable(source.getSourceInfo().getObservableRoot(), observableId);
			if (observable != null) {
				if (source instanceof IRMPartlyLoadable) {
					try {
						if (observable instanceof RMObservableContainer) {
							// A loaded container that can't be refreshed is served as it is: loading it
							// again would add its children a second time.
							RMObservableContainer container = (RMObservableContainer) observable;
							// Reloading a container can bring back lazy containers under it, so
							// the lazy parents of the selection are loaded again afterwards.
							if (container.isLazy() || container.isRefreshable()) {
								((IRMPartlyLoadable) source).load(container, locale);
								loadParentsOfSelection(source);
							}
						} else {
							((IRMPartlyLoadable) source).load((RMObservableData) observable, locale);
						}
					} catch (RMException e) {
						setSourceInfoError(source.getSourceInfo(), e);
						return new OperationStatus<>(400, e.getLocalizedMessage(locale));
					}
					// Only service-side observables are translated here, using the source's own
					// NLS provider when it has one.
					if (RMSourceParameters.isServiceId(parameters.getAgentId())) {
						// Translate the observable of a service-side source
						INLSProvider provider = RMModelTools.getNLSProvider(source.getSourceInfo());
						if (provider != null) {
							observable = (RMObservable) RMModelTools.translate(observable, provider, locale);
						}
					}
				}
				return new OperationStatus<>(200, observable);
			} else {
				return new OperationStatus<>(404, RMCoreNLSMessages.instance
						.getMessage("ERROR_SOURCE_OBSERVATION_CONTAINER_NOT_FOUND", locale));
			}
		} else {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}
	}

	@Override
	public OperationStatus<Object> getNewObservationSet(String sourceId, long maxAgeMillis, Locale locale) {
		RMModelTools.setLocale(locale);

		RMSourceParameters parameters = getSourceParameters(sourceId);
		if (parameters != null) {
			IRMSource source = getSource(sourceId);
			RMSourceInfo sourceInfo = source.getSourceInfo();
			if (maxAgeMillis > 0) {
				RMObservationSet latestObservation = null;
				synchronized (latestObservations) {
					latestObservation = latestObservations.get(sourceId);
				}
				if (latestObservation != null) {
					long currentTimeMillis = System.currentTimeMillis();
					if (log.isTraceEnabled()) {
						log.trace("maxAgeMillis: " + maxAgeMillis + ", diff with latest: " + (currentTimeMillis - maxAgeMillis - latestObservation.getTimestamp()));
					}
					if (currentTimeMillis - maxAgeMillis < latestObservation.getTimestamp()) {
						return new OperationStatus<>(200, latestObservation);
					}
				}
			}

			RMObservationSet observation = null;
			try {

				// Observation holds the source's monitor, the same one getSources holds while
				// translating this source.
				synchronized (source) {
					observation = source.getNewObservationSet();
				}

				synchronized (latestObservations) {
					latestObservations.put(sourceId, observation);
				}

				// A successful observation clears any configuration error, and if there was one a
				// status change is published.
				setSourceInfoError(sourceInfo, null);

				RMEvent event = new RMEventBuilder(this, tenantInfo, RMEventInfo.EventOperation.LAST_OBSERVED_ON_CHANGED)
						.withParameter("dataCollectorId", sourceInfo.getDataCollectorId())
						.withParameter("sourceId", sourceInfo.getSourceId())
						.withIgnorableParameter("newLastObservedOn", observation.getTimestamp())
						.build();
				eventPublisher.publishEvent(event);

				return new OperationStatus<>(200, observation);
			} catch (RMException e) {
				setSourceInfoError(sourceInfo, e);
				return new OperationStatus<>(400, e.getLocalizedMessage(locale));
			}
		} else {
			return new OperationStatus<>(404,
					RMCoreNLSMessages.instance.getMessage("ERROR_SOURCE_DEFINITION_NOT_FOUND", locale));
		}
	}

	/**
	 * Called when a saved source is re-created and after modify. The agent gets the selection only
	 * if the source has no configuration exception and is agent-side. The live info is always
	 * updated before the lazy parents are loaded.
	 */
	private void setSelectedObservableDatasAndLoad(IRMSource source, String agentId, Set<String> selectedObservableDatas) {

		RMSourceInfo sourceInfo = source.getSourceInfo();
		
		if ((sourceInfo.getConfigurationException() == null) && !RMSourceParameters.isServiceId(agentId)) {
			// Forward the selection to the agent
			wideSourcesAccessor.setSelectedObservableDatas(agentId, sourceInfo.getSourceId(), selectedObservableDatas);
		}

		sourceInfo.setSelectedObservableDatas(selectedObservableDatas);
		loadParentsOfSelection(source);
	}

	/**
	 * Each selected observable needs its lazy parent containers loaded before it can be observed:
	 * after the source is created or modified, and after a container is loaded again, which gives
	 * it new lazy children. This uses the default locale because there is no caller locale here.
	 */
	private void loadParentsOfSelection(IRMSource source) {
		RMSourceInfo sourceInfo = source.getSourceInfo();
		Set<String> selectedObservableDatas = sourceInfo.getSelectedObservableDatas();
		// Only the lazy containers among the collected parent ids are loaded. Ids not found,
		// non-container observables and sources that cannot load in parts are skipped, because
		// instanceof is false for null and for those types.
		if ((sourceInfo.getConfigurationException() == null) && (selectedObservableDatas != null) && (selectedObservableDatas.size() > 0)) {
			// Load the lazy parent containers of the selected observables
			Set<String> requiredParentIds = RMModelTools.collectAllParentsFrom(selectedObservableDatas);
			for (String parentId : requiredParentIds) {
				RMObservable observable = (RMObservable) RMModelLookupTools
						.findObservable(source.getSourceInfo().getObservableRoot(), parentId);
				if ((source instanceof IRMPartlyLoadable) && (observable instanceof RMObservableContainer) && ((RMObservableContainer) observable).isLazy()) {
					((IRMPartlyLoadable) source).load((RMObservableContainer) observable, Locale.getDefault());
				}
			}
		}
	}

	@Override
	public List<RMPendingAgentConnectionSource> getSourcesWithAgent(String agentId) {
		List<RMPendingAgentConnectionSource> ret = new LinkedList<>();
		for (RMSourceDocument sourceDocument : getSourceDocuments()) {
			if (agentId.equals(sourceDocument.getParameters().getAgentId())) {
				RMAnonymisedSourceParameters parameters = sourceDocument.getParameters();
				IRMPersistedSourceCreationListener creationListener =  new RMPersistedSourceCreationListener(parameters, sourceDocument);
				ret.add(new RMPendingAgentConnectionSource(sourceDocument, creationListener));
			}
		}
		return ret;
	}
	
}
