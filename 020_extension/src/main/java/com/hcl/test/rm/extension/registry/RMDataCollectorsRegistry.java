/*
 * Exposes the collectors registered by the registrar through a DataCollectorsHelper received in
 * the constructor. The helper answers lookups by id, lists ids, model classes and
 * locale-translated infos, and builds forms, all from one list of extension models.
 */
package com.hcl.test.rm.extension.registry;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.tools.NLSProviderFactory;
import com.hcl.test.rm.extension.model.RMExtensionModel;
import com.hcl.test.rm.extension.tools.FormModelHelper;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMModelTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Delivers information about registered data collectors.
 * 
 *
 */
public class RMDataCollectorsRegistry {
	
	/**
	 * Works on the list it was given, without a copy; every lookup walks that list in its stored
	 * order.
	 */
	public static class DataCollectorsHelper {
		private List<RMExtensionModel> extensionModels;

		public DataCollectorsHelper(List<RMExtensionModel> extensionModels) {
			this.extensionModels = extensionModels;
		}
		
		public List<RMDataCollectorInfo> getDataCollectorInfos(Locale locale) {
			List<RMDataCollectorInfo> ret = new ArrayList<RMDataCollectorInfo>();
			for (RMExtensionModel extensionModel : extensionModels) {
				// Each collector is translated with the NLS provider of its own model class, so
				// its title keys are resolved against that class's resources for the requested
				// locale.
				INLSProvider provider = NLSProviderFactory.getNLSProvider(extensionModel.getModelClass());
				RMDataCollectorInfo translatedInfo = RMModelTools.translate(extensionModel.getInfo(), provider, locale);
				ret.add(translatedInfo);
			}
			return ret;
		}
		
		public List<String> getDataCollectorIds() {
			List<String> dataCollectorIds = new ArrayList<String>();
			for (RMExtensionModel extensionModel : extensionModels) {
				dataCollectorIds.add(extensionModel.getInfo().getDataCollectorId());
			}
			return dataCollectorIds;
		}
		
		/**
		 * Linear search returning the first model whose id equals the argument, or null when none
		 * does; the registrar keeps at most one definition per id.
		 */
		private RMExtensionModel getExtensionModel(String dataCollectorId) {
			for (RMExtensionModel extensionModel : extensionModels) {
				if(extensionModel.getInfo().getDataCollectorId().equals(dataCollectorId)) {
					return extensionModel;
				}
			}
			return null;
		}
		
		/**
		 * Returns null for an unknown id. The form gets the collector's base URL, which the
		 * registrar sets equal to its id, and the creation and edition title keys.
		 */
		public FormModel getForm(String dataCollectorId, Locale locale) {
			RMExtensionModel extensionModel = getExtensionModel(dataCollectorId);
			if(extensionModel != null) {
				return FormModelHelper.getForm(extensionModel.getModelClass(),
						extensionModel.getInfo().getBaseUrl(),
						extensionModel.getCreationTitle(), extensionModel.getEditionTitle(), locale);
			}
			return null;
		}
		
		public List<Class<?>> getModelClasses() {
			List<Class<?>> modelClasses = new ArrayList<Class<?>>();
			for (RMExtensionModel extensionModel : extensionModels) {
				modelClasses.add(extensionModel.getModelClass());
			}
			return modelClasses;
		}
		
		/**
		 * Returns null instead of throwing when the id is not registered.
		 */
		public Class<?> getModelClass(String dataCollectorId) {
			RMExtensionModel extensionModel = getExtensionModel(dataCollectorId);
			return extensionModel!=null?extensionModel.getModelClass():null;
		}
	}

	private DataCollectorsHelper dataCollectorsRequestHelper;

	public RMDataCollectorsRegistry(DataCollectorsHelper dataCollectorsRequestHelper) {
		super();
		this.dataCollectorsRequestHelper = dataCollectorsRequestHelper;
	}

	public DataCollectorsHelper getDataCollectorsRequestHelper() {
		return dataCollectorsRequestHelper;
	}
}
