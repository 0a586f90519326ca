/*
 * Stand-in for the host's scenario editor: a test editor whose scenario invokes other tests.
 */
package com.ibm.rational.test.scenario.editor.internal.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.test.common.models.behavior.impl.CBTestInvocationImpl;
import com.ibm.rational.test.common.models.behavior.internal.lightweight.DelegatingLightweightElement;
import com.ibm.rational.test.common.models.behavior.lightweight.ILightweightScope;
import com.ibm.rational.test.common.models.behavior.lightweight.extensibility.ILightweightType;

public class ScenarioEditor extends TestEditor {

	private final List<CBTestInvocationImpl> invocations = new ArrayList<CBTestInvocationImpl>();

	/** The scenario's test invocations, as the host loaded them. */
	public List<CBTestInvocationImpl> getInvocations() {
		return invocations;
	}

	public InvokedTestsProvider getInvokedTestsProvider() {
		return new InvokedTestsProvider();
	}

	/** Gives the scenario's invoked tests as lightweight elements. */
	public class InvokedTestsProvider {

		public ILightweightScope getShallow() {
			return new ILightweightScope() {
				@Override
				public Collection<ILightweightScope> getChildren(String type, boolean deep) {
					List<ILightweightScope> children = new ArrayList<ILightweightScope>();
					if (ILightweightType.TEST_INVOCATIONS.equals(type)) {
						for (CBTestInvocationImpl invocation : invocations) {
							children.add(new DelegatingLightweightElement(invocation));
						}
					}
					return children;
				}
			};
		}
	}
}
