package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.IPresentationNode;

@FunctionalInterface
public interface IMemberPresenter {
	/**
	 * Writes the member of obj that this presenter handles into node.
	 */
	void present(Object obj, IPresentationNode node) throws Exception;
}
