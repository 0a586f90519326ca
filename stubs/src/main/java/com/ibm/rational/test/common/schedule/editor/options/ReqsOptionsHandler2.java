/*
 * Stand-in for the host workbench's schedule requirements page: only its state of needing to be
 * checked again.
 */
package com.ibm.rational.test.common.schedule.editor.options;

public class ReqsOptionsHandler2 {
	private boolean dirty;

	public void markDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}
}
