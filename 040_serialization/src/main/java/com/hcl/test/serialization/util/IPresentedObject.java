package com.hcl.test.serialization.util;

import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.presentation.IPresenter;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a POJO model to be serialized.
 *
 * @param <T>
 *            The type of the object
 */
@SuppressWarnings("resource")
public interface IPresentedObject<T> extends AutoCloseable, Closeable {
    /**
     * @return if the typedRoot fields of all objects have to be put
     */
    boolean isTypedRoot();

    /**
     * @return the presenter for this object
     */
    IPresenter getPresenter();

    /**
     * @return the object this represents
     */
    T getObject();

    /**
     * Writes an object in a specific format.
     *
     * @param format
     *            the format to be used
     * @param out
     *            the output stream to write to
     * @throws IOException
     *             in case of IO errors
     */
    default void write(Format format, OutputStream out) throws IOException {
        // A new serializer is created on each call, using the current presenter. That presenter
        // may be null when PresentedObject(T, Closeable) was used. This method never calls
        // close(), so closing this object stays with the caller.
        ISerializer serializer = Serialize.serializer(format, getPresenter());
        serializer.write(getObject(), out);
    }
}
