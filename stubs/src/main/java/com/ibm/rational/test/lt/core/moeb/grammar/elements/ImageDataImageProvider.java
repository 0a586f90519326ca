/*
 * Stand-in for the host's image provider over a page snapshot.
 */
package com.ibm.rational.test.lt.core.moeb.grammar.elements;

import org.eclipse.swt.graphics.ImageData;

public class ImageDataImageProvider {

	private final ImageData imageData;

	public ImageDataImageProvider(ImageData imageData) {
		this.imageData = imageData;
	}

	public ImageData getImageData() {
		return imageData;
	}
}
