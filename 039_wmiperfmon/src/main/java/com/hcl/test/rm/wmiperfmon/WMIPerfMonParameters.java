package com.hcl.test.rm.wmiperfmon;

import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

/**
 * Java bean describing data that users can enter in the UI and which are used to configure a new or existing Windows
 * performance counters source: the local host, or a remote one with optional credentials. The text is defined in
 * {@code nls} format, in the "parameters" bundle.
 * The source impersonates the given user on the thread that calls it, hence its dedicated thread.
 */
@RMDataCollector(dataCollectorId = WMIPerfMonParameters.WMI_PERF_MON_ID, titleL10N = "DATA_COLLECTOR_TITLE",
		titlePluralL10N = "DATA_COLLECTOR_TITLE_PLURAL",
		addCommandL10N = "ADD_COMMAND",
		addAnotherCommandL10N = "ADD_ANOTHER_COMMAND",
		creationTitleL10N = "CREATION_TITLE",
		editionTitleL10N = "EDITION_TITLE",
		sourceImpl = WMIPerfMonSource.class,
		availableOnOS = "Windows.*",
		threadConstrained = true)
@FormDefinition.FieldsGroupArray({
	@FormDefinition.FieldsGroup(name = "target-host", titleL10N = "TARGET_HOST_GROUP_TITLE"),
	@FormDefinition.FieldsGroup(name = "remote-target-dependencies", depends = @FormDefinition.Depends(name = "remoteTarget"))
})
@NLSSupport(baseName = "parameters", packageNameFromClass = WMIPerfMonParameters.class)
public class WMIPerfMonParameters extends RMSourceParameters {

	static final String WMI_PERF_MON_ID = "WMIPerfMon";

	@FormDefinition.Field(group = "target-host", labelL10N = "REMOTE_TARGET")
	private boolean remoteTarget;

	@FormDefinition.Field(group = "remote-target-dependencies", placeholderL10N = "HOSTNAME_OR_IPADDRESS")
	private String hostname;

	@FormDefinition.Field(group = "remote-target-dependencies", width = 6, placeholderL10N = "USERNAME")
	private String username;

	@FormDefinition.Field(group = "remote-target-dependencies", type = FormDefinition.FieldType.password, width = 6,
			placeholderL10N = "PASSWORD")
	private String password;

	public void setRemoteTarget(boolean remoteTarget) {
		this.remoteTarget = remoteTarget;
	}

	public boolean isRemoteTarget() {
		return remoteTarget;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

}
