package com.hcl.test.rm.extension.sample;

import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

/**
 * A data collector of the tests that declares an operating system that is no one's.
 */
@RMDataCollector(dataCollectorId = "Elsewhere", titleL10N = "TITLE", titlePluralL10N = "TITLE_PLURAL",
		addCommandL10N = "ADD", addAnotherCommandL10N = "ADD_ANOTHER", creationTitleL10N = "CREATION",
		editionTitleL10N = "EDITION", sourceImpl = SampleSource.class, availableOnOS = "NoSuchOS.*")
@NLSSupport(baseName = "parameters", packageNameFromClass = ElsewhereParameters.class)
public class ElsewhereParameters extends RMSourceParameters {
}
