/*
 * Stand-in for the host workbench's block model element implementation (see BehaviorPackage). The
 * block stands as its own action here; the action's properties are kept in memory, not saved.
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBBlock;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public abstract class CBBlockImpl extends CBActionElementImpl implements CBBlock {
	private final ActionProperties actionProperties = new ActionProperties();

	@Override
	protected EClass eStaticClass() {
		return BehaviorPackage.eINSTANCE.getCBBlock();
	}

	public CBBlockImpl getAction() {
		return this;
	}

	public ActionProperties getActionProperties() {
		return actionProperties;
	}

	public String getStringProperty(String name) {
		return actionProperties.getPropertyByName(name);
	}

	public void setProperty(String name, String value) {
		actionProperties.properties.put(name, value);
	}

	/** The named string properties of an action. */
	public static class ActionProperties {
		private final Map<String, String> properties = new HashMap<>();

		public String getPropertyByName(String name) {
			return properties.get(name);
		}
	}
}
