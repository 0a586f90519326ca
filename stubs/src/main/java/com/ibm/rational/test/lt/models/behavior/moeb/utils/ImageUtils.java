/*
 * Stand-in for the host's image utilities: cuts a region out of an image.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

import org.eclipse.swt.graphics.ImageData;

import com.ibm.rational.test.lt.models.behavior.moeb.elements.Geometry;

public class ImageUtils {

	/** The part of the image inside the geometry, clipped to the image; null when none is left. */
	public static ImageData getImageData(ImageData image, Geometry geometry) {
		int x = Math.max(0, geometry.getX());
		int y = Math.max(0, geometry.getY());
		int width = Math.min(image.width, geometry.getX() + geometry.getWidth()) - x;
		int height = Math.min(image.height, geometry.getY() + geometry.getHeight()) - y;
		if (width <= 0 || height <= 0) {
			return null;
		}
		ImageData cut = new ImageData(width, height, image.depth, image.palette);
		int[] row = new int[width];
		for (int j = 0; j < height; j++) {
			image.getPixels(x, y + j, width, row, 0);
			cut.setPixels(0, j, width, row, 0);
		}
		return cut;
	}
}
