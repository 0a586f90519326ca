package com.hcl.test.serialization.presentation;

/**
 * The Interface ITreePresenter.
 */
public interface ITreePresenter
    extends
        IPresenter {

    /**
     * Returns a node presenter to the specified object.
     *
     * @param object
     *            the node
     * @return the presenter
     */
    IPresenter getPresenter(Object object);

}
