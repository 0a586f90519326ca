/*
 * Stand-in for the host's run wizard main page: the targets chosen on it.
 */
package com.ibm.rational.test.lt.ui.moeb.runwizardext;

import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;

public interface IRunWizardMainPage {

	TargetSelection getResult();
}
