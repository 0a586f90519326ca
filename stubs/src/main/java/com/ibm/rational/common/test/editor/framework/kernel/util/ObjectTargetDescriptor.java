/*
 * Stand-in for the host editor framework's navigation target naming one model object.
 */
package com.ibm.rational.common.test.editor.framework.kernel.util;

import com.ibm.rational.common.test.editor.framework.kernel.interfaces.ITargetDescriptor;

public class ObjectTargetDescriptor implements ITargetDescriptor {

	private final Object object;

	public ObjectTargetDescriptor(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
