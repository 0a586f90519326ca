package com.ibm.rational.test.rtw.webgui.playback.ui;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the web UI playback plug-in.
 */
public class PlaybackUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rational.test.rtw.webgui.playback.ui"; //$NON-NLS-1$

	private static PlaybackUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static PlaybackUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * A file or folder in the plug-in's metadata area.
	 *
	 * @param path the path relative to the metadata area
	 * @param create whether to create the path as a folder when it does not exist
	 */
	public File getMetadataFile(String path, boolean create) {
		File file = getStateLocation().append(path).toFile();
		if (create) {
			file.mkdirs();
		}
		return file;
	}
}
