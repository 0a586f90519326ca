package com.hcl.test.serialization.parser.json;

import java.io.PrintWriter;

/**
 * JsonWriter which indents results.
 * 
 *
 */
public class JsonIndentedWriter extends JsonWriter {

    private boolean indentDisabled;

    /**
     * Constructs a new JsonWriter which outputs to the provided writer.
     * 
     * @param out
     *            PrintWriter to which the Json String result will be printed.
     */
    public JsonIndentedWriter(PrintWriter out) {
        super(out);
    }

    /**
     * Starts a new line indented by one tab per open container plus delta. For example, with two
     * nested objects open, a delta of -1 puts the closing brace at one tab, level with the line
     * that opened it.
     */
    private void indent(int delta) {
        // While indentation is disabled, no newline or tab is written, so output stays on the
        // current line.
        if (this.indentDisabled) {
            return;
        }
        this.out.println();
        for (int i = 0; i < stack.size() + delta; i++) {
            this.out.print('\t');
        }
    }

    @Override
    protected void writePairSeparator() {
        this.out.print(" : ");
    }

    @Override
    public void endArray() {
        this.indent(-1);
        super.endArray();
    }

    @Override
    public void endObject() {
        this.indent(-1);
        super.endObject();
    }

    @Override
    protected void beforePairName() {
        // The superclass runs first, so anything it prints stays before the line break and the
        // name starts the new line.
        super.beforePairName();
        this.indent(0);
    }

    @Override
    protected void beforeValue() {
        super.beforeValue();
        // Only array elements get a line of their own. An object value stays on the same line as
        // its pair name.
        if (stack.peek() instanceof JsonArray) {
            this.indent(0);
        }
    }

    /**
     * Disables (or re-enables) JSON indentation. This allows to turn off and on indentation in the writer to output
     * synthetic pre-formatted parts.
     * 
     * @param indentDisabled
     *            Set to true to disable indentation, to false to enable it back
     */
    public void disableIndent(boolean indentDisabled) {
        this.indentDisabled = indentDisabled;
    }

}
