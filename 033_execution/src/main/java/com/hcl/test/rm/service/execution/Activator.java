/*
 * Gives the execution plug-in its bundle lifecycle hooks, a shared instance, lazily loaded message
 * bundles and logging to the platform log. The error-logging methods look up the key in the
 * translatable bundle, format it with the parameters, and log the key itself when no text is
 * found.
 */
package com.hcl.test.rm.service.execution;

import com.ibm.rational.test.lt.core.logging.ILTPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin implements ILTPlugin {

	public static final String PLUGIN_ID = "com.hcl.test.rm.service.execution";

	/**
	 * Set by start and cleared by stop, so getDefault returns null outside the bundle's active
	 * period.
	 */
	private static Activator plugin;

	private ResourceBundle nonTranslatableResourceBundle;
	private ResourceBundle translatableResourceBundle;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public ResourceBundle getNonTranslatableResourceBundle() {
		// The bundle is loaded on first use; a failed lookup leaves the field null, so the next
		// call tries again.
		if (this.nonTranslatableResourceBundle == null) {
			try {
				this.nonTranslatableResourceBundle = ResourceBundle.getBundle("RmsExecNonTranslatable");
			} catch (MissingResourceException e) {
				this.nonTranslatableResourceBundle = null;
			}
		}
		return this.nonTranslatableResourceBundle;
	}

	public ResourceBundle getTranslatableResourceBundle() {
		if (this.translatableResourceBundle == null) {
			try {
				this.translatableResourceBundle = ResourceBundle.getBundle("RmsExecTranslatable");
			} catch (MissingResourceException e) {
				this.translatableResourceBundle = null;
			}
		}
		return this.translatableResourceBundle;
	}

	public void logDebug(String message) {
		Status status = new Status(IStatus.INFO, PLUGIN_ID, message);
		getLog().log(status);
	}

	/**
	 * Parameters are bound only when the key resolves; for an unknown key, the key text is logged
	 * as is and the parameters are dropped.
	 */
	public void logError(String key, String... params) {
		String message = getMessage(key);
		if (params.length > 0 && message != null) {
			message = NLS.bind(message, params);
		}
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, message != null ? message : key);
		getLog().log(status);
	}

	public void logError(String key, Throwable e, String... params) {
		String message = getMessage(key);
		if (params.length > 0 && message != null) {
			message = NLS.bind(message, params);
		}
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, message != null ? message : key, e);
		getLog().log(status);
	}

	/**
	 * Returns null both when the bundle is missing and when the key is absent, so the logError
	 * callers fall back to the raw key.
	 */
	private String getMessage(String key) {
		ResourceBundle bundle = getTranslatableResourceBundle();
		if (bundle == null) {
			return null;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException ex) {
			return null;
		}
	}

	public void logError(Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, "Unexpected Exception ", e);
		getLog().log(status);
	}

}
