package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.parser.json.JsonIndentedWriter;
import com.hcl.test.serialization.parser.json.JsonWriter;
import com.hcl.test.serialization.presentation.IPresenter;

import java.io.PrintWriter;

/** This JSON serializer writes JSON content with one member per line, with a whitespace-based indentation. */
public class IndentedJsonSerializer extends JsonSerializer {

	/**
	 * Constructs a serializer for the given root presenter.
	 * @param rootPresenter the presenter that alone or through one or more tree presenters knows how to present
	 *            objects managed by this serializer as nodes.
	 */
	public IndentedJsonSerializer(IPresenter rootPresenter) {
		super(rootPresenter);
	}

	@Override
	protected JsonWriter createJsonWriter(PrintWriter printWriter) {
		// The only difference from JsonSerializer is the writer: JsonIndentedWriter lays out
		// members one per line with indentation.
		return new JsonIndentedWriter(printWriter);
	}

}
