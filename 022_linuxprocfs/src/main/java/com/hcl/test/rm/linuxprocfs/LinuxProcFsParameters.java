/*
 * Declares the LinuxProcFs data collector through annotations: its identifier, the localization
 * keys for titles and commands, LinuxProcFsSource as the source class, and an availability pattern
 * that matches any string containing "Linux".
 */
package com.hcl.test.rm.linuxprocfs;

import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

/**
 * Specification of the LinuxProcFs data source.
 */
@RMDataCollector(
		dataCollectorId = LinuxProcFsParameters.LINUX_PROC_FS_ID,
		titleL10N = "DATA_COLLECTOR_TITLE",
		titlePluralL10N = "DATA_COLLECTOR_TITLE_PLURAL",
		addCommandL10N = "ADD_COMMAND",
		addAnotherCommandL10N = "ADD_ANOTHER_COMMAND",
		creationTitleL10N = "CREATION_TITLE",
		editionTitleL10N = "EDITION_TITLE",
		sourceImpl = LinuxProcFsSource.class,
		availableOnOS=".*Linux.*"
	)
@NLSSupport(baseName = "parameters", packageNameFromClass = LinuxProcFsParameters.class)
public class LinuxProcFsParameters extends RMSourceParameters  {
	/**
	 * Compile-time constant, so the annotation on this class can use it as its dataCollectorId.
	 */
	static final String LINUX_PROC_FS_ID = "LinuxProcFs";

}
