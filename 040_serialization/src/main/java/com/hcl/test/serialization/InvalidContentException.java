package com.hcl.test.serialization;

/**
 * Thrown when the content read by a deserializer is not valid: malformed input, a type or member
 * that the specification does not know, a value that cannot be parsed or an instance that fails
 * its validation.
 */
public class InvalidContentException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidContentException(String message) {
        super(message);
    }

    public InvalidContentException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidContentException(Throwable cause) {
        super(cause);
    }
}
