/*
 * Static entry points that open the publish wizards in a workbench window and return where each
 * result was published, plus a helper that zips files. A single result goes to PublishResultWizard
 * and several go to MultiPublishResultWizard. Both wizards are initialized with the window's
 * current selection and opened through openWizard, which uses a dialog with custom Finish and
 * Cancel labels and a minimum size of 500 by 500. A cancelled run returns null locations.
 */
package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.internal.ui.Messages;
import com.hcl.test.qs.internal.ui.PublishResultWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class PublishResultUI {

	public static void zipFiles(List<File> files, String zipRootDir, ZipOutputStream zos, IProgressMonitor pm)
			throws IOException {
		// Entry names are file paths relative to zipRootDir, so root /tmp/r and file
		// /tmp/r/a/b.txt give the entry a/b.txt. A directory recurses with one monitor unit split
		// off for its whole subtree and gets no entry of its own, so empty directories are not
		// stored. Missing files are skipped, and the stream is left open for the caller.
		final SubMonitor monitor = SubMonitor.convert(pm, files.size());
		Path root = Paths.get(zipRootDir);
		for (File file : files) {
			if (!file.exists())
				continue;
			if (file.isDirectory()) {
				List<File> children = Arrays.asList(file.listFiles());
				zipFiles(children, zipRootDir, zos, monitor.split(1));
			} else {
				Path absPath = Paths.get(file.getAbsolutePath());
				Path relPath = root.relativize(absPath);
				ZipEntry entry = new ZipEntry(relPath.toString());
				// The input stream is closed in finally even when writing the entry fails. The
				// file is copied in chunks of up to 4096 bytes.
				FileInputStream fis = new FileInputStream(file);
				try {
					zos.putNextEntry(entry);
					int read = 0;
					byte[] buffer = new byte[4096];
					while ((read = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, read);
					}
					zos.closeEntry();
				} finally {
					fis.close();
				}
				monitor.worked(1);
			}
		}
	}

	public static String runPublishResultWizard(IWorkbenchWindow workbenchWindow, IResultDetails resultDetails,
			List<IReportDetails> reports, boolean usePreferencesFirst) {
		PublishResultWizard wizard = new PublishResultWizard(resultDetails, reports, usePreferencesFirst);

		// The window's selection is wrapped as one element of a StructuredSelection, or EMPTY when
		// there is none, for the wizard's init.
		final ISelection selection = workbenchWindow.getSelectionService().getSelection();
		wizard.init(workbenchWindow.getWorkbench(),
				selection != null ? new StructuredSelection(selection) : StructuredSelection.EMPTY);
		int ret = openWizard(workbenchWindow, wizard, usePreferencesFirst);
		// Only Finish (Window.OK) returns the wizard's resource location; cancelling yields null.
		return ret == Window.OK ? wizard.getResourceLocation() : null;
	}

	public static String runPublishResultWizard(IWorkbenchWindow workbenchWindow, IResultDetails resultDetails,
			List<IReportDetails> reports) {
		return runPublishResultWizard(workbenchWindow, resultDetails, reports, false);
	}

	public static Map<IResultDetails, String> runPublishResultsWizard(IWorkbenchWindow workbenchWindow,
			Map<IResultDetails, List<IReportDetails>> results) {
		// An empty map opens no dialog. A single entry is delegated to the single-result wizard,
		// and its location is returned under that key.
		if (results.size() == 0) {
			return Collections.emptyMap();
		}
		if (results.size() == 1) {
			Map.Entry<IResultDetails, List<IReportDetails>> entry = results.entrySet().iterator().next();
			String ret = runPublishResultWizard(workbenchWindow, entry.getKey(), entry.getValue());
			return Collections.singletonMap(entry.getKey(), ret);
		}
		MultiPublishResultWizard wizard = new MultiPublishResultWizard();
		final ISelection selection = workbenchWindow.getSelectionService().getSelection();
		wizard.init(workbenchWindow.getWorkbench(),
				selection != null ? new StructuredSelection(selection) : StructuredSelection.EMPTY);
		// Input is set after init because init creates the page that receives the tasks.
		wizard.setPublishInput(results);

		int ret = openWizard(workbenchWindow, wizard, false);
		// On cancel, every input result is still returned as a key, each mapped to null.
		return ret == Window.OK ? wizard.getResourceLocations() : nullMap(results.keySet());
	}

	private static Map<IResultDetails, String> nullMap(Collection<IResultDetails> results) {
		HashMap<IResultDetails, String> ret = new HashMap<>();
		for (IResultDetails d : results) {
			ret.put(d, null);
		}
		return ret;
	}

	/**
	 * Replaces the text of the standard Finish and Cancel buttons after the superclass has created
	 * them. The two-argument constructor keeps the default labels.
	 */
	private static class PublishWizardDialog extends WizardDialog {

		private String finishLabel;
		private String cancelLabel;

		public PublishWizardDialog(Shell parentShell, IWizard newWizard) {
			super(parentShell, newWizard);
			finishLabel = IDialogConstants.FINISH_LABEL;
			cancelLabel = IDialogConstants.CANCEL_LABEL;
		}

		public PublishWizardDialog(Shell parentShell, IWizard newWizard, String finishLabel, String cancelLabel) {
			super(parentShell, newWizard);
			this.finishLabel = finishLabel;
			this.cancelLabel = cancelLabel;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			Button finish = getButton(IDialogConstants.FINISH_ID);
			finish.setText(finishLabel);
			Button cancel = getButton(IDialogConstants.CANCEL_ID);
			cancel.setText(cancelLabel);
		}
	}

	private static int openWizard(IWorkbenchWindow workbenchWindow, Wizard wizard, boolean postRun) {
		wizard.setNeedsProgressMonitor(true);
		// postRun selects the alternate cancel label. The single-result path passes
		// usePreferencesFirst here, and the multi-result path always passes false.
		String cancelLabel = postRun ? Messages.PUBLISH_WIAZRD_CANCEL_LABEL : IDialogConstants.CANCEL_LABEL;
		PublishWizardDialog dialog = new PublishWizardDialog(workbenchWindow.getShell(), wizard,
				Messages.PUBLISH_WIAZRD_FINISH_LABEL, cancelLabel);
		// create builds the shell before it is resized. Each dimension is raised to at least 500,
		// so a default of 450 by 620 becomes 500 by 620.
		dialog.create();

		Point defaultSize = dialog.getShell().getSize();
		dialog.getShell().setSize(Math.max(500, defaultSize.x), Math.max(500, defaultSize.y));

		// The return code from open is what the callers compare with Window.OK.
		return dialog.open();
	}

}
