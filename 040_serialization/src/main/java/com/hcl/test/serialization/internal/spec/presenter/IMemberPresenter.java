package com.hcl.test.serialization.internal.spec.presenter;

import com.hcl.test.serialization.presentation.IPresentationNode;

/**
 * A presenter for a serialized member.
 * 
 *
 */
@FunctionalInterface
public interface IMemberPresenter {
    /**
     * Presents the content of the provided parent object's serialized member and put it in the provided tree.
     * 
     * @param parent Object whose member will be presented.
     * @param tree Tree to fill with the member content.
     * @throws Exception If anything prevents successful member presentation.
     */
    void present(Object parent, IPresentationNode tree) throws Exception;
}
