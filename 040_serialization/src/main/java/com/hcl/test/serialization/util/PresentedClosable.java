package com.hcl.test.serialization.util;

import com.hcl.test.serialization.presentation.IPresenter;

import java.io.Closeable;
import java.io.IOException;

/**
 * Wrapper for typed POJO.
 *
 * @param <T>
 *            the object type
 */
public class PresentedClosable<T extends Closeable> implements IPresentedObject<T> {
    private final T object;
    private final IPresenter presenter;

    /**
     * Creates a serialization object for POJOs.
     *
     * @param object
     *            the object to serialize
     * @param presenter
     *            the presenter to use to represent the object
     */
    public PresentedClosable(T object, IPresenter presenter) {
        this.object = object;
        this.presenter = presenter;
    }

    /**
     * Always true. Unlike PresentedObject, this wrapper cannot turn the typed root off.
     */
    @Override
    public boolean isTypedRoot() {
        return true;
    }

    @Override
    public IPresenter getPresenter() {
        return presenter;
    }

    /**
     * Closing the wrapper closes the wrapped object itself. A null object makes this throw
     * NullPointerException.
     */
    @Override
    public void close() throws IOException {
        object.close();
    }

    @Override
    public T getObject() {
        return object;
    }
}
