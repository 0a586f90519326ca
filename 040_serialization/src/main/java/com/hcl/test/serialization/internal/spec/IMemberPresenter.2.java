package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.IPresentationNode;

/**
 * Represents a functional interface for obtaining the serialized value of a class member and
 *  negotiating with a data presentation the presentation type and presented value.
 */
@FunctionalInterface
public interface IMemberPresenter {

    /**
     * The presentation method that uses the provided presenter to build the appropriate
     *   presentation type and value from the provided instance.
     *   
     * @param instance the instance in which the value should be extracted
     * @param to the presentation node that negotiates the presented data types
     * @exception Exception if serialization fails
     */
    public void present(Object instance, IPresentationNode to) throws Exception;
}
