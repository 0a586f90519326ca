/*
 * Streams a tree of mappings, sequences and scalars to a PrintWriter as block-style YAML, one call
 * at a time. A stack of open containers records where the writer is: startObject and startArray
 * push a node, and endObject and endArray pop it. Every scalar or container first goes through
 * beforeValue. That method prints ': ' after a key, or a newline and '- ' in a sequence.
 * Afterwards afterValue frees the parent mapping for its next key. The indent field rises and
 * falls with the stack, and complete requires every container to be closed.
 */
package com.hcl.test.serialization.parser.yaml;

import com.hcl.test.serialization.parser.json.ITreeWriter;

import java.io.PrintWriter;
import java.util.ArrayDeque;

public class YamlWriter implements ITreeWriter {

    protected final PrintWriter out;
    
    private interface YamlNode {
    }

    protected static class MappingNode implements YamlNode {

        /**
         * True for the root mapping or a sequence element, where the first key continues the
         * current line instead of starting a new one.
         */
        public final boolean underSequenceOrRoot;
        /**
         * Keys written so far; if it is still zero at endObject, the mapping is written as {}.
         */
        public int pairsCount;
        /**
         * Set by beforePairName after a key and cleared by afterValue once that key's value is
         * done, so two keys in a row, or a value with no key, throw.
         */
        public boolean pairStarted;

        public MappingNode(boolean underSequenceOrRoot) {
            this.underSequenceOrRoot = underSequenceOrRoot;
        }
    }

    protected static class SequenceNode implements YamlNode {

        /**
         * Counted in beforeValue; if it is still zero at endArray, the sequence is written as []
         * so the key still gets a value.
         */
        public int elementsCount;

        public SequenceNode() {
        }
    }

    /**
     * The top is the innermost open container; an empty stack means the writer is at the root.
     */
    protected final ArrayDeque<YamlNode> stack =
        new ArrayDeque<YamlNode>();
    
    /**
     * Columns added for a mapping nested under a key; sequence elements and mappings inside
     * sequences always shift by 2 instead, matching the width of '- '.
     */
    protected final int indentSize;
    
    private int indent;

    public YamlWriter(PrintWriter out) {
        this(out, 2);
    }

    public YamlWriter(PrintWriter out, int indentSize) {
        this.out = out;
        this.indentSize = indentSize;
    }

    private void newLine() {
        out.println();
        for (int i = 0; i < indent; ++i) {
            out.print(' ');
        }
    }

    @Override
    public void writePairName(String name) {
        beforePairName();
        out.print(escapeKey(name));
    }

    protected void beforePairName() {
        if (!(stack.peek() instanceof MappingNode)) {
            throw new IllegalStateException();
        }
        MappingNode currentObject =
            (MappingNode) stack.peek();
        if (currentObject.pairStarted) {
            throw new IllegalStateException();
        }
        // The first pair of a mapping at the root or in a sequence stays on the current line
        if (currentObject.pairsCount++ > 0 || !currentObject.underSequenceOrRoot) {
            newLine();
        }
        currentObject.pairStarted = true;
    }

    protected void beforeValue() {
        // peek gives null at the root, so a top-level value gets no prefix at all.
        YamlNode currentElement = stack.peek();
        // After a key only the separator is printed; a scalar follows on the same line, and a
        // nested mapping or sequence continues on the next lines.
        if (currentElement instanceof MappingNode) {
            if (!((MappingNode) currentElement).pairStarted) {
                throw new IllegalStateException();
            }
            out.print(": ");
        }
        // Each sequence element starts its own line at the current indent.
        if (currentElement instanceof SequenceNode) {
            newLine();
            out.print("- ");
            ((SequenceNode) currentElement).elementsCount++;
        }
    }

    protected void afterValue() {
        YamlNode currentElement = stack.peek();
        if (currentElement instanceof MappingNode) {
            ((MappingNode) currentElement).pairStarted = false;
        }
    }
    
    @Override
    public void writeNull() {
        beforeValue();
        out.print("null");
        afterValue();
    }
    
    @Override
    public void writeValue(String value) {
        if (value == null) {
            writeNull();
        } else {
            beforeValue();
            // Continuation lines of a multi-line scalar start one column past the current indent
            out.print(escape(value).replace("\n", "\n" + " ".repeat(indent + 1)));
            afterValue();
        }
    }
    
    private static boolean hasForbiddenPlainScalarChars(String content) {
    	if (content.isEmpty()) {
    		return true;
    	}
    	// Any of these as the first character forces quoting, as does an empty string.
    	final String indicators = "#,[]{}&*!>|'\"%@` ";
    	if (indicators.indexOf(content.charAt(0)) != -1) {
    		return true;
    	}
    	// From the second character on, flow indicators, line breaks, tabs and even a plain space
    	// force quoting, so "a b" is written as 'a b'.
    	final String special = ",?[]{}\n\r\t ";
    	for (int i = 1; i < content.length(); i++) {
    		if (special.indexOf(content.charAt(i)) != -1) {
    			return true;
    		}
    	}
    	return false;
    }
    
    // Plain scalars that a reader would resolve to a boolean, null or number
    private static boolean spellsNonString(String content) {
    	// Any leading sign, dot, tilde or digit counts, so "12", "-x" and ".5" are all quoted,
    	// whether or not they are numbers.
    	if (!content.isEmpty() && "+-.~0123456789".indexOf(content.charAt(0)) != -1) {
    		return true;
    	}
    	// Compared ignoring case, so "Yes" and "NULL" are quoted too.
    	for (String word : new String[] {"true", "false", "yes", "no", "on", "off", "y", "n", "null"}) {
    		if (word.equalsIgnoreCase(content)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    // Keys with line breaks are double-quoted with escapes, so they stay on one line
    private static String escapeKey(String name) {
    	if (name.indexOf('\n') == -1 && name.indexOf('\r') == -1) {
    		return escape(name);
    	}
    	StringBuilder sb = new StringBuilder("\"");
    	// For example, a"b followed by a line break and c becomes "a\"b\nc", one line in double
    	// quotes.
    	for (char c : name.toCharArray()) {
    		if (c == '"' || c == '\\') {
    			sb.append('\\').append(c);
    		} else if (c == '\n') {
    			sb.append("\\n");
    		} else if (c == '\r') {
    			sb.append("\\r");
    		} else {
    			sb.append(c);
    		}
    	}
    	return sb.append('"').toString();
    }
    
    // Single-quoted scalar: quotes are doubled, line breaks doubled to survive line folding
    private static String escape(String value) {
    	// For example, yes becomes 'yes', and x'y z becomes 'x''y z'; abc is returned unchanged.
    	if (hasForbiddenPlainScalarChars(value) || spellsNonString(value)) {
    		return new StringBuilder("'")
    				.append(value
    						.replace("'", "''")
    						.replace("\n", "\n\n"))
    				.append("'")
    				.toString();
    	}
    	return value;
    }
    
    @Override
    public void writeValue(boolean value) {
        beforeValue();
        out.print(value);
        afterValue();
    }

    @Override
    public void writeValue(int value) {
        beforeValue();
        out.print(value);
        afterValue();
    }

    @Override
    public void writeValue(long value) {
        beforeValue();
        out.print(value);
        afterValue();
    }

    @Override
    public void writeValue(float value) {
        beforeValue();
        // Non-finite values are written as the double-quoted strings "NaN", "Infinity" and
        // "-Infinity".
        if (Float.isNaN(value)) {
            out.print("\"NaN\"");
        } else if (value == Float.POSITIVE_INFINITY) {
            out.print("\"Infinity\"");
        } else if (value == Float.NEGATIVE_INFINITY) {
            out.print("\"-Infinity\"");
        } else {
            out.print(value);
        }
        afterValue();
    }

    @Override
    public void writeValue(double value) {
        beforeValue();
        if (Double.isNaN(value)) {
            out.print("\"NaN\"");
        } else if (value == Double.POSITIVE_INFINITY) {
            out.print("\"Infinity\"");
        } else if (value == Double.NEGATIVE_INFINITY) {
            out.print("\"-Infinity\"");
        } else {
            out.print(value);
        }
        afterValue();
    }

    @Override
    public void writeValue(Boolean value) {
        // A null box is written as null; any other value is unboxed and passed to the primitive
        // overload.
        if (value == null) {
            writeNull();
        } else {
            writeValue((boolean) value);
        }
    }

    @Override
    public void writeValue(Integer value) {
        if (value == null) {
            writeNull();
        } else {
            writeValue((int) value);
        }
    }

    @Override
    public void writeValue(Long value) {
        if (value == null) {
            writeNull();
        } else {
            writeValue((long) value);
        }
    }

    @Override
    public void writeValue(Float value) {
        if (value == null) {
            writeNull();
        } else {
            writeValue((float) value);
        }
    }

    @Override
    public void writeValue(Double value) {
        if (value == null) {
            writeNull();
        } else {
            writeValue((double) value);
        }
    }

    @Override
    public void startObject() {
        // beforeValue runs first, so the ': ' or '- ' lands on the parent's line before the nested
        // keys begin.
        beforeValue();
        boolean emptyStack = stack.isEmpty();
        if (!emptyStack) {
        	// For example, a mapping in a sequence at indent 2 moves to indent 4, giving "  - a:
        	// 1" and then "    b: 2" with b aligned under a.
        	indent += stack.peek() instanceof SequenceNode ? 2 : indentSize;
        }
        // The flag is computed before the push, from the parent that is still on top.
        stack.push(new MappingNode(emptyStack || (stack.peek() instanceof SequenceNode)));
    }

    @Override
    public void endObject() {
        if (!(stack.peek() instanceof MappingNode)) {
            throw new IllegalStateException();
        }
        // A mapping with no keys closes as {} directly after its ': ' or '- '.
        if (((MappingNode) stack.pop()).pairsCount == 0) {
            out.print("{}");
        }
        // Undoes the same shift startObject applied, chosen by the same parent type; the root
        // mapping was never shifted.
        if (!stack.isEmpty()) {
        	indent -= stack.peek() instanceof SequenceNode ? 2 : indentSize;
        }
        // Ends the parent mapping's pair, so its next key is allowed.
        afterValue();
    }

    @Override
    public void startArray() {
        beforeValue();
        // Elements sit 2 columns deeper than the line holding the key or dash.
        indent += 2;
        stack.push(new SequenceNode());
    }

    @Override
    public void endArray() {
        if (!(stack.peek() instanceof SequenceNode)) {
            throw new IllegalStateException();
        }
        if (((SequenceNode) stack.pop()).elementsCount == 0) {
            out.print("[]");
        }
        // The shift is undone even at the root, matching the increment that startArray always
        // makes.
        indent -= 2;
        afterValue();
    }

    @Override
    public void complete() {
        // Output is flushed only once every mapping and sequence has been closed.
        if (!stack.isEmpty()) {
            throw new IllegalStateException();
        }
        out.flush();
    }

}
