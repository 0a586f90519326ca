/*
 * Streams JSON text to a PrintWriter one token at a time, and checks the order of calls against a
 * stack of open containers. A caller opens an object or an array, alternates writePairName with a
 * value call inside objects, and closes each container. Every value method first runs beforeValue,
 * which places commas and checks that a name was given. It then prints its text and runs
 * afterValue, which clears the object's pending pair. endObject and endArray check the container
 * type on top of the stack before popping it, and complete requires an empty stack before it
 * flushes.
 */
package com.hcl.test.serialization.parser.json;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

@SuppressWarnings("ucd")
public class JsonWriter {
	/**
	 * Marker type for stack entries; only JsonArray and JsonObject implement it.
	 */
	private interface JsonElement {
	}

	protected static class JsonArray implements JsonElement {
		/**
		 * Number of values written into this array so far; every value after the first is preceded
		 * by a comma.
		 */
		public int elementsCount;
	}

	protected static class JsonObject implements JsonElement {
		/**
		 * Number of names written into this object, incremented in beforePairName to decide on the
		 * comma.
		 */
		public int pairsCount;
		/**
		 * True between a pair name and its value; while it is set, a second name or endObject
		 * throws IllegalStateException.
		 */
		public boolean pairStarted;

	}

	/**
	 * Indexed by a 4-bit nibble in writeUnicode.
	 */
	private static char[] HEX = "0123456789ABCDEF".toCharArray();

	protected final PrintWriter out;

	/**
	 * Open containers with the innermost at the head; an empty stack means top level.
	 */
	protected final Deque<JsonElement> stack = new ArrayDeque<>();

	public JsonWriter(PrintWriter out) {
		this.out = out;
	}

	public void writePairName(String name) {
		beforePairName();
		out.print('"');
		writeEscapedString(name);
		out.print('"');
		writePairSeparator();
	}

	protected void writePairSeparator() {
		out.print(':');
	}

	/**
	 * A name is legal only directly inside an object with no pending pair. The post-increment
	 * compares the count from before this pair, so counts 0, 1, 2 print nothing, a comma, a comma.
	 */
	protected void beforePairName() {
		if(!(stack.peek() instanceof JsonObject)) throw new IllegalStateException();
		JsonObject currentObject = (JsonObject) stack.peek();
		if(currentObject.pairStarted) throw new IllegalStateException();
		if(currentObject.pairsCount++ > 0) out.print(',');
		currentObject.pairStarted = true;
	}

	protected void beforeValue() {
		JsonElement currentElement = stack.peek();
		// Inside an object a value needs a preceding name. At top level peek() returns null,
		// neither instanceof test holds, and nothing is checked or printed.
		if(currentElement instanceof JsonObject && !((JsonObject) currentElement).pairStarted) throw new IllegalStateException();
		if(currentElement instanceof JsonArray && ((JsonArray) currentElement).elementsCount++ > 0) out.print(',');
	}

	/**
	 * Also runs after endObject or endArray has popped, so closing a nested container completes
	 * the enclosing object's pair.
	 */
	protected void afterValue() {
		JsonElement currentElement = stack.peek();
		if(currentElement instanceof JsonObject) {
			((JsonObject) currentElement).pairStarted = false;
		}
	}

	public void writeNull() {
		beforeValue();
		out.write("null");
		afterValue();
	}


	public void writeValue(String value) {
		if(value==null) {
			writeNull();
		} else {
			beforeValue();
			out.print('"');
			writeEscapedString(value);
			out.print('"');
			afterValue();
		}
	}

	public void writeValue(Enum<?> value) {
		if(value==null) {
			writeNull();
		} else {
			beforeValue();
			out.print('"');
			writeEscapedString(value.toString());
			out.print('"');
			afterValue();
		}
	}

	public void writeValue(boolean value) {
		beforeValue();
		out.print(value);
		afterValue();
	}

	public void writeValue(int value) {
		beforeValue();
		out.print(value);
		afterValue();
	}

	public void writeValue(long value) {
		beforeValue();
		out.print(value);
		afterValue();
	}

	public void writeValue(float value) {
		beforeValue();
		// Non-finite floats have no JSON literal, so they are written as quoted strings; finite
		// values use PrintWriter's float text, so 1.5f prints 1.5.
		if(Float.isNaN(value)) {
			out.print("\"NaN\"");
		} else if (value==Float.POSITIVE_INFINITY) {
			out.print("\"Infinity\"");
		} else if (value==Float.NEGATIVE_INFINITY) {
			out.print("\"-Infinity\"");
		} else {
			out.print(value);
		}
		afterValue();
	}

	public void writeValue(double value) {
		beforeValue();
		// Same mapping as the float overload, applied to doubles.
		if(Double.isNaN(value)) {
			out.print("\"NaN\"");
		} else if (value==Double.POSITIVE_INFINITY) {
			out.print("\"Infinity\"");
		} else if (value==Double.NEGATIVE_INFINITY) {
			out.print("\"-Infinity\"");
		} else {
			out.print(value);
		}
		afterValue();
	}


	public void writeValue(Boolean value) {
		if(value==null) {
			writeNull();
		} else {
			// Boxed overloads write null for a null reference and otherwise delegate to the
			// primitive overload.
			writeValue(value.booleanValue());
		}
	}

	public void writeValue(Integer value) {
		if(value==null) {
			writeNull();
		} else {
			writeValue(value.intValue());
		}
	}

	public void writeValue(Long value) {
		if(value==null) {
			writeNull();
		} else {
			writeValue(value.longValue());
		}
	}

	public void writeValue(Float value) {
		if(value==null) {
			writeNull();
		} else {
			writeValue(value.floatValue());
		}
	}

	public void writeValue(Double value) {
		if(value==null) {
			writeNull();
		} else {
			writeValue(value.doubleValue());
		}
	}


	private void writeEscapedString(String str) {
		for(int i = 0; i<str.length(); i++) {
			char c = str.charAt(i);
			switch(c) {
			case '\"':
			case '\\':
			case '/':
				out.write('\\');
				out.write(c);
				break;
			case '\b':
				out.write("\\b");
				break;
			case '\t':
				out.write("\\t");
				break;
			case '\n':
				out.write("\\n");
				break;
			case '\f':
				out.write("\\f");
				break;
			case '\r':
				out.write("\\r");
				break;
			default:
				if(Character.isISOControl(c)) {
					writeUnicode(c);
				} else {
					out.write(c);
				}
			}
		}
	}

	private void writeUnicode(char c) {
		out.write("\\u");
		int n = c;
		for(int i = 0; i < 4; ++i) {
			int digit = (n & 0xf000) >> 12;
			out.write(HEX[digit]);
			n <<= 4;
		}
	}


	public void startObject() {
		beforeValue();
		out.print('{');
		// The push comes after beforeValue, so the new container counts as one value of its
		// parent.
		stack.push(new JsonObject());
	}

	public void endObject() {
		if(!(stack.peek() instanceof JsonObject)) throw new IllegalStateException();
		// An object cannot close while a name is still waiting for its value.
		if(((JsonObject) stack.peek()).pairStarted) throw new IllegalStateException();
		out.print('}');
		stack.pop();
		afterValue();
	}

	public void startArray() {
		beforeValue();
		out.print('[');
		stack.push(new JsonArray());
	}

	public void endArray() {
		if(!(stack.peek() instanceof JsonArray)) throw new IllegalStateException();
		out.print(']');
		stack.pop();
		afterValue();
	}

	public void complete() {
		// Requires every opened object and array to have been closed.
		if(!stack.isEmpty()) throw new IllegalStateException();
		out.flush();
	}
}
