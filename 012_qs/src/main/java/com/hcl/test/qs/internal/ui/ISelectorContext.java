package com.hcl.test.qs.internal.ui;

/**
 * Retrieve and publish the state of the selection controls.
 */
public interface ISelectorContext {
    /**
     * Reports the new value chosen in a selection control.
     */
    public void contentChanged(Object value);

    /**
     * Shows a message with the given type.
     */
    public void setMessage(String message, int type);
}
