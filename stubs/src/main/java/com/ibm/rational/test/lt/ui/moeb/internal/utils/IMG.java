/*
 * Stand-in for the host's UI image registry. The host's icons can't be had here: every path gives
 * JFace's missing-image picture, created once per path.
 */
package com.ibm.rational.test.lt.ui.moeb.internal.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class IMG {

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	public static ImageDescriptor GetImageDescriptor(String path) {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public static synchronized Image Get(String path) {
		Image image = IMAGES.get(path);
		if (image == null || image.isDisposed()) {
			image = GetImageDescriptor(path).createImage();
			IMAGES.put(path, image);
		}
		return image;
	}
}
