/*
 * Opens an SWT shell for each test over a fresh in-memory schedule and editor, shows the resource
 * monitoring options page or the time dialog in it, and drives the widgets directly. Widgets are
 * found by type and label through a recursive search, and clicks are simulated by setting the
 * selection and firing a Selection event instead of real input. The assertions check both the
 * model (options, CBTime) and the editor's dirty flag. PluginFixture starts the plug-in activator
 * once for the class.
 */
package com.hcl.test.rm.service.ui.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.PluginFixture;
import com.hcl.test.rm.service.ui.internal.controls.Messages;
import com.hcl.test.rm.service.ui.internal.dialog.TimeSelectionDialog;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The schedule editor's resource monitoring page and its time dialog, on screen (Xvfb in CI). */
public class OptionsPageTest {
	/**
	 * A class rule, so the activator starts once before all tests and stops after them.
	 */
	@ClassRule
	public static final PluginFixture PLUGIN = new PluginFixture();

	private Shell shell;
	private CommonSchedule schedule;
	private AbstractScheduleEditor editor;

	@Before
	public void openShell() {
		// Display.getDefault returns the current thread's display or creates one; the shell is
		// disposed after each test, which disposes the page with it.
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// A ResourceImpl with no URI keeps the schedule in memory only.
		schedule = new CommonSchedule(new ResourceImpl());
		// An anonymous subclass with no overrides is enough to get an editor over this schedule.
		editor = new AbstractScheduleEditor(schedule) {
		};
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * Depth-first over descendants, not including parent itself; a matching Composite is added
	 * before its own matches, so results follow the on-screen child order.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * Matches the text exactly and takes the first in search order; if none matches, the failure
	 * names the label.
	 */
	private static Button button(Composite parent, String text) {
		return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	/**
	 * notifyListeners does not change the selection, so it is set first: a check box flips, and a
	 * radio button always ends selected, as a real click on a radio would. Push buttons keep their
	 * state.
	 */
	private static void click(Button button) {
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			// For a check box, true becomes false and false becomes true; for a radio, the RADIO
			// bit forces true.
			button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The handler is added to the editor before displayOptions builds its controls in a new
	 * composite, and the shell is opened so that isVisible can report true.
	 */
	private RMServiceOptionsHandler showPage() {
		RMServiceOptionsHandler handler = new RMServiceOptionsHandler();
		editor.addOptionsHandler(handler, RMServiceOptions.class.getName());
		handler.displayOptions(new Composite(shell, SWT.NONE));
		shell.open();
		return handler;
	}

	@Test
	public void pageShowsTheTagsAndSwitchesToSources() {
		RMServiceOptions options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
		options.setEnableResourceMonitoring(true);
		options.setSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
		RMTags tags = RmmodelFactory.eINSTANCE.createRMTags();
		tags.getTags().addAll(Arrays.asList("web", "db"));
		options.setTags(tags);
		schedule.addOptions(options);
		showPage();

		assertTrue(button(shell, Messages.RMServiceDataSourcesControl_Following_Labels_Lbl).getSelection());
		// The tag list is the only single-column table on the page.
		Table table = find(shell, Table.class).stream().filter(t -> t.getColumnCount() == 1).findFirst().get();
		assertArrayEquals(new String[] { "web", "db" },
				Arrays.stream(table.getItems()).map(TableItem::getText).toArray(String[]::new));
		// Showing existing options must not mark the editor dirty.
		assertFalse(editor.isDirty());

		// Choosing the sources radio changes the model's mode at once and dirties the editor.
		click(button(shell, Messages.RMServiceDataSourcesControl_Following_Sources_Lbl));
		assertEquals(RMSourceSelectionMode.LIST_OF_SOURCES, options.getSelectionMode());
		assertTrue(editor.isDirty());
	}

	@Test
	public void pageAddsOptionsToAScheduleWithoutAndEnablesThem() {
		showPage();
		// The schedule had no options, so showing the page must have created and added them.
		RMServiceOptions options = (RMServiceOptions) schedule.getOptions(RMServiceOptions.class.getName());
		assertNotNull(options);
		Button enabler = button(shell, com.hcl.test.rm.service.ui.internal.Messages.RMServiceOptionsHandler_Options_Enabler_Label);
		Button ignore = button(shell, com.hcl.test.rm.service.ui.internal.Messages.RMServiceOptionsHandler_Ignore_Invalid_Label);
		// The ignore-invalid check box stays hidden while monitoring is disabled.
		assertFalse(ignore.isVisible());
		click(enabler);
		assertTrue(options.isEnableResourceMonitoring());
		assertTrue(ignore.isVisible());
		assertTrue(editor.isDirty());
	}

	@Test
	public void timeDialogRejectsAnEmptyTime() {
		CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
		time.setDuration(5);
		time.setUnit(CBTimeUnit.SECONDS);
		TimeSelectionDialog dialog = new TimeSelectionDialog(shell);
		dialog.init(time, Messages.RMServiceDataSourcesControl_Polling_Label,
				Messages.RMServiceDataSourcesControl_Polling_Time_Description);
		// Without blocking, open returns at once and the test can drive the dialog itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell dialogShell = dialog.getShell();
		// The duration field is the text field that shows the initial duration, "5".
		Text duration = find(dialogShell, Text.class).stream().filter(t -> "5".equals(t.getText())).findFirst().get();
		Button ok = button(dialogShell, IDialogConstants.OK_LABEL);

		// An empty duration disables OK, and "12" enables it again.
		duration.setText("");
		assertFalse(ok.isEnabled());
		duration.setText("12");
		assertTrue(ok.isEnabled());
		click(ok);
		// OK writes the new duration into the CBTime and leaves the unit as it was.
		assertEquals(12L, time.getDuration());
		assertEquals(CBTimeUnit.SECONDS, time.getUnit());
	}
}
