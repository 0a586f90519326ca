/*
 * Parameters of the "Sample" collector. The registry test reads its localized form. The factory
 * test builds sources from it, setting hostname, port and credentials through the HTTP group.
 * SampleSource reads the hostname from that group.
 */
package com.hcl.test.rm.extension.sample;

import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

/**
 * A data collector of the tests, built on its own thread, with the HTTP parameters in its form.
 */
@RMDataCollector(dataCollectorId = "Sample", titleL10N = "TITLE", titlePluralL10N = "TITLE_PLURAL",
		addCommandL10N = "ADD", addAnotherCommandL10N = "ADD_ANOTHER", creationTitleL10N = "CREATION",
		editionTitleL10N = "EDITION", sourceImpl = SampleSource.class, threadConstrained = true)
@NLSSupport(baseName = "parameters", packageNameFromClass = SampleParameters.class)
public class SampleParameters extends RMSourceParameters {

	/**
	 * The registry test expects this group's fields in the form, named httpParameters[...].
	 */
	@FormDefinition.FieldsGroup(name = "http", shedInParent = true)
	private RMHttpParameters httpParameters;

	public RMHttpParameters getHttpParameters() {
		return httpParameters;
	}

	public void setHttpParameters(RMHttpParameters httpParameters) {
		this.httpParameters = httpParameters;
	}
}
