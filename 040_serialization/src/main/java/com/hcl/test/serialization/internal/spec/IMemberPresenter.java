package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.IPresentationNode;

/**
 * Represents a functional interface for obtaining the serialized value of a class member and
 * negotiating with a data presentation the presentation type and presented value.
 */
@FunctionalInterface
public interface IMemberPresenter {
	/**
	 * Writes the member of obj that this presenter handles into node: uses the provided node to
	 * build the appropriate presentation type and value from the provided instance.
	 * 
	 * @param obj the instance in which the value should be extracted
	 * @param node the presentation node that negotiates the presented data types
	 * @exception Exception if serialization fails
	 */
	void present(Object obj, IPresentationNode node) throws Exception;
}
