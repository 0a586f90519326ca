/*
 * Typed presenter that fills a presentation node from an object.
 */
package com.hcl.test.serialization.presentation;

public interface INodePresenter extends ITypedPresenter {
	void present(Object obj, IPresentationNode node) throws PresentationException;
}
