/*
 * Stand-in for the host's element disambiguator (part of the host's UI engine): identifies an
 * element by the preferred property when it is allowed, else by its kind, and locates it in its
 * parent with the first preferred operator.
 */
package com.ibm.rational.test.lt.core.moeb.grammar.disambiguator;

import java.util.List;

import com.ibm.rational.test.lt.models.behavior.moeb.elements.IMoebContainer;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.IMoebElement;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.MoebPropertyImageConverter;
import com.ibm.rational.test.lt.models.behavior.moeb.test.IdentifiedBy;

public class MoebDisambiguator {

	public static class MoebDisambiguatorResult {
		public IdentifiedBy identifiedBy;
		public String location;
	}

	private final IMoebContainer root;
	private List<String> preferredOperators;
	private String preferredProperty;

	public MoebDisambiguator(IMoebContainer root, MoebPropertyImageConverter converter) {
		this.root = root;
	}

	public void setPreferredOperators(List<String> operators) {
		this.preferredOperators = operators;
	}

	public void setUseReachable(boolean useReachable) {
	}

	public void setPreferredProperty(String property) {
		this.preferredProperty = property;
	}

	public MoebDisambiguatorResult disambiguate(IMoebElement element, String excludedProperty) {
		MoebDisambiguatorResult result = new MoebDisambiguatorResult();
		boolean preferred = preferredProperty != null && !preferredProperty.equals(excludedProperty);
		result.identifiedBy = new IdentifiedBy(preferred ? preferredProperty : "kind"); //$NON-NLS-1$
		IMoebElement parent = element.getParent();
		result.location = parent == null || parent == root || preferredOperators == null || preferredOperators.isEmpty()
				? "" : preferredOperators.get(0) + " " + parent.getKind(); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
}
