package com.hcl.test.serialization.parser.json;

/**
 * Json handler called when walking through a document.
 * 
 *
 */
public interface JsonHandler {

    /**
     * Json constants.
     * 
     *
     */
    public static enum JsonConstant {
        /** false keyword. */
        FALSE, /** true keyword. */
        /**
         * The handler receives true, false and null only through constant(), never as strings.
         */
        TRUE, /** null keyword. */
        NULL
    }

    /**
     * Handles a number value.
     * 
     * @param value
     *            a JSON number
     */
    void number(Number value);

    /**
     * Handles a string value.
     * 
     * @param value
     *            Json string.
     */
    void string(String value);

    /**
     * Handles a constant value.
     * 
     * @param value
     *            Json constant value.
     */
    void constant(JsonConstant value);

    /**
     * Start an object.
     */
    void startObject();

    /**
     * End an object.
     */
    void endObject();

    /**
     * Start an object field.
     * 
     * @param field
     *            current field name
     */
    void startField(String field);

    /**
     * End an object field.
     */
    void endField();

    /**
     * Start an array.
     */
    void startArray();

    /**
     * End an array.
     */
    void endArray();

}
