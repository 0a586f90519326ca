package com.hcl.test.rtw.webgui.playback.editor.data;

import com.ibm.rational.test.rtw.webgui.playback.ui.PlaybackUIPlugin;
import com.ibm.team.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.eclipse.hyades.models.common.testprofile.TPFVerdictEvent;

/**
 * The web UI data of one test step after a run, kept in a folder of the plug-in's metadata area:
 * the page snapshot, the element hierarchy of the page and the event data (the image correlation
 * score).
 */
public class WebUIStepData {
	private static final String SNAPSHOT_FILE = "snapshot.png"; //$NON-NLS-1$
	private static final String HIERARCHY_FILE = "hierarchy.json"; //$NON-NLS-1$
	private static final String EVENT_FILE = "event.properties"; //$NON-NLS-1$
	private static final String SNAPSHOT = "snapshot"; //$NON-NLS-1$
	private static final String HIERARCHY = "hierarchy"; //$NON-NLS-1$
	private static final String IMAGE_CORRELATION_SCORE = "imageCorrelationScore"; //$NON-NLS-1$

	private final File folder;

	/**
	 * @param metadataFolder the step's folder, relative to the plug-in's metadata area
	 */
	public WebUIStepData(String metadataFolder) {
		folder = PlaybackUIPlugin.getDefault().getMetadataFile(metadataFolder, false);
	}

	public File getSnapshotFile() {
		return new File(folder, SNAPSHOT_FILE);
	}

	public File getHierarchyFile() {
		return new File(folder, HIERARCHY_FILE);
	}

	/**
	 * The step's event data, or null when none was written.
	 */
	public EventData getEventData() {
		File eventFile = new File(folder, EVENT_FILE);
		if (!eventFile.isFile()) {
			return null;
		}
		Properties event = new Properties();
		try (InputStream in = new FileInputStream(eventFile)) {
			event.load(in);
		} catch (IOException e) {
			return null;
		}
		return new EventData(event.getProperty(IMAGE_CORRELATION_SCORE));
	}

	/**
	 * Keeps the data that the playback wrote for the step into the event's text, a JSON object
	 * naming the snapshot file, the hierarchy file and the image correlation score. Returns false,
	 * writing nothing, when the text names no snapshot or hierarchy file that exists.
	 */
	public boolean writeData(TPFVerdictEvent event) {
		String text = event.getText();
		if (text == null || text.isEmpty()) {
			return false;
		}
		try {
			JSONObject data = JSONObject.parse(new StringReader(text));
			Object snapshot = data.get(SNAPSHOT);
			Object hierarchy = data.get(HIERARCHY);
			if (!(snapshot instanceof String) || !(hierarchy instanceof String)
					|| !new File((String) snapshot).isFile() || !new File((String) hierarchy).isFile()) {
				return false;
			}
			folder.mkdirs();
			Files.copy(new File((String) snapshot).toPath(), getSnapshotFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(new File((String) hierarchy).toPath(), getHierarchyFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			Properties eventData = new Properties();
			if (data.get(IMAGE_CORRELATION_SCORE) != null) {
				eventData.setProperty(IMAGE_CORRELATION_SCORE, data.get(IMAGE_CORRELATION_SCORE).toString());
			}
			try (OutputStream out = new FileOutputStream(new File(folder, EVENT_FILE))) {
				eventData.store(out, event.getName());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * What the run told of the step.
	 */
	public static class EventData {
		private final String imageCorrelationScore;

		EventData(String imageCorrelationScore) {
			this.imageCorrelationScore = imageCorrelationScore;
		}

		/**
		 * The correlation, 0 to 100, of the step's image with the page; null when the run gave none.
		 */
		public String getImageCorrelationScore() {
			return imageCorrelationScore;
		}
	}
}
