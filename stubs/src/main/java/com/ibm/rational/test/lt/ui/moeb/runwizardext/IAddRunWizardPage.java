/*
 * Stand-in for the host's run wizard: a page that a contribution adds.
 */
package com.ibm.rational.test.lt.ui.moeb.runwizardext;

public interface IAddRunWizardPage {
}
