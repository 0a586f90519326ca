package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.internal.ui.PublishResultWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;

public class PublishResultUI {

	
	/**
	 * Zip up the files and folder sub trees into the given output stream.
	 * 
	 * @param files List of files to zip up.
	 * @param zipRootDir The relative path root of the zipped files. This is used to
	 *                   build the zip entry names.
	 * @param zos        The zip output stream.
	 * @param pm         The progress monitor.
	 * @throws IOException Raised on an error writing the zip file.
	 */
	public static void zipFiles(List<File> files, String zipRootDir,
			ZipOutputStream zos, IProgressMonitor pm) throws IOException {
		// Each listed file or folder gets one tick; a folder passes its tick to the recursive
		// call, which divides it among its children.
		final SubMonitor monitor = SubMonitor.convert(pm, files.size());

		final Path root = Paths.get(zipRootDir);

		for (final File file : files) {
			if (!file.exists()) {
				continue;
			} else if (file.isDirectory()) {
				final List<File> f = Arrays.asList(file.listFiles());
				// The same zipRootDir is passed down so nested entries stay relative to the
				// original root.
				zipFiles(f, zipRootDir, zos, monitor.split(1));
			} else {
				final Path absPath = Paths.get(file.getAbsolutePath());
				// Entry names are relative to zipRootDir, so a root of /a/b and a file
				// /a/b/c/d.txt give the entry "c/d.txt".
				final Path relPath = root.relativize(absPath);

				final ZipEntry entry = new ZipEntry(relPath.toString());
				try (final FileInputStream fis = new FileInputStream(file)) {
					zos.putNextEntry(entry);

					int read = 0;
					final byte[] buffer = new byte[4096]; // 4k buffer

					while ((read = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, read);
					}

					zos.closeEntry();
				}
				monitor.worked(1);
			}
		}
	}
	
	public static String runPublishResultWizard(IWorkbenchWindow workbenchWindow, IResultDetails resultDetails, List<IReportDetails> reports) {

		PublishResultWizard wizard = new PublishResultWizard(resultDetails, reports);

		wizard.setNeedsProgressMonitor(true);

		wizard.init(workbenchWindow.getWorkbench(), new StructuredSelection(workbenchWindow.getSelectionService().getSelection()));

		WizardDialog dialog = new WizardDialog(workbenchWindow.getShell(), wizard);
		// The shell only exists after create(), so its size can be read only from here on.
		dialog.create();
	
		Point defaultSize = dialog.getShell().getSize();
		// Enforces a minimum of 500x500 while keeping any larger default size.
		dialog.getShell().setSize(Math.max(500, defaultSize.x), Math.max(500, defaultSize.y));

		dialog.open();
		// Always returns null.
		return null;
	}
}
