/*
 * Turns the "credentials" node of a device cloud JSON resource into a list of name/value
 * variables. convertNodeToNameValueList flattens the node's "fields" array into a key-to-value map
 * and reads the provider from "type". convertMaptoValueList then picks, per provider, which map
 * keys to emit under fixed variable names, and adds values read from environment variables. The
 * node is stored at construction, and each getVariables call rebuilds the list from it.
 */
package com.hcl.test.qs.execution;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceCloudResource {

    private static final String BITBAR_DEVICE_CLOUD = "BITBAR_DEVICE_CLOUD";
    private static final String BROWSERSTACK_DEVICE_CLOUD = "BROWSERSTACK_DEVICE_CLOUD";
    private static final String LAMBDATEST_DEVICE_CLOUD = "LAMBDATEST_DEVICE_CLOUD";
    private static final String PCLOUDY_DEVICE_CLOUD = "PCLOUDY_DEVICE_CLOUD";
    private static final String PERFECTO_DEVICE_CLOUD = "PERFECTO_DEVICE_CLOUD";

    private static final String USER_NAME = "userName";
    private static final String SECURITY_TOKEN = "securityToken";
    private static final String BROWSER_STACK_HOST = "browserStackHost";
    private static final String LAMBDATEST_HOST = "lambdaTestHost";
    private static final String BIT_BAR_HOST = "bitBarHost";
    private static final String PCLOUDY_HOST = "pCloudyHost";
    private static final String PERFECTO_HOST = "perfectoHost";
    private static final String MOBILE_DEVICE_SELECTION = "Mobile_Device_Selection";
    private static final String RTW_WEBUI_BROWSER_SELECTION = "RTW_WebUI_Browser_Selection";
    private static final String API_KEY = "apiKey";
    private static final String CLOUD_PROJECT_NAME = "deviceCloudProjectName";
    private static final String STRING_EMPTY = "";

    private final JsonNode resource;

    public DeviceCloudResource(JsonNode resource) {
        this.resource = resource;
    }

    /**
     * A missing "credentials" node still yields a list: the provider is null, so only a selection
     * variable from the environment can appear.
     */
    public List<NameVaue> getVariables() {
        return convertNodeToNameValueList(resource.get("credentials"));
    }

    private static List<NameVaue> convertNodeToNameValueList(JsonNode jsonNode) {
        Map<String, String> map = new HashMap<>();
        String providerName = null;
        // All three parts must be present, or the map stays empty and the provider stays null.
        // Each field entry needs both "key" and "value", since a missing one makes asText run on
        // null and throw a NullPointerException. On duplicate keys, the later entry wins.
        if (jsonNode != null && jsonNode.get("fields") != null && jsonNode.get("type") != null) {
            providerName = jsonNode.get("type").asText();
            for (JsonNode varEntry : jsonNode.get("fields")) {
                map.put(varEntry.get("key").asText(), varEntry.get("value").asText());
            }
        }

        return convertMaptoValueList(providerName, map);
    }

    private static List<NameVaue> convertMaptoValueList(String providerName, Map<String, String> map) {

        final List<NameVaue> variables = new ArrayList<>();
        // A key absent from the map gives a null value rather than a skipped variable. For
        // example, type "PERFECTO_DEVICE_CLOUD" with only a perfectoHost field yields
        // perfecto.host with its value and perfecto.securitytoken with null. An unknown type adds
        // no provider variables.
        if (LAMBDATEST_DEVICE_CLOUD.equals(providerName)) {
            variables.add(createNameValue("lambdatest.host", map.get(LAMBDATEST_HOST)));
            variables.add(createNameValue("lambdatest.username", map.get(USER_NAME)));
            variables.add(createNameValue("lambdatest.apikey", map.get(API_KEY)));
            // When deviceCloudProjectName is unset, the project variable is the empty string. The
            // same value is added twice, once under the provider key and once under
            // device.project.name.
            variables.add(createNameValue("lambdatest.project",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
            variables.add(createNameValue("device.project.name",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
        } else if (BROWSERSTACK_DEVICE_CLOUD.equals(providerName)) {
            variables.add(createNameValue("browserstack.host", map.get(BROWSER_STACK_HOST)));
            variables.add(createNameValue("browserstack.username", map.get(USER_NAME)));
            variables.add(createNameValue("browserstack.apikey", map.get(API_KEY)));
            variables.add(createNameValue("browserstack.project",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
            variables.add(createNameValue("device.project.name",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
        } else if (BITBAR_DEVICE_CLOUD.equals(providerName)) {
            variables.add(createNameValue("bitbar.host", map.get(BIT_BAR_HOST)));
            variables.add(createNameValue("bitbar.apikey", map.get(API_KEY)));
            variables.add(createNameValue("bitbar.project",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
            variables.add(createNameValue("device.project.name",
                    System.getenv(CLOUD_PROJECT_NAME) != null ? System.getenv(CLOUD_PROJECT_NAME) : STRING_EMPTY));
        } else if (PCLOUDY_DEVICE_CLOUD.equals(providerName)) {
            variables.add(createNameValue("pcloudy.host", map.get(PCLOUDY_HOST)));
            variables.add(createNameValue("pcloudy.apikey", map.get(API_KEY)));
            variables.add(createNameValue("pcloudy.username", map.get(USER_NAME)));
        } else if (PERFECTO_DEVICE_CLOUD.equals(providerName)) {
            variables.add(createNameValue("perfecto.host", map.get(PERFECTO_HOST)));
            variables.add(createNameValue("perfecto.securitytoken", map.get(SECURITY_TOKEN)));
        }
        // At most one selection variable is added, and Mobile_Device_Selection takes precedence
        // over RTW_WebUI_Browser_Selection. Each is passed through under its environment variable
        // name, whatever the provider.
        if(System.getenv(MOBILE_DEVICE_SELECTION) != null ) {
            variables.add(createNameValue(MOBILE_DEVICE_SELECTION, System.getenv(MOBILE_DEVICE_SELECTION)));
        } else if (System.getenv(RTW_WEBUI_BROWSER_SELECTION) != null) {
            variables.add(createNameValue(RTW_WEBUI_BROWSER_SELECTION, System.getenv(RTW_WEBUI_BROWSER_SELECTION)));
        }
        return variables;

    }

    private static NameVaue createNameValue(String key, String value) {
        NameVaue pair = new NameVaue();
        pair.name = key;
        pair.value = value;
        return pair;
    }

}
