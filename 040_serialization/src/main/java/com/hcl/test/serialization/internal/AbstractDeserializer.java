package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/** A common ancestor for the format-specific deserializers. */
public abstract class AbstractDeserializer implements IDeserializer {

	/** The builder used to build the in-memory object representations that {@link #read(Reader)} and similar return. */
	protected final IBuilder builder;

	/**
	 * Constructs a deserializer with the specified builder.
	 * @param builder the builder used to build the in-memory object representations that {@link #read(Reader)} and
	 *            similar return
	 */
	public AbstractDeserializer(IBuilder builder) {
		// Shared by every read call on this instance; the deserializer keeps no other state
		// between calls.
		this.builder = builder;
	}

	@Override
	public final Object read(File file) throws IOException, InvalidContentException {
		// A null root type means the root's type must come from the content itself.
		return read(file, null);
	}

	@Override
	public final Object read(File file, String rootType) throws IOException, InvalidContentException {
		// The stream is closed once parsing ends, whether it succeeds or fails.
		try (InputStream in = new FileInputStream(file)) {
			return read(in, rootType);
		}
	}

	@Override
	public final Object read(InputStream is) throws IOException, InvalidContentException {
		// The cast selects the overload that takes a root type.
		return read(is, (String)null);
	}

	@Override
	public final Object read(Reader reader) throws IOException, InvalidContentException {
		return read(reader, (String)null);
	}

	@Override
	public abstract Object read(InputStream is, String rootType) throws IOException, InvalidContentException;

	@Override
	public abstract Object read(Reader reader, String rootType) throws IOException, InvalidContentException;

	@Override
	public Object read(String content) throws IOException, InvalidContentException {
		// Delegates through the Reader path, so string input is never re-encoded as bytes.
		return read(new StringReader(content));
	}

	@Override
	public Object read(String content, String rootType) throws IOException, InvalidContentException {
		return read(new StringReader(content), rootType);
	}

}
