package com.hcl.test.rm.apachehttpd;

import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

import java.net.URI;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Java bean describing data that users can enter in the UI and which are used to configure an new or existing Apache
 * httpd source. Such type also defines how data is used in the UI: which field is needed/optional, labels, size, etc.
 * The text is defined in {@code nls} format, in the "parameters" bundle.
 */
@RMDataCollector(dataCollectorId = ApacheHttpdParameters.APACHE_HTTPD_ID, titleL10N = "DATA_COLLECTOR_TITLE",
		titlePluralL10N = "DATA_COLLECTOR_TITLE_PLURAL",
		addCommandL10N = "ADD_COMMAND",
		addAnotherCommandL10N = "ADD_ANOTHER_COMMAND",
		creationTitleL10N = "CREATION_TITLE",
		editionTitleL10N = "EDITION_TITLE",
		sourceImpl = ApacheHttpdSource.class)

// The server-status path field appears after the target host; the HTTP fields are shed into the parent:
@FormDefinition.FieldsGroup(name = "status-path", titleL10N = "STATUS_PATH_GROUP_TITLE", insertAfter = "target-host")
@NLSSupport(baseName = "parameters", packageNameFromClass = ApacheHttpdParameters.class)
public class ApacheHttpdParameters extends RMSourceParameters {

	/**
	 * Shed into the parent group, so the HTTP fields show directly in the form instead of under
	 * their own group.
	 */
	@FormDefinition.FieldsGroup(name = "http", shedInParent = true)
	private RMHttpParameters httpParameters;

	public void setHttpParameters(RMHttpParameters httpParameters) {
		this.httpParameters = httpParameters;
	}

	public RMHttpParameters getHttpParameters() {
		return this.httpParameters;
	}

	/**
	 * Package-visible so ApacheHttpdSource reports the same data collector id as the annotation.
	 */
	static final String APACHE_HTTPD_ID = "ApacheHttpd";

	private static final String DEFAULT_SERVER_STATUS_PATH = "/server-status";

	private static final String AUTO_QUERY = "?auto"; // GET /server-status?auto

	@FormDefinition.Field(group = "status-path", defaultTextValue = DEFAULT_SERVER_STATUS_PATH, width = 8)
	@NotBlank
	private String serverStatusPath;

	public void setServerStatusPath(String serverStatusPath) {
		this.serverStatusPath = serverStatusPath;
	}

	public String getServerStatusPath() {
		return this.serverStatusPath;
	}

	public URI createUri() throws IllegalArgumentException {
		return httpParameters.createUri().resolve(
				((null != serverStatusPath) ? serverStatusPath : DEFAULT_SERVER_STATUS_PATH) + AUTO_QUERY);
	}

}
