/*
 * Stand-in for the host's execution manager: the target selection a test starts with, a classic
 * configuration choice with no target chosen yet.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;

public class ExecutionManager {

	public static TargetSelection createTargetSelection(ITestSuite test) {
		TargetSelection selection = new TargetSelection();
		selection.type = TargetSelection.Type.ConfigChoice;
		selection.choice_type = TargetSelection.ChoiceType.Classic;
		selection.uid = test == null ? null : test.getId();
		selection.children = new TargetSelection[0];
		return selection;
	}
}
