/*
 * Stand-in for the host's test model: an element of a test, with its parent and children, and the
 * temporary (never saved) attributes the editors set on it.
 */
package com.ibm.rational.test.common.models.behavior;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class CBActionElement extends MinimalEObjectImpl.Container {

	private Object parent;
	private final EList<CBActionElement> children = new BasicEList<CBActionElement>();
	private final Map<String, Object> tempAttributes = new HashMap<>();

	public Object getParent() {
		return parent;
	}

	/** The element's children; adding one sets its parent. */
	public EList<CBActionElement> getElements() {
		return children;
	}

	public void add(CBActionElement child) {
		child.parent = this;
		children.add(child);
	}

	public Object getTempAttribute(String name) {
		return tempAttributes.get(name);
	}

	public void setTempAttribute(String name, Object value) {
		tempAttributes.put(name, value);
	}

	public void unsetTempAttribute(String name) {
		tempAttributes.remove(name);
	}
}
