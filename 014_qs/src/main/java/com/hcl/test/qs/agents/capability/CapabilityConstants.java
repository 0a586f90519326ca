/*
 * String constants shared by capability code: capability keys, value-entry keys, operating system
 * and browser names, display labels and icon identifiers.
 */
package com.hcl.test.qs.agents.capability;

public class CapabilityConstants {

	// List of system capabilities keys
	public static final String OPERATING_SYSTEM_CAPABILITY =  "os";
	public static final String ARCHITECTURE_CAPABILITY =  "architecture";
	public static final String RAM_CAPABILITY = "ram";
	public static final String NIC_MAC_SYSTEM_CAPABILITY = "nicmac";
	
	// List of application capabilities keys
	public static final String BROWSER_CAPABILITY =  "browser";
	
	// List of operating systems
	public static final String WINDOWS_OS =  "Windows";
	/**
	 * Windows release strings, kept apart from WINDOWS_OS, which names only the family.
	 */
	public static final String WINDOWS_10_OS =  "10";
	public static final String WINDOWS_8_OS = "8";
	public static final String WINDOWS_7_OS =  "7";
	public static final String LINUX_UBUNTU_OS =  "Linux";
	public static final String MAC_OS_X = "mac os x";
	
	// List of browsers
	public static final String CHROME_BROWSER = "Chrome";
	public static final String FIREFOX_BROWSER = "Firefox";
	public static final String IE_BROWSER = "Internet Explorer";
	public static final String OPERA_BROWSER = "Opera";
	public static final String SAFARI_BROWSER = "Safari";
	public static final String EDGE_BROWSER = "Edge";
	
	// Keys of capability values
	public static final String NAME_KEY = "name";
	public static final String DISTRIBUTION_KEY = "distribution";
	public static final String VERSION_KEY = "version";
	public static final String ESR_VERSION_KEY = "esr_version";
	public static final String ARCHITECTURE_KEY = "architecture";
	
	/**
	 * Human-readable labels, each paired with one of the entry keys above.
	 */
	public static final String VERSION = "Version";
	public static final String ESR_VERSION = "ESR Version";
	public static final String ARCHITECTURE = "Architecture";
	
	/**
	 * Icon identifiers for each operating system and browser; these are names, not image data.
	 */
	public static final String WINDOWS_10_ICON = "windows10Icon";
	public static final String WINDOWS_8_ICON = "windows8Icon";
	public static final String WINDOWS_7_ICON = "windows7Icon";
	public static final String WINDOWS_XP_ICON = "windowsXPIcon";
	public static final String WINDOWS_VISTA_ICON = "windowsVistaIcon";
	public static final String WINDOWS_SERVER_2015_ICON = "windowsServer2015Icon";
	public static final String WINDOWS_SERVER_2012_ICON = "windowsServer2012Icon";
	public static final String LINUX_UBUNTU_ICON = "linuxUbuntuIcon";
	public static final String LINUX_REDHAT_ICON = "linuxRedHatIcon";
	public static final String MAC_OS_X_ICON = "macOSXIcon";
	
	public static final String CHROME_ICON = "chromeIcon";
	public static final String FIREFOX_ICON = "firefoxIcon";
	public static final String IE_ICON = "ieIcon";
	public static final String SAFARI_ICON = "safariIcon";
	public static final String EDGE_ICON = "edgeIcon";
	public static final String OPERA_ICON = "operaIcon";
	/**
	 * Version tag string for the capability format, held as an opaque constant.
	 */
	public static final String CAPABILITY_VERSION = "RPT Agent - 10130";
	/**
	 * Empty string for callers that need a blank default value.
	 */
	public static final String BLANK = "";

}
