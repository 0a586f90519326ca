/*
 * Specializes ServerSelector for the usage-metrics server. It supplies the host example and the
 * invalid-connection texts from this package's Messages and chooses which status check applies.
 */
package com.hcl.test.qs.internal.prefs.um;

import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UsageMetricsStatus;

/**
 * This selector implements the configuration options for a Kairos Usage Metrics DB.
 */
public class UsageMetricsServerSelector extends ServerSelector {

	public UsageMetricsServerSelector(IPreferenceAccessor accessor, ISelectorContext context) {
		super(accessor, context);
	}


	@Override
	protected String getHostExample() {
		return Messages.KAIROSDB_PREF_EXAMPLE;
	}


	@Override
	protected String getInvalidConnectionInformationMessage() {
		return Messages.KAIROSDB_PREF_IGNORE_INFORMATION;
	}


	@Override
	protected String getInvalidConnectionConfirmationMessage() {
		return Messages.KAIROSDB_PREF_IGNORE_VALIDATION;
	}


	@Override
	protected void setupServerChecks(ServerStatus status) {
		// Requests the UsageMetricsStatus entry from the status and discards the returned value,
		// so whatever get does with that class is the only effect.
		status.get(UsageMetricsStatus.class);
	}

}
