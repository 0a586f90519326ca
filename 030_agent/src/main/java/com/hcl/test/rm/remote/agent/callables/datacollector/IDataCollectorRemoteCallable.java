package com.hcl.test.rm.remote.agent.callables.datacollector;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.rm.model.RMDataCollectorInfo;

import java.util.List;
import java.util.Locale;

public interface IDataCollectorRemoteCallable {
	/**
	 * Returns the data collector infos; the locale sets the language of their text, as in getForm.
	 */
	List<RMDataCollectorInfo> getDataCollectorInfos(Locale locale);
	/**
	 * Retrieve the form model to configure a data source.
	 *
	 * @param dataCollectorId the data collector id.
	 * @param locale the locale to use for translations.
	 * @return the source form model.
	 */
	FormModel getForm(String dataCollectorId, Locale locale);
}
