package com.hcl.test.serialization.presentation;

/**
 * Has the same present signature as INodePresenter but does not extend ITypedPresenter.
 */
public interface ILocalPresenter {
    /**
     * Presents an object's properties into the given node.
     *
     * @throws PresentationException
     */
    void present(Object obj, IPresentationNode instance) throws PresentationException;
}
