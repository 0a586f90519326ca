package com.hcl.test.serialization.internal.spec.presenter;

import com.hcl.test.serialization.internal.spec.ISerializedValueSpec;
import com.hcl.test.serialization.presentation.IPresentationValue;
import com.hcl.test.serialization.presentation.IValuePresenter;
import com.hcl.test.serialization.presentation.PresentationException;

/**
 * IValuePresenter implementation based on serialization spec.
 * 
 *
 */
public class SpecBasedValuePresenter implements IValuePresenter {

    private final String type;
    private final IContentPresenter presenter;

    /**
     * Constructs a new presenter using the content presenter of the provided type name.
     * 
     * @param type
     *            Presented type name.
     * @param spec
     *            Description from which content presenter will be retrieved.
     */
    public SpecBasedValuePresenter(String type, ISerializedValueSpec spec) {
        this.type = type;
        // The content presenter is resolved once here, so present() never goes back to the spec.
        this.presenter = spec.content().getContentPresenter();
    }

    @Override
    public String getType(Object object) {
        return type;
    }

    @Override
    public void present(Object object, IPresentationValue tree) throws PresentationException {
        try {
            this.presenter.present(object, tree);
        } catch (PresentationException e) {
            throw e;
        } catch (Exception e) {
            throw new PresentationException(e);
        }
    }

}
