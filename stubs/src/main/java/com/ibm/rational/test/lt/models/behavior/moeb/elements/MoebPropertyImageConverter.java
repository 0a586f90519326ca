/*
 * Stand-in for the host's image property converter: turns images into annotations of a step.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.elements;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.ImageData;

import com.ibm.rational.test.lt.core.moeb.grammar.elements.ImageDataImageProvider;
import com.ibm.rational.test.lt.models.behavior.common.LTAnnotation;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

public class MoebPropertyImageConverter {

	private final ImageDataImageProvider provider;
	private final List<LTAnnotation> created = new ArrayList<LTAnnotation>();

	public MoebPropertyImageConverter(ImageDataImageProvider provider) {
		this.provider = provider;
	}

	public ImageDataImageProvider getProvider() {
		return provider;
	}

	public LTAnnotation createAnnotation(ImageData imageData) {
		LTAnnotation annotation = new LTAnnotation(imageData);
		created.add(annotation);
		return annotation;
	}

	/** Adds the annotations created so far to the step. */
	public void insertAnnotationsOnly(TestStep step) {
		step.getAnnotations().addAll(created);
		created.clear();
	}
}
