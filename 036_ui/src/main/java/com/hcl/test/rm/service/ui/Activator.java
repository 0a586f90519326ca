/*
 * Keeps a static reference to the running plug-in instance between start and stop, so other
 * classes can reach it through getDefault. Also offers helpers that write Status entries to the
 * plug-in log. Error messages are looked up by key in a lazily loaded translatable bundle and
 * formatted with NLS.bind. When the bundle or the key is missing, the raw key is logged instead.
 */
package com.hcl.test.rm.service.ui;

import com.ibm.rational.test.lt.core.logging.ILTPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 *
 */
public class Activator extends AbstractUIPlugin implements ILTPlugin {

	// The plug-in ID
    public static final String PLUGIN_ID = "com.hcl.test.rm.service.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after the superclass has started, so getDefault returns
		// null before start.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null during and after
		// shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	
	private ResourceBundle nonTranslatableResourceBundle;
	private ResourceBundle translatableResourceBundle;
	
	public ResourceBundle getNonTranslatableResourceBundle() {
		// A failed lookup leaves the field null, so each later call tries the lookup again and
		// callers must handle a null bundle.
		if( nonTranslatableResourceBundle == null ) {
			try {
				nonTranslatableResourceBundle = ResourceBundle.getBundle( "RmsUINonTranslatable" ); //$NON-NLS-1$
			} catch (MissingResourceException e) {
				// ignore
				nonTranslatableResourceBundle = null;
			}
		}
		return nonTranslatableResourceBundle;
	}

	public ResourceBundle getTranslatableResourceBundle() {
		if( translatableResourceBundle == null ) {
			try {
				translatableResourceBundle = ResourceBundle.getBundle( "RmsUITranslatable" ); //$NON-NLS-1$
			} catch (MissingResourceException e) {
				// ignore
				translatableResourceBundle = null;
			}
		}
		return translatableResourceBundle;
	}

	public void logDebug( String msg ) {

		Status status = new Status( Status.INFO, PLUGIN_ID, msg );
		getLog().log(status);
	}
	
	/**
	 * The arguments are bound into the looked-up pattern, for example "Failed {0}" with "x" gives
	 * "Failed x". With no arguments the pattern is logged unbound. If the key has no entry, the
	 * key itself is logged and the arguments are dropped.
	 */
	public void logError( String key, String... args ) {
		String msg = getTranslatableMessage(key);
		if( args.length > 0 && msg != null ) {
			msg = NLS.bind( msg, args );
		}
		Status status = new Status( Status.ERROR, PLUGIN_ID, msg != null ? msg : key );
		getLog().log(status);
	}
	
	/**
	 * Returns null instead of throwing when the bundle is absent or lacks the key; the logError
	 * overloads turn that null into logging the key.
	 */
	private String getTranslatableMessage( String key ) {
		ResourceBundle bundle = getTranslatableResourceBundle();
		if( bundle == null ) {
			return null;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
	
	/**
	 * Uses the same lookup and key fallback as the other key-based overload, with the throwable
	 * attached to the status.
	 */
	public void logError( String key, Throwable t, String... args ) {
		String msg = getTranslatableMessage(key);
		if( args.length > 0 && msg != null ) {
			msg = NLS.bind( msg, args );
		}
		Status status = new Status( Status.ERROR, PLUGIN_ID, msg != null ? msg : key, t );
		getLog().log(status);
	}
	
	public void logError( Throwable t ) {
		Status status = new Status( Status.ERROR, PLUGIN_ID, "Unexpected Exception ", t ); //$NON-NLS-1$
		getLog().log(status);
	}
}
