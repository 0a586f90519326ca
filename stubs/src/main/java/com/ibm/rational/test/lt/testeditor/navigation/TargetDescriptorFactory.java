/*
 * Stand-in for the host test editor's navigation factory.
 */
package com.ibm.rational.test.lt.testeditor.navigation;

import com.ibm.rational.common.test.editor.framework.kernel.interfaces.ITargetDescriptor;
import com.ibm.rational.common.test.editor.framework.kernel.util.ObjectTargetDescriptor;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;

public class TargetDescriptorFactory {

	/** A target for the object, or null for none. */
	public static ITargetDescriptor create(Object object, LoadTestEditor editor) {
		return object == null ? null : new ObjectTargetDescriptor(object);
	}
}
