/*
 * Writes one value derived from an instance into the given attribute.
 */
package com.hcl.test.serialization.presentation;

public interface ILocalValuePresenter <V> {
	void present(V instance, IPresentationAttribute value) throws PresentationException;
}
