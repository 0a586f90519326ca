/*
 * Stand-in for the host editor framework's plug-in: knows the open test editors and the active
 * one; its strings, and its shared icons (icons/<name> beside this class, the missing-image icon
 * when there is none).
 */
package com.ibm.rational.common.test.editor.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class TestEditorPlugin {

	private static final TestEditorPlugin INSTANCE = new TestEditorPlugin();

	private static final ResourceBundle STRINGS = ResourceBundle
			.getBundle("com.ibm.rational.common.test.editor.framework.messages");

	private final List<TestEditor> openEditors = new ArrayList<TestEditor>();

	private ImageManager imageManager;

	public static String getString(String key) {
		return STRINGS.getString(key);
	}

	public synchronized ImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new ImageManager();
		}
		return imageManager;
	}

	/** The editor's shared icons, created once and disposed with the display. */
	public static class ImageManager {
		private final ImageRegistry registry = new ImageRegistry();

		public Image getImage(String name) {
			if (registry.getDescriptor(name) == null) {
				registry.put(name, ImageDescriptor.createFromFile(TestEditorPlugin.class, "icons/" + name));
			}
			return registry.get(name);
		}
	}

	public static TestEditorPlugin getInstance() {
		return INSTANCE;
	}

	public static TestEditorPlugin getDefault() {
		return INSTANCE;
	}

	public TestEditor[] getOpenEditors() {
		return openEditors.toArray(new TestEditor[0]);
	}

	/**
	 * The workbench's active editor when it is a test editor, otherwise the test editor opened
	 * last, or null.
	 */
	public TestEditor getActiveEditor() {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			IEditorPart part = page == null ? null : page.getActiveEditor();
			if (part instanceof TestEditor) {
				return (TestEditor) part;
			}
		}
		return openEditors.isEmpty() ? null : openEditors.get(openEditors.size() - 1);
	}

	void opened(TestEditor editor) {
		openEditors.remove(editor);
		openEditors.add(editor);
	}

	void closed(TestEditor editor) {
		openEditors.remove(editor);
	}
}
