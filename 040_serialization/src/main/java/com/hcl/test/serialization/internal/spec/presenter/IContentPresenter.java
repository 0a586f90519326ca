package com.hcl.test.serialization.internal.spec.presenter;

import com.hcl.test.serialization.presentation.IPresentationValue;

/**
 * A presenter for the content of a serialized value.
 * 
 *
 */
@FunctionalInterface
public interface IContentPresenter {
    /**
     * Presents the content of the provided object.
     * 
     * @param object Object whose content will be presented.
     * @param tree Tree to fill with the object content.
     * @throws Exception If anything prevents successful content presentation.
     */
    void present(Object object, IPresentationValue tree) throws Exception;
}
