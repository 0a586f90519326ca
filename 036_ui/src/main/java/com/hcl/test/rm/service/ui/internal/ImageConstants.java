package com.hcl.test.rm.service.ui.internal;

/**
 *  A place to hold the image constants used in the RMS UI.
 * 
 */
public class ImageConstants {
	
	// Object Icons
	public static final String OBJ_RED_COLLECTOR   = "collector_red.png"; //$NON-NLS-1$
	/**
	 * Values are image file names. Keep each extension in step with the shipped file, since some
	 * icons are PNG and others GIF.
	 */
	public static final String OBJ_GREEN_COLLECTOR = "collector_green.png"; //$NON-NLS-1$
	public static final String OBJ_BLUE_COLLECTOR  = "collector_blue.png"; //$NON-NLS-1$
	public static final String OBJ_DATA_SOURCE 	   = "data_source.gif"; //$NON-NLS-1$

	// Wizard Icons
	public static final String WIZBAN_MODIFY_SOURCES = "modify_sources.png"; //$NON-NLS-1$
	
	// Warning Icons
	public static final String SOURCE_ERROR = "source_error.gif"; //$NON-NLS-1$
	public static final String SOURCE_AVAILABLE = "source_available.gif"; //$NON-NLS-1$
	
	// Tool Icons
	public static final String TOOL_REFRESH = "action_refresh.gif"; //$NON-NLS-1$
	
}
