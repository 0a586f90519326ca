/*
 * Stand-in for the host's JSON object (com.ibm.team.json): a map of names to values, read with a
 * served JSON library (Jackson's streaming parser). Numbers without a fraction are read as Long,
 * others as Double; arrays as JSONArray, objects as JSONObject.
 */
package com.ibm.team.json;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final JsonFactory FACTORY = new JsonFactory();

	/**
	 * Reads one JSON object from the reader.
	 *
	 * @throws IOException when the text is not JSON or does not hold an object
	 */
	public static JSONObject parse(Reader reader) throws IOException {
		try (JsonParser parser = FACTORY.createParser(reader)) {
			if (parser.nextToken() != JsonToken.START_OBJECT) {
				throw new IOException("JSON object expected"); //$NON-NLS-1$
			}
			return readObject(parser);
		}
	}

	static JSONObject readObject(JsonParser parser) throws IOException {
		JSONObject object = new JSONObject();
		while (parser.nextToken() == JsonToken.FIELD_NAME) {
			String name = parser.getCurrentName();
			parser.nextToken();
			object.put(name, readValue(parser));
		}
		return object;
	}

	static Object readValue(JsonParser parser) throws IOException {
		JsonToken token = parser.getCurrentToken();
		if (token == null) {
			throw new IOException("unexpected end of JSON"); //$NON-NLS-1$
		}
		switch (token) {
		case START_OBJECT:
			return readObject(parser);
		case START_ARRAY:
			JSONArray array = new JSONArray();
			while (parser.nextToken() != JsonToken.END_ARRAY) {
				array.add(readValue(parser));
			}
			return array;
		case VALUE_STRING:
			return parser.getText();
		case VALUE_NUMBER_INT:
			return parser.getLongValue();
		case VALUE_NUMBER_FLOAT:
			return parser.getDoubleValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		case VALUE_NULL:
			return null;
		default:
			throw new IOException("unexpected JSON token " + token); //$NON-NLS-1$
		}
	}
}
