/*
 * Bundle activator for the plugin, plus shared helpers for reporting problems. The running
 * instance is stored in a static field when the bundle starts and cleared when it stops, and
 * getDefault hands it out. The static helpers build ERROR statuses or CoreExceptions tagged with
 * PLUGIN_ID. The instance methods write statuses of a fixed severity to this bundle's log.
 * isHclProduct reports whether one specific bundle is installed.
 */
package com.hcl.test.qs.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class HqsPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID= "com.hcl.test.hqs";
    /**
     * Singleton instance; non-null only between start and stop, so getDefault can return null
     * outside that window.
     */
    private static HqsPlugin plugin;
    public HqsPlugin() {

    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Published only after super.start succeeds, so getDefault never hands out an instance
        // that has not started.
        plugin= this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so callers see null rather than an instance that is shutting
        // down.
        plugin= null;
        super.stop(context);
    }

    public static HqsPlugin getDefault() {
        return plugin;
    }

    /**
     * Wraps the message and cause in an ERROR status so callers can throw it as a CoreException.
     */
    public static CoreException embedException(String msg, Throwable t) {
        return new CoreException(getStatus(msg, t));
    }
    public static IStatus getStatus(String msg, Throwable t) {
        return new Status(IStatus.ERROR, PLUGIN_ID, msg, t);
    }
    public void logError(String msg) {
        Status status= new Status(IStatus.ERROR, PLUGIN_ID, msg);
        getLog().log(status);
    }
    public void logError(String msg, Throwable t) {
        Status status= new Status(IStatus.ERROR, PLUGIN_ID, msg, t);
        getLog().log(status);
    }
    /**
     * Used when there is no message of its own, so a fixed text is logged with the throwable.
     */
    public void logError(Throwable t) {
        Status status= new Status(IStatus.ERROR, PLUGIN_ID, "Unexpected exception", t);
        getLog().log(status);
    }
    /**
     * Debug messages are logged at INFO severity, because Status has no debug level.
     */
    public void logDebug(String msg) {
        Status status= new Status(IStatus.INFO, PLUGIN_ID, msg);
        getLog().log(status);
    }
    public void logWarning(String msg) {
        Status status= new Status(IStatus.WARNING, PLUGIN_ID, msg);
        getLog().log(status);
    }
	public static boolean isHclProduct() {
		// The answer depends only on whether the platform can resolve a bundle with this symbolic
		// name.
		if (Platform.getBundle("com.hcl.products.test.common.licensing.key") != null) {
			return true;
		} else {
			return false;
		}	
	}
}
