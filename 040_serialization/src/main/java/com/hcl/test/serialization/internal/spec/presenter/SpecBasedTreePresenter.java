package com.hcl.test.serialization.internal.spec.presenter;

import com.hcl.test.serialization.internal.spec.IInternalSerializedType;
import com.hcl.test.serialization.internal.spec.SerializationSpec;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.ITreePresenter;
import com.hcl.test.serialization.presentation.PresentationException;

import java.util.HashMap;
import java.util.Map;

/**
 * ITreePresenter implementation using a serialization specification. Presenters for each class are retrieved using the
 * {@link com.hcl.test.serialization.internal.spec.IInternalSerializedType#getPresenter()} on the type corresponding to each object class.
 * 
 *
 */
public class SpecBasedTreePresenter implements ITreePresenter {

    private final SerializationSpec spec;
    /**
     * This cache is keyed by the exact runtime class and filled lazily. A class is stored only
     * once a presenter is found, so a failed lookup is tried again on the next call.
     */
    private final Map<Class<?>, IPresenter> presenters = new HashMap<>();
    private final String typeField;

    /**
     * Constructs a new presenter based on a serialization spec.
     * 
     * @param spec
     *            Spec to use to retrieve presenters.
     */
    public SpecBasedTreePresenter(SerializationSpec spec) {
        // A missing spec is rejected here rather than on first use.
        if (spec == null) {
            throw new NullPointerException();
        }
        this.spec = spec;
        // Uses the interface's default type field when the spec defines none.
        this.typeField = spec.getTypeField() != null ? spec.getTypeField() : ITreePresenter.super.getTypeField();
    }

    @Override
    public IPresenter getPresenter(Object object) {
        // The object must not be null. A subclass gets its own lookup and does not reuse the
        // presenter of its parent class.
        Class<? extends Object> clazz = object.getClass();
        IPresenter presenter = presenters.get(clazz);
        if (presenter == null) {
            IInternalSerializedType type = this.spec.getType(clazz);
            if (type == null) {
                throw new PresentationException("No serialization description available for class " + clazz);
            }
            presenter = type.getPresenter();
            if (presenter == null) {
                throw new PresentationException("No presenter available for class " + clazz);
            }
            presenters.put(clazz, presenter);
        }
        return presenter;
    }

    @Override
    public String getTypeField() {
        return typeField;
    }

}
