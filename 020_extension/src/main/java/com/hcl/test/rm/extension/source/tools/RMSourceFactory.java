package com.hcl.test.rm.extension.source.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;
import com.hcl.test.rm.extension.source.parameters.sfilter.RMSFilterModule;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.springframework.core.annotation.AnnotationUtils;

/**
 * The instance that is responsible for creating {@link IRMSource} based on {@link RMSourceParameters}.
 *
 */
public final class RMSourceFactory {
	
	public static final String S_FILTER = "s-filter";
	private static final String JSON_ANON_S_FILTER = "json-anon-s-filter";
	
	/**
	 * Create a particular IRMSource based on the passed in {@link RMSourceParameters}
	 * @param modelClass the class of the model extending {@link RMSourceParameters} which will contain the concrete values for the parameters that can be used.
	 * @param parameters the parameters used to create the source
	 * @return an IRMSource
	 * @throws IllegalArgumentException if no source can be created from the model class and parameters
	 * @see IRMSource
	 */
	public static IRMSource createSource(Class<?> modelClass, RMSourceParameters parameters) {
		// Parameters are re-parsed into modelClass first, so the annotation lookup and the
		// constructor lookup by modelClass match the runtime type of the parameters.
		parameters = ensureConcrete(modelClass, parameters);

		RMDataCollector dataCollector = AnnotationUtils.findAnnotation(modelClass, RMDataCollector.class);

		if (dataCollector == null) {
			throw new IllegalArgumentException(buildErrorMessage(parameters));
		}

		// Thread-constrained sources are wrapped so they are built and called on one dedicated
		// thread. The wrapper type follows sourceImpl, so callers can still test for
		// IRMPartlyLoadable.
		if (dataCollector.threadConstrained() == true) {
			Class<? extends IRMSource> sourceImpl = dataCollector.sourceImpl();

			if (sourceImpl == null) {
				throw new IllegalArgumentException(buildErrorMessage(parameters));
			}

			if (IRMPartlyLoadable.class.isAssignableFrom(sourceImpl)) {
				return new RMThreadConstrainedPartlyLoadable(modelClass, parameters, dataCollector);
			} else {
				return new RMThreadConstrainedSource(modelClass, parameters, dataCollector);
			}

		} else {
			return createSource(modelClass, parameters, dataCollector);
		}
	}
	
	/**
	 * Requires sourceImpl to have a public constructor whose single parameter is exactly
	 * modelClass. It also runs on the constrained thread. It stamps the source info with the
	 * anonymised parameters, the partly-loadable flag and the creation time.
	 */
	static IRMSource createSource(Class<?> modelClass, RMSourceParameters parameters, RMDataCollector dataCollector) throws ExceptionInInitializerError {
		Class<? extends IRMSource> sourceImpl = dataCollector.sourceImpl();

		try {
			Constructor<? extends IRMSource> constructor = sourceImpl.getConstructor(modelClass);
			IRMSource source = constructor.newInstance(parameters);

			RMSourceInfo sourceInfo = source.getSourceInfo();

			// A null source info is rejected because the persisted parameters and flags below are
			// stored on it.
			if (sourceInfo == null) {
				throw new IllegalArgumentException("getSourceInfo() method should not return null", new NullPointerException(parameters.getClass().getSimpleName() + ".getSourceInfo()"));
			}

			// Only the form serialised through RMSFilterModule is attached, tagged with the
			// collector id.
			RMAnonymisedSourceParameters toBePersisted = filterSourceParameters(parameters);
			toBePersisted.setDataCollectorId(dataCollector.dataCollectorId());
			RMSourceFactory.setAnonymisedSourceParametersToBePersisted(sourceInfo, toBePersisted);

			sourceInfo.setPartlyLoadable((source instanceof IRMPartlyLoadable));
			sourceInfo.setAddedOn(System.currentTimeMillis());
			return source;

		} catch (ExceptionInInitializerError e) {
			// An RMException raised while initialising the source class is unwrapped, so callers
			// see the domain exception instead of the error.
			if (e.getCause() instanceof RMException) {
				throw (RMException) e.getCause();
			} else {
				throw e;
			}
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException
				| InvocationTargetException e) {
			// Reflection failures, including an exception thrown by the constructor itself, become
			// IllegalArgumentException with the original as cause.
			throw new IllegalArgumentException(buildErrorMessage(parameters), e);
		}
	}

	/**
	 * Converts through a JSON round trip. The same instance is returned only when its class equals
	 * modelClass exactly; a subclass is still re-parsed.
	 */
	@VisibleForTesting
	static RMSourceParameters ensureConcrete(Class<?> modelClass, RMSourceParameters parameters) {
		RMSourceParameters params = parameters;

		if (!parameters.getClass().equals(modelClass)) {
			// the class of the parameters is different than the one that is aimed as being the generic - this means that we have to reparse the jsonForm to build the concrete one
			ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.registerModule(new RMSFilterModule());

			try {
				String json = mapper.writeValueAsString(parameters);
				params = (RMSourceParameters) mapper.readValue(json, modelClass);
			} catch (JsonProcessingException e) {
				throw new IllegalArgumentException(e);
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}

		return params;
	}

	/**
	 * Unlike ensureConcrete, Jackson's default of failing on unknown properties is kept here.
	 * Every serialised property must therefore be accepted by RMAnonymisedSourceParameters, or an
	 * IllegalArgumentException results.
	 */
	@VisibleForTesting
	static RMAnonymisedSourceParameters filterSourceParameters(RMSourceParameters parameters) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new RMSFilterModule());

		try {
			String json = mapper.writeValueAsString(parameters);
			RMAnonymisedSourceParameters aParams = (RMAnonymisedSourceParameters) mapper.readValue(json, RMAnonymisedSourceParameters.class);

			return aParams;
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Assign an {@link RMAnonymisedSourceParameters} as part of {@link RMSourceInfo}
	 * @param sourceInfo the {@link RMSourceInfo}
	 * @param toBePersisted the anonymised source parameter to be set as part of the {@link RMSourceInfo}
	 */
	public static void setAnonymisedSourceParametersToBePersisted(RMSourceInfo sourceInfo, RMAnonymisedSourceParameters toBePersisted) {
		if (sourceInfo != null) {
			// Stored under the fixed key read back by getAnonymisedParametersToBePersisted. A null
			// sourceInfo is silently ignored.
			RMSourceInfoBuilder.setArbitrary(sourceInfo, JSON_ANON_S_FILTER, toBePersisted);
		}
	}
	
	/**
	 * Retrieve the {@link RMAnonymisedSourceParameters} as part of the {@link RMSourceInfo}
	 * @param sourceInfo the {@link RMSourceInfo} from where to get the {@link RMAnonymisedSourceParameters}
	 * @return the {@link RMAnonymisedSourceParameters} - null if none
	 */
	public static RMAnonymisedSourceParameters getAnonymisedParametersToBePersisted(RMSourceInfo sourceInfo) {
		if (sourceInfo != null) {
			return (RMAnonymisedSourceParameters) sourceInfo.getArbitrary(JSON_ANON_S_FILTER);
		}
		
		return null;
	}

	private static String buildErrorMessage(RMSourceParameters parameters) {
		return parameters.getClass() + " @" + RMDataCollector.class.getSimpleName() + " annotation must set a sourceImpl() to a class with a constructor having exactly one parameter of type " + parameters.getClass().getSimpleName();
	}
}
