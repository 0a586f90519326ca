/*
 * Collects the fields of an RMSourceInfo through chained with* calls and copies them into a new
 * instance in build(), after the base builder has filled the inherited fields. A title comes
 * either as plain text or as an NLS key with arguments, and the NLS key form expects the NLS
 * provider to be set first. Static helpers update an RMSourceInfo that has already been built,
 * including a configuration exception that is stored both as a key-only RMConfigurationException
 * and as the original RMException.
 */
package com.hcl.test.rm.model;

import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.NLSTranslatable;
import com.hcl.test.rm.model.exception.RMException;

import java.util.Map;

/**
 * Builder of RMSourceInfo instances
 * 
 */
public class RMSourceInfoBuilder extends RMModelBaseBuilder<RMSourceInfoBuilder> {

	private String dataCollectorId;

	private String sourceId;

	private long parametersVersion;

	private INLSProvider nlsProvider;

	private String title;

	private String titleL10N;

	private Object[] titleL10NArgs;

	private RMObservableContainer observableRoot;

	private Map<String, String> providedProperties;

	public RMSourceInfoBuilder withDataCollectorId(String dataCollectorId) {
		this.dataCollectorId = dataCollectorId;
		return this;
	}

	public RMSourceInfoBuilder withSourceId(String sourceId) {
		this.sourceId = sourceId;
		return this;
	}

	public RMSourceInfoBuilder withParametersVersion(long parametersVersion) {
		this.parametersVersion = parametersVersion;
		return this;
	}

	public RMSourceInfoBuilder withNLSProvider(INLSProvider nlsProvider) {
		this.nlsProvider = nlsProvider;
		return this;
	}

	public RMSourceInfoBuilder withTitle(String title) {
		// Plain and NLS titles exclude each other, but this is checked only when assertions are
		// enabled; if both get set, build() keeps the plain title and drops the NLS one.
		assert (this.titleL10N == null);
		this.title = title;
		return this;
	}

	public RMSourceInfoBuilder withNLSTitle(String l10nKey, Object... l10nArgs) {
		assert (this.title == null);
		// Call withNLSProvider before this method, because the NLS title is stored only as a key
		// with arguments and not with a provider.
		assert (this.nlsProvider != null);
		this.titleL10N = l10nKey;
		this.titleL10NArgs = l10nArgs;
		return this;
	}

	public RMSourceInfoBuilder withObservableRoot(RMObservableContainer observableRoot) {
		this.observableRoot = observableRoot;
		return this;
	}
	
	public RMSourceInfoBuilder withProvidedProperties(Map<String, String> providedProperties) {
		this.providedProperties = providedProperties;
		return this;
	}

	public RMSourceInfo build() {
		assert (this.dataCollectorId != null);
		RMSourceInfo sourceInfo = new RMSourceInfo();
		super.build(sourceInfo);
		sourceInfo.setDataCollectorId(this.dataCollectorId);
		sourceInfo.setSourceId(this.sourceId);
		sourceInfo.setParametersVersion(this.parametersVersion);
		if (this.nlsProvider != null) {
			sourceInfo.setArbitrary(INLSProvider.class.getName(), this.nlsProvider);
		}
		if (title != null) {
			sourceInfo.setTitle(title);
		} else if (titleL10N != null) {
			sourceInfo.setArbitrary("titleL10N", new NLSTranslatable(titleL10N, titleL10NArgs));
		}
		sourceInfo.setObservableRoot(observableRoot);
		// If no map was given, the instance keeps its own properties, whereas observableRoot above
		// is copied even when it is null.
		if (providedProperties != null) {
			sourceInfo.setProvidedProperties(providedProperties);
		}
		return sourceInfo;
	}
	
	// helper methods
	
	public static void setParamatersVersion(RMSourceInfo sourceInfo, long value) {
		sourceInfo.setParametersVersion(value);
	}
	
	public static void setTitle(RMSourceInfo sourceInfo, String value) {
		sourceInfo.setTitle(value);
	}
	
	public static void setProvidedProperties(RMSourceInfo sourceInfo, Map<String, String> value) {
		sourceInfo.setProvidedProperties(value);
	}
	
	public static void setConfigurationException(RMSourceInfo sourceInfo, RMException configurationException) {
		if (configurationException != null) {
			RMConfigurationException e = new RMConfigurationException();
			// Only the root cause's text is kept as the key; the exception itself goes into the
			// arbitrary slot, so its cause and NLS provider stay reachable.
			e.setKey(configurationException.getRootCause().toString());
			sourceInfo.setConfigurationException(e);
			sourceInfo.setArbitrary("configurationExceptionInstance", configurationException);
		} else {
			// A null exception clears both the key form and the stored instance.
			sourceInfo.setConfigurationException(null);
			sourceInfo.setArbitrary("configurationExceptionInstance", null);
		}
	}
}
