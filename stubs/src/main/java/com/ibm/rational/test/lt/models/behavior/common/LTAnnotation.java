/*
 * Stand-in for the host's test model: an annotation (an image) of a test, by id.
 */
package com.ibm.rational.test.lt.models.behavior.common;

import java.util.UUID;

import org.eclipse.swt.graphics.ImageData;

public class LTAnnotation {

	private final String id = UUID.randomUUID().toString();
	private final ImageData imageData;

	public LTAnnotation(ImageData imageData) {
		this.imageData = imageData;
	}

	public String getId() {
		return id;
	}

	public ImageData getImageData() {
		return imageData;
	}
}
