package com.hcl.test.serialization.presentation;

/**
 * The Interface ITypedPresenter.
 */
public interface ITypedPresenter
    extends
        IPresenter {

    /**
     * Gets the type to use for the specified object.
     *
     * @param object
     *            the object
     * @return the type
     */
    String getType(Object object);

}
