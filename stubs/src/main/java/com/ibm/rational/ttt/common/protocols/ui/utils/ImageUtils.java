/*
 * Stand-in for the host workbench's image utility (a host utility not to be had): loads a
 * plug-in's icons by pool and file name and keeps them in the plug-in's image registry.
 */
package com.ibm.rational.ttt.common.protocols.ui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageUtils {

	private final AbstractUIPlugin plugin;

	public ImageUtils(AbstractUIPlugin plugin) {
		this.plugin = plugin;
	}

	/** The descriptor of the icon, or null when the plug-in has no such file. */
	public ImageDescriptor getImageDescriptor(POOL pool, String name) {
		String path = pool.getPath() + name;
		ImageRegistry registry = plugin.getImageRegistry();
		ImageDescriptor descriptor = registry.getDescriptor(path);
		if (descriptor == null) {
			descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
			if (descriptor != null) {
				registry.put(path, descriptor);
			}
		}
		return descriptor;
	}

	/** The icon, shared through the registry and disposed with it, or null when missing. */
	public Image get(POOL pool, String name) {
		return getImageDescriptor(pool, name) == null ? null : plugin.getImageRegistry().get(pool.getPath() + name);
	}
}
