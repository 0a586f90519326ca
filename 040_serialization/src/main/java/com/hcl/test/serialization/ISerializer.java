package com.hcl.test.serialization;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A serializer for a specific format.
 * <p>
 * The type of the serialized object depends on which format and specification was used to create this instance.
 */
public interface ISerializer {
    /**
     * Serializes the given object to the given {@link Writer}.
     * 
     * @param obj
     *            the object to serialize
     * @param writer
     *            {@link Writer} to write
     * @throws IOException
     *             thrown by the given writer
     */
    public void write(Object obj, Writer writer) throws IOException;

    /**
     * Serializes the given object to the given {@link Writer} using the given settings for indentation.
     * 
     * @param obj
     *            the object to serialize
     * @param writer
     *            {@link Writer} to write
     * @param indent
     *            if indenting is enabled, if supported
     * @throws IOException
     *             thrown by the given writer
     */
    public void write(Object obj, Writer writer, boolean indent) throws IOException;

    /**
     * Serializes the given object to the given {@link OutputStream}.
     * 
     * @param obj
     *            the object to serialize
     * @param output
     *            {@link OutputStream} to write
     * @throws IOException
     *             thrown by the given output stream
     */
    public void write(Object obj, OutputStream output) throws IOException;

    /**
     * Serializes the given object to the given {@link OutputStream} using the given settings for indentation.
     * 
     * @param obj
     *            the object to serialize
     * @param output
     *            {@link OutputStream} to write
     * @param indent
     *            if indenting is enabled, if supported
     * @throws IOException
     *             thrown by the given output stream
     */
    public void write(Object obj, OutputStream output, boolean indent) throws IOException;

    /**
     * Serializes the given object to the given {@link File}.
     * 
     * @param obj
     *            the object to serialize
     * @param file
     *            {@link File} to write
     * @throws IOException
     *             thrown by the given writer
     */
    public void write(Object obj, File file) throws IOException;

    /**
     * Serializes the given object to the given {@link File} using the given settings for indentation.
     * 
     * @param obj
     *            the object to serialize
     * @param file
     *            {@link File} to write
     * @param indent
     *            if indenting is enabled, if supported
     * @throws IOException
     *             thrown by the given writer
     */
    public void write(Object obj, File file, boolean indent) throws IOException;

    /**
     * Serializes the given object into a string.
     * 
     * @param obj
     *            the object to serialize
     * @return serialized object as a string
     */
    public String toString(Object obj);

    /**
     * Serializes the given object into a string using the given settings for indentation.
     * 
     * @param obj
     *            the object to serialize
     * @param indent
     *            if indenting is enabled, if supported
     * @return serialized object as a string
     */
    public String toString(Object obj, boolean indent);

    /**
     * Returns type of the given object according to the specification used to create this instance.
     * 
     * @param obj
     *            object to get type of
     * @return type of the given object or {@code null} if the given object is not of a known type
     */
    public String getObjectType(Object obj);
}
