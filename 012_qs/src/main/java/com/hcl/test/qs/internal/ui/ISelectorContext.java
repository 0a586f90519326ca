package com.hcl.test.qs.internal.ui;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

/**
 * Retrieve and publish the state of the selection controls.
 */
public interface ISelectorContext {
    /**
     * Reports that the given selection control changed, either by the user or by the program.
     */
    public void contentChanged(Object selector, boolean userInitiated);

    /**
     * Shows a message with the given type.
     */
    public void setMessage(String message, int type);

    /**
     * The shell that dialogs opened by the selection controls belong to.
     */
    public Shell getShell();

    /**
     * The title of the page or dialog holding the selection controls.
     */
    public String getTitle();

    /**
     * Runs the long operations of the selection controls.
     */
    public IRunnableContext getRunnableContext();
}
