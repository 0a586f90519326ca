/*
 * Collects the settings of an RMDataCollectorInfo through chained with-calls and creates the
 * object in build(), which applies the base builder's properties and arbitraries first. The id and
 * base URL are required. The four NLS keys are optional and are stored as NLSTranslatable
 * arbitraries under fixed names, which RMModelTools.translate reads back into the title, plural
 * title and command texts.
 */
package com.hcl.test.rm.model;

import com.hcl.test.nls.support.NLSTranslatable;

public class RMDataCollectorInfoBuilder extends RMModelBaseBuilder<RMDataCollectorInfoBuilder> {
	private String dataCollectorId;
	private String baseUrl;
	private String title;
	private String titlePlural;
	private String addCommand;
	private String addAnotherCommand;
	
	public RMDataCollectorInfoBuilder withDataCollectorId(String dataCollectorId) {
		this.dataCollectorId = dataCollectorId;
		return this;
	}

	public RMDataCollectorInfoBuilder withBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		return this;
	}

	/**
	 * The argument is an NLS message key, not display text; it is kept as given and only wrapped
	 * in an NLSTranslatable at build time.
	 */
	public RMDataCollectorInfoBuilder withNLSTitle(String key) {
		this.title = key;
		return this;
	}

	public RMDataCollectorInfoBuilder withNLSTitlePlural(String key) {
		this.titlePlural = key;
		return this;
	}

	public RMDataCollectorInfoBuilder withNLSAddCommand(String key) {
		this.addCommand = key;
		return this;
	}

	public RMDataCollectorInfoBuilder withNLSAddAnotherCommand(String key) {
		this.addAnotherCommand = key;
		return this;
	}

	public RMDataCollectorInfo build() {
		final RMDataCollectorInfo instance = new RMDataCollectorInfo();
		// Base values are copied before the fields below, so an arbitrary given through
		// withArbitrary under a name such as "titleL10N" is replaced when the matching NLS key is
		// set here.
		super.build(instance);
		// When assertions are enabled, a build without an id or base URL fails; with assertions
		// off, the null values go on to the setters.
		assert dataCollectorId != null;
		instance.setDataCollectorId(dataCollectorId);
		assert baseUrl != null;
		instance.setBaseUrl(baseUrl);
		if (title != null)
			instance.setArbitrary("titleL10N", new NLSTranslatable(title));
		if (titlePlural != null)
			instance.setArbitrary("titlePluralL10N", new NLSTranslatable(titlePlural));
		if (addCommand != null)
			instance.setArbitrary("addCommandL10N", new NLSTranslatable(addCommand));
		if (addAnotherCommand != null)
			instance.setArbitrary("addAnotherCommandL10N", new NLSTranslatable(addAnotherCommand));
		return instance;
	}
}
