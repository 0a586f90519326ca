/*
 * Stand-in for the host's UI grammar utilities: a step uses the image type when it has an image
 * parameter.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.grammar.util;

import com.ibm.rational.test.lt.models.behavior.moeb.test.TestParameter;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

public class GrammarUtils {

	public static final String IMAGE_TYPE = "image"; //$NON-NLS-1$

	public static boolean isUsingImageType(TestStep step) {
		return getImageTypeParameter(step) != null;
	}

	public static TestParameter getImageTypeParameter(TestStep step) {
		for (TestParameter parameter : step.getParameters()) {
			if (IMAGE_TYPE.equals(parameter.getType())) {
				return parameter;
			}
		}
		return null;
	}
}
