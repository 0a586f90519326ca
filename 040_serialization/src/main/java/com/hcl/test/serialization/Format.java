package com.hcl.test.serialization;

/**
 * An enumeration of all currently supported output formats.
 * <p>
 * Each entry in this enumeration points to a pair of a {@link ISerializer} and {@link IDeserializer}.
 */
public enum Format {
    /**
     * Expects/generates XML.
     */
    XML,
    /**
     * Expects/generates indented XML.
     */
    XML_INDENTED,
    /**
     * Expects/generates JSON.
     */
    JSON,
    /**
     * Expects/generates indented JSON.
     */
    JSON_INDENTED;
}
