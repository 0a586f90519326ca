package com.hcl.test.serialization.presentation;

/**
 * Unchecked exception raised when an object cannot be presented (or a builder cannot be created)
 * according to the specification in use.
 */
public class PresentationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PresentationException(String message) {
        super(message);
    }

    public PresentationException(Throwable cause) {
        super(cause);
    }

    public PresentationException(String message, Throwable cause) {
        super(message, cause);
    }
}
