/*
 * Tests the run wizard's clear-browsing-data section on a real SWT shell. open() builds the
 * section into a new shell and returns its three check boxes. The first test checks that
 * performFinish saves the choices for later sections and that performCancel saves none. The second
 * checks that setInput enables the boxes only for a desktop browser of a registered web
 * application.
 */
package com.hcl.test.rtw.webgui.playback.preference.run;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.ApplicationManager;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlatformSupport;

/**
 * The run wizard's clear-browsing-data section (needs a display: run under xvfb-run).
 */
public class ClearBrowsingDataRunOptionsTest {

	/**
	 * Each open() replaces this shell, and close() disposes whichever one is current when the test
	 * ends.
	 */
	private Shell shell;

	@BeforeClass
	public static void startPlatform() throws Exception {
		PlatformSupport.start();
		// Registers app1 as a WEBUI application, the uid that target() points its browser node at.
		ApplicationManager.addApplication(new Application("app1", ApplicationOS.WEBUI));
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** The section's three check boxes: group, cache, history. */
	private Button[] open(ClearBrowsingDataRunOptions section) {
		shell = new Shell(Display.getDefault());
		section.createSectionControls(shell);
		// Relies on the section's first control being a composite whose first three children are
		// the group, cache and history boxes, in that order.
		Control[] buttons = ((Composite) shell.getChildren()[0]).getChildren();
		return new Button[] { (Button) buttons[0], (Button) buttons[1], (Button) buttons[2] };
	}

	/**
	 * Builds a three-level selection: a root ConfigChoice of Classic type, then one choice, then a
	 * browser node with uid app1 and the given browser id as targetUid.
	 */
	private static TargetSelection target(String browserId) {
		TargetSelection browser = new TargetSelection();
		browser.uid = "app1";
		browser.targetUid = browserId;
		TargetSelection choice = new TargetSelection();
		choice.uid = "choice1";
		choice.children = new TargetSelection[] { browser };
		TargetSelection root = new TargetSelection();
		root.type = TargetSelection.Type.ConfigChoice;
		root.choice_type = TargetSelection.ChoiceType.Classic;
		root.children = new TargetSelection[] { choice };
		return root;
	}

	@Test
	public void showsTheOptionsItSaved() {
		ClearBrowsingDataRunOptions section = new ClearBrowsingDataRunOptions();
		Button[] buttons = open(section);
		buttons[1].setSelection(true);
		buttons[2].setSelection(true);
		section.performFinish();
		shell.dispose();

		buttons = open(new ClearBrowsingDataRunOptions());
		assertTrue(buttons[1].getSelection());
		assertTrue(buttons[2].getSelection());
		// The group box comes back checked, although the test set only the cache and history
		// boxes.
		assertTrue(buttons[0].getSelection());

		// The cache box is unchecked, but no performFinish follows. A section opened after that
		// still shows the saved, checked value, and cancelling it keeps that value.
		buttons[1].setSelection(false);
		ClearBrowsingDataRunOptions cancelled = new ClearBrowsingDataRunOptions();
		shell.dispose();
		buttons = open(cancelled);
		cancelled.performCancel();
		assertTrue("nothing is saved on cancel", buttons[1].getSelection());
	}

	@Test
	public void enabledOnlyForDesktopBrowsersOfWebApplications() {
		ClearBrowsingDataRunOptions section = new ClearBrowsingDataRunOptions();
		Button[] buttons = open(section);
		// With no input set, the cache box stays disabled.
		assertFalse("no target yet", buttons[1].isEnabled());

		section.setInput(target("Firefox"));
		assertTrue(buttons[0].isEnabled() && buttons[1].isEnabled() && buttons[2].isEnabled());

		// A browser id that names an emulator disables the cache box again.
		section.setInput(target("Chrome(Emulator : pixel)"));
		assertFalse(buttons[1].isEnabled());
	}
}
