/*
 * Declares the calls that emit a JSON tree step by step: pair names, null, scalar and boxed
 * values, object and array bounds, and a final completion call.
 */
package com.hcl.test.serialization.parser.json;

/**
 * JSON serialization facility.
 *
 */
public interface ITreeWriter {

	public void writePairName(String name);

	public void writeNull();

	public void writeValue(String value);

	public void writeValue(boolean value);

	public void writeValue(int value);

	public void writeValue(long value);

	public void writeValue(float value);

	public void writeValue(double value);

	/**
	 * Boxed overloads, unlike the primitive ones, can receive a null reference; how that is
	 * written is left to the implementation.
	 */
	public void writeValue(Boolean booleanObj);

	public void writeValue(Integer intObj);

	public void writeValue(Long longObj);

	public void writeValue(Float floatObj);

	public void writeValue(Double doubleObj);

	public void startObject();

	public void endObject();

	public void startArray();

	public void endArray();

	public void complete();
}
