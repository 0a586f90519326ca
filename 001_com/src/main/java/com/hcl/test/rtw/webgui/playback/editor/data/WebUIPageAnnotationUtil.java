package com.hcl.test.rtw.webgui.playback.editor.data;

import com.ibm.rational.test.lt.models.behavior.moeb.elements.Geometry;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.graphics.ImageData;

/**
 * Reads the page data of a step: the snapshot image and the hierarchy file, a JSON object with the
 * target element's path ("elementPath", its properties as JSON text) and its bounds on the page
 * ("geometry": x, y, width, height).
 */
public class WebUIPageAnnotationUtil {
	private static final String ELEMENT_PATH = "elementPath"; //$NON-NLS-1$
	private static final String GEOMETRY = "geometry"; //$NON-NLS-1$

	/**
	 * Gives the step the snapshot and the hierarchy of the page it acted on.
	 */
	public static void replacePageData(TestStep step, String snapshotPath, String hierarchyPath) {
		step.setSnapshot(new ImageData(snapshotPath));
		try {
			step.setHierarchy(new String(Files.readAllBytes(Paths.get(hierarchyPath)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			step.setHierarchy(null);
		}
	}

	/**
	 * The target element's path, or null when the file holds none.
	 */
	public static String getElementPath(String hierarchyPath) {
		JSONObject hierarchy = read(hierarchyPath);
		return hierarchy != null && hierarchy.get(ELEMENT_PATH) instanceof String ? (String) hierarchy.get(ELEMENT_PATH) : null;
	}

	/**
	 * The target element's bounds, or null when the file holds none.
	 */
	public static Geometry getElementGeometry(String hierarchyPath) {
		JSONObject hierarchy = read(hierarchyPath);
		if (hierarchy == null || !(hierarchy.get(GEOMETRY) instanceof JSONObject)) {
			return null;
		}
		JSONObject geometry = (JSONObject) hierarchy.get(GEOMETRY);
		try {
			return new Geometry(((Number) geometry.get("x")).intValue(), ((Number) geometry.get("y")).intValue(), //$NON-NLS-1$ //$NON-NLS-2$
					((Number) geometry.get("width")).intValue(), ((Number) geometry.get("height")).intValue()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JSONObject read(String hierarchyPath) {
		try (Reader reader = new StringReader(new String(Files.readAllBytes(Paths.get(hierarchyPath)), StandardCharsets.UTF_8))) {
			return JSONObject.parse(reader);
		} catch (IOException e) {
			return null;
		}
	}
}
