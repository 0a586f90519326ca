package com.hcl.test.serialization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A deserializer for a specific format.
 * <p>
 * The type of the deserialized object depends on which format and specification was used to create this instance.
 */
public interface IDeserializer {
    /**
     * Deserializes an object from the given {@link Reader}.
     * 
     * @param reader
     *            the {@link Reader} to read from
     * @return deserialized object
     * @throws IOException
     *             thrown by the given reader
     * @throws InvalidContentException
     *             thrown when the input data is invalid
     */
    public <T> T read(Reader reader) throws IOException, InvalidContentException;

    /**
     * Deserializes an object of the given root type from the given {@link Reader}.
     * 
     * @param reader
     *            the {@link Reader} to read from
     * @param rootType
     *            the name of the root type, if any
     * @return deserialized object
     * @throws IOException
     *             thrown by the given reader
     * @throws InvalidContentException
     *             thrown when the input data is invalid
     */
    public <T> T read(Reader reader, String rootType) throws IOException, InvalidContentException;

    /**
     * Deserializes an object from the given {@link InputStream}.
     * 
     * @param input
     *            the {@link InputStream} to read from
     * @return deserialized object
     * @throws IOException
     *             thrown by the given input
     * @throws InvalidContentException
     *             thrown when the input data is invalid
     */
    public <T> T read(InputStream input) throws IOException, InvalidContentException;

    /**
     * Deserializes an object of the given root type from the given {@link InputStream}.
     * 
     * @param input
     *            the {@link InputStream} to read from
     * @param rootType
     *            the name of the root type, if any
     * @return deserialized object
     * @throws IOException
     *             thrown by the given input
     * @throws InvalidContentException
     *             thrown when the input data is invalid
     */
    public <T> T read(InputStream input, String rootType) throws IOException, InvalidContentException;

    /**
     * Deserializes an object from the given {@link File}.
     * 
     * @param file
     *            the {@link File} to read from
     * @return deserialized object
     * @throws IOException
     *             thrown when the file cannot be read
     * @throws InvalidContentException
     *             thrown when the file contains invalid content
     */
    public <T> T read(File file) throws IOException, InvalidContentException;

    /**
     * Deserializes an object of the given root type from the given {@link File}.
     * 
     * @param file
     *            the {@link File} to read from
     * @param rootType
     *            the name of the root type, if any
     * @return deserialized object
     * @throws IOException
     *             thrown when the file cannot be read
     * @throws InvalidContentException
     *             thrown when the file contains invalid content
     */
    public <T> T read(File file, String rootType) throws IOException, InvalidContentException;

    /**
     * Deserializes an object from the given string.
     * 
     * @param str
     *            string to parse as the object
     * @return deserialized object
     * @throws InvalidContentException
     *             thrown when content of the string is invalid
     */
    public <T> T read(String str) throws IOException, InvalidContentException;

    /**
     * Deserializes an object of the given root type from the given string.
     * 
     * @param str
     *            string to parse as the object
     * @param rootType
     *            the name of the root type, if any
     * @return deserialized object
     * @throws InvalidContentException
     *             thrown when content of the string is invalid
     */
    public <T> T read(String str, String rootType) throws IOException, InvalidContentException;
}
