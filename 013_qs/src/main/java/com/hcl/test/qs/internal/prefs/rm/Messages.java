/*
 * Holds the localized strings for the Resource Monitoring pages, filled by NLS at class load from
 * this package's bundle, matched by field name.
 */
package com.hcl.test.qs.internal.prefs.rm;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class Messages extends NLS {

  private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.rm.messages"; // $NON-NLS-1$

  public static String RM_PREF_IGNORE_INFORMATION;
  public static String RM_PREF_IGNORE_VALIDATION;
  public static String RM_PREF_PROJECT;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
