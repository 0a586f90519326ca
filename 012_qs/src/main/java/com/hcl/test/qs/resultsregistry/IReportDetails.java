package com.hcl.test.qs.resultsregistry;

/**
 * Contains all the information known about a report that we wish to publish
 */
public interface IReportDetails {

    public static final String WEB_ANALYTICS_CONTENT_TYPE = "report/analytics"; //$NON-NLS-1$
    public static final String STATIC_CONTENT_TYPE = "report/static"; //$NON-NLS-1$

    public static final String EXTERNAL_CONTENT_TYPE = "report/external"; //$NON-NLS-1$

    public static final String FT_CONTENT_TYPE = "report/ft"; //$NON-NLS-1$

    /**
     * Report names share the REPORT# prefix, which Messages.getName strips to find the display
     * label.
     */
    public static final String NAME_STATISTICS_REPORT = "REPORT#STATS"; //$NON-NLS-1$

    public final static String NAME_FUNCTIONAL_REPORT = "REPORT#FUNCTIONAL"; //$NON-NLS-1$

    public final static String NAME_MOBILE_WEBUI_REPORT = "REPORT#MOBILE_WEBUI"; //$NON-NLS-1$

    public final static String NAME_TESTLOG_REPORT = "REPORT#TESTLOG"; //$NON-NLS-1$

    public static final String NAME_FT_REPORT = "REPORT#FT"; //$NON-NLS-1$

    /**
     * This is read once, when the class is initialized, so later property changes have no effect.
     * If the property is unset the value is true. If it is set, only "true" (in any case) keeps it
     * true; any other value, for example "no", gives false and enables the mobile web UI report.
     */
    public static final boolean disableMoebReport = System.getProperty("disableMoebReport") == null ? true //$NON-NLS-1$
        : Boolean.getBoolean("disableMoebReport"); //$NON-NLS-1$

    /**
     * The mobile web UI name is included only when disableMoebReport is false, between the
     * functional and statistics names. Otherwise four names remain.
     */
    public final static String[] REPORT_NAMES = disableMoebReport
        ? new String[] { NAME_FT_REPORT, NAME_FUNCTIONAL_REPORT, NAME_STATISTICS_REPORT, NAME_TESTLOG_REPORT }
        : new String[] { NAME_FT_REPORT, NAME_FUNCTIONAL_REPORT, NAME_MOBILE_WEBUI_REPORT, NAME_STATISTICS_REPORT,
            NAME_TESTLOG_REPORT };

    /**
     * @return The name of the report. This must be one of the predefined
     *         constants. Will never be <code>null</code>.
     */
    public String getReportName();

    /**
     * @return The content mime type. This is an arbitrary string, but
     *         preferably the full type should be return and not just a wildcard
     *         and is typically one of the constants defined above. Will never
     *         be <code>null</code>.
     */
    public String getContentType();

    /**
     * @return The content version of the report. Will never be a negative
     *         number.
     */
    public default int getContentVersion() {
        return 0;
    }

    /**
     * Get the minimum supported alternate version.
     * 
     * @return The minimum alternate version of the report.
     */
    public default int getMinAlternateVersion() {
        return 0;
    }

    /**
     * Get an alternate version of this report but with another content
     * version.
     * 
     * @param version
     *            The content version of the alternate to return, never negative.
     * @return An instance of an alternate report for the requested content
     *         version. Will never be <code>null</code>, <code>this</code> may be
     *         returned at times when the same content version is requested.
     * @throws IllegalArgumentException
     *             If an invalid content version is requested.
     */
    public default IReportDetails getAlternateVersion(int version) {
        // The defaults support only content version 0, which matches getContentVersion's default.
        // Any other version, for example 1, throws. An implementation that overrides
        // getContentVersion also needs to override this.
        if (version == 0) {
            return this;
        }
        throw new IllegalArgumentException("unsupported alternate version");
    }

    /**
     * @return The link to the report. The result may really be anything
     *         provided the server knows how to resolve the location.
     */
    public String getReportHRef();

}
