package com.hcl.test.serialization.presentation;

/**
 * The Interface IValuePresenter.
 */
public interface IValuePresenter
    extends
        ITypedPresenter {

    /**
     * Presents the object as a value whose value is serialized as a Java object.
     *
     * @param object
     *            the object to serialize
     * @param value
     *            the presentation value to fill
     * @throws PresentationException in case of error
     */
    void present(
                 Object object,
                 IPresentationValue value)
        throws PresentationException;

}
