package com.hcl.test.examples.host.probe;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * A bundle the UI tests add to the host: it waits for the screen the host opens, writes what the screen shows (each
 * page of a preference dialog in turn) to the file named by the system property probe.out, then presses the
 * default button (Finish of a wizard) when probe.finish is set, or closes the screen as its close box does
 * (cancelled). A screen other than a preference dialog is read probe.wait milliseconds (1000) after it shows.
 */
public class ScreenProbe implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		Thread thread = new Thread(this::probe, "screen probe");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void stop(BundleContext context) {
	}

	private void probe() {
		try (PrintWriter out = new PrintWriter(new FileWriter(System.getProperty("probe.out")))) {
			Dialog screen = waitForScreen();
			Display display = screen.getShell().getDisplay();
			if (screen instanceof PreferenceDialog) {
				PreferenceDialog dialog = (PreferenceDialog) screen;
				for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
					display.syncExec(() -> dialog.getTreeViewer().setSelection(new StructuredSelection(node), true));
					Thread.sleep(1000);
					display.syncExec(() -> {
						out.println("== " + node.getLabelText());
						dump(dialog.getShell(), out);
					});
				}
			} else {
				Thread.sleep(Long.getLong("probe.wait", 1000));
				display.syncExec(() -> dump(screen.getShell(), out));
			}
			out.flush();
			display.syncExec(() -> {
				if (Boolean.getBoolean("probe.finish")) {
					screen.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
				} else {
					screen.getShell().close();
				}
			});
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static Dialog waitForScreen() throws InterruptedException {
		while (!PlatformUI.isWorkbenchRunning()) {
			Thread.sleep(200);
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		AtomicReference<Dialog> screen = new AtomicReference<>();
		while (screen.get() == null) {
			Thread.sleep(500);
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof ProgressMonitorDialog)) {
						screen.set((Dialog) shell.getData());
					}
				}
			});
		}
		return screen.get();
	}

	/**
	 * One line for each visible control that shows text: check boxes as [x] or [ ], push buttons in brackets, combos
	 * as their text then their items; each tab of a tab folder in turn, after a line "-- " and its name.
	 */
	private static void dump(Control control, PrintWriter out) {
		if (!control.isVisible()) {
			return;
		}
		if (control instanceof Button) {
			Button button = (Button) control;
			boolean check = (button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0;
			out.println(check ? (button.getSelection() ? "[x] " : "[ ] ") + button.getText() : "<" + button.getText() + ">");
		} else if (control instanceof Label && !((Label) control).getText().isEmpty()) {
			out.println(((Label) control).getText());
		} else if (control instanceof CLabel && ((CLabel) control).getText() != null) {
			out.println(((CLabel) control).getText());
		} else if (control instanceof Link) {
			out.println(((Link) control).getText());
		} else if (control instanceof Text) {
			out.println("text: " + ((Text) control).getText());
		} else if (control instanceof Combo) {
			out.println("combo: " + ((Combo) control).getText() + " " + Arrays.toString(((Combo) control).getItems()));
		} else if (control instanceof Tree) {
			dump(((Tree) control).getItems(), (control.getStyle() & SWT.CHECK) != 0, "", out);
		} else if (control instanceof TabFolder) {
			for (TabItem item : ((TabFolder) control).getItems()) {
				((TabFolder) control).setSelection(item);
				out.println("-- " + item.getText());
				dump(item.getControl(), out);
			}
			return;
		} else if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				boolean check = (control.getStyle() & SWT.CHECK) != 0;
				out.println((check ? (item.getChecked() ? "[x] " : "[ ] ") : "") + item.getText());
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				dump(child, out);
			}
		}
	}

	/** The items shown of a tree, each child indented below its parent, their columns separated by " | ". */
	private static void dump(TreeItem[] items, boolean check, String indent, PrintWriter out) {
		for (TreeItem item : items) {
			StringBuilder text = new StringBuilder(item.getText());
			for (int i = 1; i < item.getParent().getColumnCount(); i++) {
				text.append(" | ").append(item.getText(i));
			}
			out.println(indent + (check ? (item.getChecked() ? "[x] " : "[ ] ") : "") + text);
			if (item.getExpanded()) {
				dump(item.getItems(), check, indent + "  ", out);
			}
		}
	}
}
