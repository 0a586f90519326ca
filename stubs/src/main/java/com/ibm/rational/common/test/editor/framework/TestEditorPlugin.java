/*
 * Stand-in for the host workbench's test editor plug-in: its strings and its shared icons
 * (icons/<name> beside this class, the missing-image icon when there is none).
 */
package com.ibm.rational.common.test.editor.framework;

import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class TestEditorPlugin {
	private static final TestEditorPlugin INSTANCE = new TestEditorPlugin();
	private static final ResourceBundle STRINGS = ResourceBundle
			.getBundle("com.ibm.rational.common.test.editor.framework.messages");

	private ImageManager imageManager;

	public static TestEditorPlugin getDefault() {
		return INSTANCE;
	}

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
				ImageDescriptor descriptor = ImageDescriptor.createFromFile(TestEditorPlugin.class, "icons/" + name);
				registry.put(name, descriptor);
			}
			return registry.get(name);
		}
	}
}
