package com.hcl.test.rm.model;

import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.NLSTranslatable;
import com.hcl.test.pojo.tools.PojoTools;
import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.model.expressions.IRMExpression;
import com.hcl.test.rm.model.tools.RMModelLookupTools;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RMModelTools {
	private static Log log = LogFactory.getLog(RMModelTools.class);
	/**
	 * Timestamp variables are stored relative to this class-load instant. For example, with a
	 * reference of 1000 and a timestamp of 4500, the variables are 3500 ms and 3.5 s.
	 */
	private static final long timeReference = System.currentTimeMillis();
	public static final String TIMESTAMP_MILLISECONDS = "$timestampMilliseconds";
	public static final String TIMESTAMP_SECONDS = "$timestampSeconds";
	/**
	 * Holds a per-thread locale. It is null on a thread that never called setLocale.
	 */
	private static ThreadLocal<Locale> _locale = new ThreadLocal<Locale>();

	public static void setLocale(Locale locale) {
		_locale.set(locale);
	}

	public static Locale getLocale() {
		return _locale.get();
	}

	/**
	 * Example: "1 a/b" becomes "_1-a_b". A leading non-letter gets a "_" prefix, spaces become "-"
	 * and other characters become "_". An empty input gives "_".
	 */
	private static String sanitizeHTMLNameAttribute(String s) {
		if (s == null) return null;
		final StringBuilder sb = new StringBuilder();
		// Replace all invalid character by _ or -
		if (!s.isEmpty() && !isAZ(s.charAt(0)))
			sb.append('_');
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (isOkIdInnerChar(c))
				sb.append(c);
			else if (c == ' ')
				sb.append('-');
			else
				sb.append('_');
		}
		return sb.length() == 0 ? "_" : sb.toString();
	}

	private static boolean isOkIdInnerChar(char ch) {
		if (!isAZ(ch) && !isNum(ch) && !isSpecial(ch))
			return false;
		return true;
	}

	private static boolean isSpecial(char c) {
		switch (c) {
		case '-':
		case '_':
		case ':':
			return true;
		}
		return false;
	}

	private static boolean isAZ(char c) {
		return ('A' <= c && c <= 'Z' || 'a' <= c && c <= 'z');
	}

	private static boolean isNum(char c) {
		return ('0' <= c && c <= '9');
	}

	/**
	 * The id is the parent id plus "." plus the sanitized name. Sanitizing never leaves a "." in
	 * the name, so each segment stays a single path step.
	 */
	static String getIdFor(RMObservableContainer parent, String name) {
		StringBuilder sb = new StringBuilder();
		if (parent != null) {
			sb.append(parent.getId());
			sb.append(RMModelTools.getParentIdSeparator());
		}
		sb.append(RMModelTools.sanitizeHTMLNameAttribute(name));
		return sb.toString();
	}

	private static char getParentIdSeparator() {
		return '.';
	}

	private static String[] splitParentIds(String id) {
		return id.split("\\.");
	}

	/**
	 * Given a set of RMObservableData ids, this algorithm extracts all
	 * parent ids.
	 * 
	 * @param selectedObservableDatas
	 *           a set of RMObservableData ids
	 * @return a set of RMObservableContainer ids
	 */
	public static Set<String> collectAllParentsFrom(Set<String> selectedObservableDatas) {
		// A TreeSet removes duplicate ancestors shared by several ids and returns them sorted.
		Set<String> requiredParentIds = new TreeSet<String>();
		for (String selectedId : selectedObservableDatas) {
			// Example: "a.b.c" adds "a" and "a.b" but not itself. An id without "." adds nothing.
			String[] parentLocalIds = splitParentIds(selectedId);
			StringBuilder sb = new StringBuilder(parentLocalIds[0]);
			for (int i = 1; i < parentLocalIds.length; i++) {
				requiredParentIds.add(sb.toString());
				sb.append(getParentIdSeparator());
				sb.append(parentLocalIds[i]);
			}
		}

		return requiredParentIds;
	}

	/**
	 * Replaces each "{{key}}" with the value's toString(). A value must be non-null if its
	 * placeholder occurs in the template.
	 */
	public static String substituteTemplate(String template, Map<String, Object> substitutions) {
		for (String key: substitutions.keySet()) {
			if (template.contains("{{" + key + "}}"))
				template = template.replace("{{" + key + "}}", substitutions.get(key).toString());
		}
		return template;
	}

	/**
	 * Creates an RMObservationSet out of a known RMSourceInfo and a known
	 * timestamp.
	 * 
	 * @param sourceInfo
	 *           the source info to which the new observation set belongs; its
	 *           lastObservedOn property is updated by this method.
	 * @param timestamp
	 *           the timestamp to use for the new observation set
	 * @return a newly created RMObservationSet
	 * 
	 * @see #addObservationData(RMObservationSet, RMObservableData, double)
	 * @see #addObservationMessage(RMObservationSet, RMObservableData, String)
	 */
	public static RMObservationSet createObservationSet(RMSourceInfo sourceInfo, long timestamp) {
		assert sourceInfo != null;
		assert timestamp != 0L;
		RMObservationSet set = new RMObservationSet();
		set.setSourceId(sourceInfo.getSourceId());
		set.setTimestamp(timestamp);
		// Side effect: the source's lastObservedOn is moved to this timestamp.
		sourceInfo.setLastObservedOn(timestamp);
		return set;
	}

	public static void addObservationData(RMObservationSet set, RMObservableData observableData, double data) {
		assert set != null;
		assert observableData != null;
		set.addData(observableData.getId(), data);
	}

	public static void addObservationMessage(RMObservationSet set, RMObservableData observableData, String error) {
		assert set != null;
		assert observableData != null;
		set.addMessage(observableData.getId(), error);
	}

	private static void addObservableData(RMObservationSet set, final Map<String, Double> variables,
			Map<String, Double> previousVariables, RMObservableData data) {
		// A data item either maps directly to a variable or carries an IRMExpression. Items
		// without a "variable" must have an "expression".
		String variable = (String) data.getArbitrary("variable");
		if (variable != null) {
			Double value = variables.get(variable);
			// A variable absent from the map adds no observation.
			if (value != null)
				RMModelTools.addObservationData(set, data, value);
		} else {
			IRMExpression expression = (IRMExpression) data.getArbitrary("expression");
			Double value = expression.compute(variables, previousVariables);
			if (value != null)
				RMModelTools.addObservationData(set, data, value);
		}
	}

	public static void addObservations(RMObservationSet set, RMObservableContainer root,
			final Set<String> selectedObservableDatas, final Map<String, Double> variables,
			final Map<String, Double> previousVariables) {
		RMModelLookupTools.accept(root, new RMModelLookupTools.IRMModelVisitor() {

			@Override
			public void visit(RMObservableContainer container) {
			}

			@Override
			public void visit(RMObservableData data) {
				// A null selection means every data item under root is observed.
				if (selectedObservableDatas == null || selectedObservableDatas.contains(data.getId()))
					addObservableData(set, variables, previousVariables, data);
			}

		});
	}

	/**
	 * Adds the provided set of {@link RMObservableData}s with the data coming
	 * from the provided {@code variables} to the specified {@link RMObservationSet}.
	 * If some data is not known within {@code variables}, it is simply ignored.
	 * 
	 * @param set the {@link RMObservationSet} to which to store the observations
	 * @param selectedObservableDatas the observable data which are associated to the known variables
	 * @param variables a group of variables in which some might be referenced within the "selectedObservableDatas"
	 * @param previousVariables a group of variables which represents the previous observations; use null if unknown
	 */
	public static void addObservations(RMObservationSet set, Set<RMObservableData> selectedObservableDatas,
			final Map<String, Double> variables, final Map<String, Double> previousVariables) {
		for (RMObservableData data: selectedObservableDatas) {
			addObservableData(set, variables, previousVariables, data);
		}
	}

	@VisibleForTesting
	public static Set<String> getFullSelectedObservationDatas(RMObservationSet set) {
		return new HashSet<String>(set.getDatas().keySet());
	}

	/**
	 * Checks if the provided {@code previousVariables} are the result of a recent data collection.
	 * This means that their timestamp is old but within the stated delay compared
	 * to the specified {@code timestamp}.
	 * 
	 * @param previousVariables the variables to analyze for computation
	 * @param timestamp current collection timestamp
	 * @param delay delay which is an acceptable threshold for using the {@code previousVariables}
	 * @return the {@code previousVariables} if they are considered to be valid
	 */
	public static Map<String, Double> validatePreviousVariables(Map<String, Double> previousVariables, long timestamp, long delay) {
		if (previousVariables == null)
			return null;
		// Both sides are offsets from timeReference. The previous set is kept only if it is less
		// than delay milliseconds old. previousVariables must contain TIMESTAMP_MILLISECONDS.
		if (timestamp - timeReference - previousVariables.get(TIMESTAMP_MILLISECONDS).longValue() < delay)
			return previousVariables;
		return null;
	}

	/**
	 * Creates the timestamp variables to know the current observation timestamp.
	 * 
	 * @param timestamp the time since epoch, in milliseconds
	 */
	public static Map<String, Double> initVariables(long timestamp) {
		Map<String, Double> variables = new Hashtable<String, Double>();
		variables.put(TIMESTAMP_MILLISECONDS, (double)(timestamp - timeReference));
		variables.put(TIMESTAMP_SECONDS, (timestamp - timeReference) / 1000.);
		return variables;
	}

	/**
	 * Retrieves the timestamp by processing timestamp variables to construct the observation timestamp.
	 * 
	 * @param variables the variables holding the timestamp variables
	 * @return the time since epoch, in milliseconds
	 */
	public static double getTimestampMillis(Map<String, Double> variables) {
		// Adds the class-load reference back to the stored offset.
		return timeReference + variables.get(TIMESTAMP_MILLISECONDS);
	}

	/**
	 * Retrieves the timestamp by processing timestamp variables to construct the observation timestamp.
	 * 
	 * @param variables the variables holding the timestamp variables
	 * @return the time since epoch, in seconds
	 */
	public static double getTimestampSeconds(Map<String, Double> variables) {
		// The reference is converted to fractional seconds before being added to the seconds offset.
		return (timeReference / 1000.) + variables.get(TIMESTAMP_SECONDS);
	}

	/**
	 * A copy with properties and arbitraries of its own, so setting them leaves the given instance
	 * as it is.
	 */
	public static <T extends RMModelBase> T copy(T instance) {
		T copy = PojoTools.copy(instance, log);
		copy.copyFrom(instance);
		return copy;
	}

	public static RMDataCollectorInfo translate(RMDataCollectorInfo dataCollectorInfo, INLSProvider provider, Locale locale) {
		// Works on a copy; the given info is not changed. Only fields with an L10N key are
		// overwritten.
		RMDataCollectorInfo translatedDataCollectorInfo = PojoTools.copy(dataCollectorInfo, log);

		NLSTranslatable translatable = (NLSTranslatable)dataCollectorInfo.getArbitrary("titleL10N");
		if (translatable != null)
			translatedDataCollectorInfo.setTitle(translatable.getMessage(provider, locale));
		translatable = (NLSTranslatable)dataCollectorInfo.getArbitrary("titlePluralL10N");
		if (translatable != null)
			translatedDataCollectorInfo.setTitlePlural(translatable.getMessage(provider, locale));
		translatable = (NLSTranslatable)dataCollectorInfo.getArbitrary("addCommandL10N");
		if (translatable != null)
			translatedDataCollectorInfo.setAddCommand(translatable.getMessage(provider, locale));
		translatable = (NLSTranslatable)dataCollectorInfo.getArbitrary("addAnotherCommandL10N");
		if (translatable != null)
			translatedDataCollectorInfo.setAddAnotherCommand(translatable.getMessage(provider, locale));

		return translatedDataCollectorInfo;
	}

	public static INLSProvider getNLSProvider(RMSourceInfo sourceInfo) {
		return (INLSProvider)sourceInfo.getArbitrary(INLSProvider.class.getName());
	}

	public static RMSourceInfo translate(RMSourceInfo sourceInfo, Locale locale) {
		INLSProvider provider = getNLSProvider(sourceInfo);
		// Without a provider, the same instance is returned untranslated.
		if (provider != null) {
			RMSourceInfo translatedSourceInfo = PojoTools.copy(sourceInfo, log);

			translatedSourceInfo.setTitle(translateTitle(sourceInfo, provider, locale));
			// This is passed the copy, so only the copy gets the localized exception.
			translatedSourceInfo.setConfigurationException(translateConfigurationException(translatedSourceInfo, locale));
			// The whole observable tree is translated as well, replacing the copy's root.
			translatedSourceInfo.setObservableRoot((RMObservableContainer)translate(sourceInfo.getObservableRoot(), provider, locale));

			return translatedSourceInfo;
		}

		return sourceInfo;
	}

	public static String translateTitle(RMSourceInfo sourceInfo, Locale locale) {
		INLSProvider provider = getNLSProvider(sourceInfo);
		if (provider != null)
			return translateTitle(sourceInfo, provider, locale);
		return sourceInfo.getTitle();
	}

	private static String translateTitle(RMSourceInfo sourceInfo, INLSProvider provider, Locale locale) {
		String translatedTitle = sourceInfo.getTitle();
		NLSTranslatable translatable = (NLSTranslatable)sourceInfo.getArbitrary("titleL10N");
		// An explicit title takes precedence over the key. The key is then removed from sourceInfo
		// itself, which in translate() is the original, not the copy.
		if (translatable != null) {
			if (translatedTitle == null)
				translatedTitle = translatable.getMessage(provider, locale);
			else
				sourceInfo.setArbitrary("titleL10N", null);
		}
		return translatedTitle;
	}

	public static RMConfigurationException translateConfigurationException(RMSourceInfo sourceInfo, Locale locale) {
		RMConfigurationException configurationException = sourceInfo.getConfigurationException();
		if (configurationException != null) {
			RMException exception = (RMException)sourceInfo.getArbitrary("configurationExceptionInstance");
			if (exception != null) {
				// The exception is copied before its status is set, so the object read from
				// sourceInfo is not changed.
				configurationException = PojoTools.copy(configurationException, log);
				configurationException.setConfigurationStatus(exception.getLocalizedMessage(locale));
				sourceInfo.setConfigurationException(configurationException);
			}
		}
		return configurationException;
	}

	public static RMObservable translate(RMObservable observable, INLSProvider provider, Locale locale) {
		RMObservable translatedObservable = PojoTools.copy(observable, log);
		NLSTranslatable translatable = (NLSTranslatable)observable.getArbitrary("descriptionL10N");
		if (translatable != null) {
			translatedObservable.setDescription(translatable.getMessage(provider, locale));
		}
		// Lazy explanations are not translated here.
		if (!observable.isLazyExplanation()) {
			translatable = (NLSTranslatable)observable.getArbitrary("explanationL10N");
			if (translatable != null) {
				translatedObservable.setExplanation(translatable.getMessage(provider, locale));
			}
		}
		if (observable instanceof RMObservableContainer) {
			RMObservableContainer observableContainer = (RMObservableContainer)observable;
			RMObservableContainer translatedObservableContainer = (RMObservableContainer)translatedObservable;

			// The children are rebuilt from translated copies of the source's children, so
			// whatever the copy holds is discarded first.
			translatedObservableContainer.clearChildren();
			if (observableContainer.getChildren() != null) {
				for (RMObservable child: observableContainer.getChildren()) {
					translatedObservableContainer.addChild(translate(child, provider, locale));
				}
			}
		} else {
			// Any observable that is not a container is treated as RMObservableData.
			RMObservableData data = (RMObservableData)observable;
			RMObservableData translatedData = (RMObservableData)translatedObservable;
			translatable = (NLSTranslatable)data.getArbitrary("unitL10N");
			if (translatable != null)
				translatedData.setUnit(translatable.getMessage(provider, locale));
		}
		return translatedObservable;
	}
}
