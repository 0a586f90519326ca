/*
 * Stand-in for the host's lightweight test model: a leaf element standing for a model element.
 */
package com.ibm.rational.test.common.models.behavior.internal.lightweight;

import java.util.Collection;
import java.util.Collections;

import com.ibm.rational.test.common.models.behavior.lightweight.ILightweightScope;

public class DelegatingLightweightElement implements ILightweightScope {

	private final Object element;

	public DelegatingLightweightElement(Object element) {
		this.element = element;
	}

	public Object getElement() {
		return element;
	}

	@Override
	public Collection<ILightweightScope> getChildren(String type, boolean deep) {
		return Collections.emptyList();
	}
}
