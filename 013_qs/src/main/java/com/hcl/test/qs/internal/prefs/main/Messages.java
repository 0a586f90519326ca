/*
 * Holds the localized strings for the main server page and its selectors; NLS fills each static
 * field at class load from the bundle entry whose key matches the field name.
 */
package com.hcl.test.qs.internal.prefs.main;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class Messages extends NLS {

  private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.main.messages"; // $NON-NLS-1$

  public static String QS_PREF_IGNORE_INFORMATION;
  public static String QS_PREF_IGNORE_VALIDATION;
  public static String QS_PREF_EXAMPLE;
  public static String QS_SERVER_URL;
  public static String QS_RM_PROJECT_TO_CARE_ABOUT;

  public static String QS_UR_AUTO_PUBLISH_DISABLED;
  public static String QS_MANAGE_OFFLINE_TOKENS;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {}
}
