package com.hcl.test.qs.resultsregistry;

/**
 * Content of a report, may be static HTML, external resource, or a data
 * file.
 *
 */
public interface IReportDetails {

	public static final String WEB_ANALYTICS_CONTENT_TYPE = "report/analytics"; //$NON-NLS-1$
	public static final String STATIC_CONTENT_TYPE = "report/static"; //$NON-NLS-1$
	public static final String EXTERNAL_CONTENT_TYPE = "report/external"; //$NON-NLS-1$
	public static final String FT_CONTENT_TYPE = "report/ft"; //$NON-NLS-1$

	public static final String NAME_STATISTICS_REPORT = "REPORT#STATS"; //$NON-NLS-1$
	public static final String NAME_FUNCTIONAL_REPORT = "REPORT#FUNCTIONAL"; //$NON-NLS-1$
	public static final String NAME_MOBILE_WEBUI_REPORT = "REPORT#MOBILE_WEBUI"; //$NON-NLS-1$
	public static final String NAME_TESTLOG_REPORT="REPORT#TESTLOG"; //$NON-NLS-1$
	public static final String NAME_FT_REPORT="REPORT#FT"; //$NON-NLS-1$

	// The mobile/web UI report is left out unless disableMoebReport is set to a value other than true
	public static final boolean disableMoebReport = System.getProperty("disableMoebReport") == null ? true : Boolean //$NON-NLS-1$
			.getBoolean("disableMoebReport"); //$NON-NLS-1$

	/**
	 * Fixed when the interface loads, so a later change to disableMoebReport has no effect.
	 * Boolean.getBoolean ignores case, so "TRUE" also leaves the report out. The FT report always
	 * comes first.
	 */
	public static final String[] REPORT_NAMES = IReportDetails.disableMoebReport
			? new String[] { NAME_FT_REPORT, NAME_STATISTICS_REPORT, NAME_TESTLOG_REPORT }
			: new String[] { NAME_FT_REPORT, NAME_MOBILE_WEBUI_REPORT, NAME_STATISTICS_REPORT, NAME_TESTLOG_REPORT };

	public String getReportName();

	public String getContentType();

	/** Default is 0 */
	default public int getContentVersion() {
		return 0;
	}

	/** Default is 0 */
	default public int getMinAlternateVersion() {
		return 0;
	}

	/**
	 * The default handles only version 0, which returns this report. Any other version throws
	 * IllegalArgumentException.
	 */
	default public IReportDetails getAlternateVersion(int version) {
		if (version == 0) {
			return this;
		} else {
			throw new IllegalArgumentException("unsupported alternate version"); //$NON-NLS-1$
		}
	}

	public String getReportHRef();
}
