/*
 * Holds the NGINX collector's form-bound settings and turns them into the URI that the source
 * queries. The settings are the nested HTTP connection parameters, a flag that tells open-source
 * NGINX from NGINX Plus, and one path per edition. The class-level annotations lay out the form,
 * and createUri joins the HTTP base URI with the path for the selected edition.
 */
package com.hcl.test.rm.nginx;

import com.hcl.test.formhall.annotations.FormDefinition.ChoiceItem;
import com.hcl.test.formhall.annotations.FormDefinition.Depends;
import com.hcl.test.formhall.annotations.FormDefinition.Field;
import com.hcl.test.formhall.annotations.FormDefinition.FieldType;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroup;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroupArray;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.rm.extension.RMDataCollector;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.parameters.RMSourceParameters;

import java.net.URI;

import org.hibernate.validator.constraints.NotBlank;

/**
 * {@link RMSourceParameters} for NGINX data collector.
 *
 * <p>
 * It is composed of some sub-parameters: HTTP, server type and status/API paths
 *
 */
@RMDataCollector(
        dataCollectorId = NGINXParameters.NGINX_ID,
        titleL10N = "DATA_COLLECTOR_TITLE",
        titlePluralL10N = "DATA_COLLECTOR_TITLE_PLURAL",
        addCommandL10N = "ADD_COMMAND", addAnotherCommandL10N = "ADD_ANOTHER_COMMAND",
        creationTitleL10N = "CREATION_TITLE",
        editionTitleL10N = "EDITION_TITLE",
        sourceImpl = NGINXSource.class)
@FieldsGroupArray({

        // The two path groups sit inside type-choice and each depends on nginxPlus, so only the
        // path for the chosen edition is shown: the status path when the select holds "false", the
        // API path when it holds "true".
        @FieldsGroup(name = "type-choice", titleL10N = "SERVER_EDITION_GROUP_TITLE", insertAfter = "target-host"),
        @FieldsGroup(name = "status-path", titleL10N = "STATUS_PATH_GROUP_TITLE", group = "type-choice",
        depends = @Depends(name = "nginxPlus", selector = "false")),
        @FieldsGroup(name = "api-path", titleL10N = "API_PATH_GROUP_TITLE", group = "type-choice",
        depends = @Depends(name = "nginxPlus", selector = "true"))

})
@NLSSupport(baseName = "parameters", packageNameFromClass = NGINXParameters.class)
public class NGINXParameters extends RMSourceParameters {
    // HTTP connection parameters
    @FieldsGroup(name = "http", shedInParent = true)
    private RMHttpParameters httpParameters;

    // Package-private ID that the annotation above and the source info builders both use as the
    // data collector ID.
    static final String NGINX_ID = "NGINX";

    // The choice values are the strings "false" and "true", mapped onto this boolean, and the
    // default "false" selects open-source NGINX.
    @Field(
            group = "type-choice", type = FieldType.select, choiceItems = {
                    @ChoiceItem(labelL10N = "NGINX_OPEN_SOURCE", value = "false"),
                    @ChoiceItem(labelL10N = "NGINX_PLUS", value = "true") },
            defaultTextValue = "false",
            labelL10N = "SELECT_SERVER_TYPE",
            width = 12)
    private boolean nginxPlus;
    // Used both as the form default and as the fallback in createUri when serverStatusPath is
    // null.
    private static final String DEFAULT_SERVER_STATUS_PATH = "/basic_status";
    @Field(group = "status-path",defaultTextValue=DEFAULT_SERVER_STATUS_PATH,width=8)
    @NotBlank
    private String serverStatusPath;

    // Used both as the form default and as the fallback in createUri; for the request, "/3" is
    // appended to it.
    private static final String DEFAULT_SERVER_API_PATH = "/api";
    @Field(group = "api-path",defaultTextValue=DEFAULT_SERVER_API_PATH,width=8)
    @NotBlank
    private String serverApiPath;

    public void setHttpParameters(RMHttpParameters httpParameters) {
        this.httpParameters = httpParameters;
    }

    public RMHttpParameters getHttpParameters() {
        return httpParameters;
    }

    public void setNginxPlus(boolean plus) {
        this.nginxPlus = plus;
    }

    public boolean isNginxPlus() {
        return nginxPlus;
    }

    public void setServerStatusPath(String serverStatusPath) {
        this.serverStatusPath = serverStatusPath;
    }

    public String getServerStatusPath() {
        return serverStatusPath;
    }
    public void setServerApiPath(String serverApiPath) {
        this.serverApiPath = serverApiPath;
    }

    public String getServerApiPath() {
        return serverApiPath;
    }

    /**
     * Builds a valid URI from the source parameters.
     *
     * @return the composed URI
     * @throws IllegalArgumentException
     */
    public URI createUri() throws IllegalArgumentException {
            return httpParameters.createUri().resolve(nginxPlus ? (serverApiPath!=null? serverApiPath:DEFAULT_SERVER_API_PATH)+"/3": serverStatusPath!=null? serverStatusPath: DEFAULT_SERVER_STATUS_PATH);
    }

}
