/*
 * Fills its public label fields from localized messages when the class loads, and turns report
 * names into display names.
 */
package com.hcl.test.qs.resultsregistry;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String PREFIX = "REPORT#"; //$NON-NLS-1$
    
    public static String PUBLISH_NEVER;
    public static String PUBLISH_PROMPT;
    public static String PUBLISH_AWLAYS;

    private Messages() {
    }

    /**
     * Names with the REPORT# prefix are looked up without it in the Reports bundle, so
     * REPORT#STATS reads key STATS; a missing key gives INVALID KEY plus the key, and other names
     * return unchanged.
     */
    public static String getName(String reportName) {
        if (reportName.startsWith(PREFIX)) {
            reportName = reportName.substring(PREFIX.length());

            ResourceBundle b = ResourceBundle.getBundle("com.hcl.test.qs.resultsregistry.Reports"); //$NON-NLS-1$
            if (b == null) {
                return reportName;
            }

            try {
                return b.getString(reportName);
            } catch (MissingResourceException ex) {
                return "INVALID KEY " + reportName; //$NON-NLS-1$
            }
        }
        return reportName;
    }

    static {
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }
}
