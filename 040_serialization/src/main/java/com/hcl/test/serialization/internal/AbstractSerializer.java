package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.ITreePresenter;
import com.hcl.test.serialization.presentation.ITypedPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

/** A common ancestor for the format-specific serializers. */
public abstract class AbstractSerializer implements ISerializer {

	/** The default {@link ITreePresenter} contains exactly one {@link IPresenter}, used for every object. */
	private static class SingleNodeTreePresenter implements ITreePresenter {
		/**
		 * Returned for every object, whatever its class.
		 */
		private final IPresenter nodePresenter;

		/**
		 * Constructs a single node tree presenter.
		 * @param nodePresenter the presenter used for all nodes.
		 */
		public SingleNodeTreePresenter(IPresenter nodePresenter) {
			this.nodePresenter = nodePresenter;
		}

		@Override
		public IPresenter getPresenter(Object object) {
			return nodePresenter;
		}
	}

	/**
	 * If the given presenter is a {@link ITreePresenter}, it is returned ; otherwise it is embedded in and returned in
	 * a {@link SingleNodeTreePresenter}.
	 * @param presenter the base presenter to wrap
	 * @return the {@link ITreePresenter} or a wrapper for a single {@link IPresenter}.
	 */
	protected static ITreePresenter toTreePresenter(IPresenter presenter) {
		// A tree presenter is returned as is, so nested tree presenters are kept and resolved
		// later per object.
		if (presenter instanceof ITreePresenter) {
			return (ITreePresenter)presenter;
		} else {
			return new SingleNodeTreePresenter(presenter);
		}
	}

	/** The root presenter. */
	protected final IPresenter presenter;

	/**
	 * Constructs a serializer for the given root presenter.
	 * @param presenter the presenter that alone or through one or more {@link ITreePresenter} knows how to present
	 *            objects managed by this serializer as nodes.
	 */
	public AbstractSerializer(IPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void write(Object root, File file) throws IOException {
		// The root's type is written unless the caller asks otherwise.
		write(root, file, true);
	}

	@Override
	public void write(Object root, File file, boolean typedRoot) throws IOException {
		// The file is truncated or created, and closed after writing even if writing fails.
		try (OutputStream os = new FileOutputStream(file)) {
			write(root, os, typedRoot);
		}
	}

	@Override
	public void write(Object root, OutputStream out) throws IOException {
		// Content is always encoded as UTF-8. The writer is not closed here, so the caller's
		// stream stays open. Bytes reach it only when the writer is flushed, which is left to the
		// overload called.
		write(root, new OutputStreamWriter(out, "UTF-8"), true);
	}

	@Override
	public void write(Object root, OutputStream out, boolean typedRoot) throws IOException {
		write(root, new OutputStreamWriter(out, "UTF-8"), typedRoot);
	}

	@Override
	public void write(Object root, Writer writer) throws IOException {
		write(root, writer, true);
	}

	@Override
	public abstract void write(Object root, Writer writer, boolean typedRoot) throws IOException;

	@Override
	public String toString(Object root) {
		return toString(root, true);
	}

	@Override
	public String toString(Object root, boolean typedRoot) {
		// A StringWriter does no real I/O, so an IOException here can only come from the
		// format-specific writer. It is rethrown unchecked to keep this method free of checked
		// exceptions.
		StringWriter writer = new StringWriter();
		try {
			write(root, writer, typedRoot);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	@Override
	public String getObjectType(Object object) {
		return getObjectType(object, presenter);
	}

	private static String getObjectType(Object object, IPresenter presenter) {
		// Recurses once per tree level. The first presenter that is not a tree presenter must be
		// an ITypedPresenter, or the cast below fails with ClassCastException.
		if (presenter instanceof ITreePresenter) {
			/* Descend through tree presenters until a typed presenter is reached. */
			return getObjectType(object, ((ITreePresenter)presenter).getPresenter(object));
		} else {
			return ((ITypedPresenter)presenter).getType(object);
		}
	}

}
