/*
 * Pairs an object with the presenter that renders it, an optional resource to release on close,
 * and a typed-root flag. The five constructors differ only in which of these they set; any left
 * out stay null, and the flag is true unless passed explicitly. close() closes that separate
 * resource, never the wrapped object.
 */
package com.hcl.test.serialization.util;

import com.hcl.test.serialization.presentation.IPresenter;

import java.io.Closeable;
import java.io.IOException;

public class PresentedObject<T> implements IPresentedObject<T> {
    private final T object;
    private final Closeable closable;
    private final IPresenter presenter;
    private final boolean typedRoot;

    /**
     * Leaves the presenter null, so the inherited write passes null to Serialize.serializer.
     */
    public PresentedObject(T object, Closeable closable) {
        this.object = object;
        this.closable = closable;
        this.presenter = null;
        this.typedRoot = true;
    }

    public PresentedObject(T object, IPresenter presenter) {
        this.object = object;
        this.closable = null;
        this.presenter = presenter;
        this.typedRoot = true;
    }

    public PresentedObject(T object, IPresenter presenter, boolean typedRoot) {
        this.object = object;
        this.closable = null;
        this.presenter = presenter;
        this.typedRoot = typedRoot;
    }

    public PresentedObject(T object, Closeable closable, IPresenter presenter) {
        this.object = object;
        this.closable = closable;
        this.presenter = presenter;
        this.typedRoot = true;
    }

    public PresentedObject(T object, Closeable closable, IPresenter presenter, boolean typedRoot) {
        this.object = object;
        this.closable = closable;
        this.presenter = presenter;
        this.typedRoot = typedRoot;
    }

    @Override
    public T getObject() {
        return object;
    }

    @SuppressWarnings("resource")
    @Override
    public void close() throws IOException {
        // Constructors taking only a presenter leave closable null, and closing then does nothing.
        if (closable != null) {
            closable.close();
        }
    }

    @Override
    public IPresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean isTypedRoot() {
        return typedRoot;
    }
}
