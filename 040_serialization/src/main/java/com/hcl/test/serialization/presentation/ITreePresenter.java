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

    /**
     * The default name of the field that carries an object's type. Implementers may override it.
     *
     * @return the type field name
     */
    default String getTypeField() {
        return "__type";
    }

}
