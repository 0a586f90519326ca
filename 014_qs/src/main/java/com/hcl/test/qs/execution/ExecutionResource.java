/*
 * Extracts job variables as name/value pairs from a JSON resource whose layout depends on the API
 * type chosen by ExecutionServices.
 */
package com.hcl.test.qs.execution;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class ExecutionResource {

	private final ExecutionServices.ApiType serverType;
	private final JsonNode resource;

	public ExecutionResource(ExecutionServices.ApiType serverType, JsonNode resource) {
		this.serverType = serverType;
		this.resource = resource;
	}

	public List<NameVaue> getVariables() {
		if (serverType == ExecutionServices.ApiType.Execution) {
			// In the Execution layout the variables sit under internal.execution.job, and any
			// missing level throws a NullPointerException.
			return convertNodeToNameValueList(resource.get("internal").get("execution").get("job").get("variables"));
		} else if (serverType == ExecutionServices.ApiType.Jobs) {
			return convertNodeToNameValueList(resource.get("variables"));
		} else {
			throw new RuntimeException("ExecutionResource internal error, unknown execution schema");
		}

	}

	private static List<NameVaue> convertNodeToNameValueList(JsonNode varArray) {
		List<NameVaue> variables = new ArrayList<>();
		// Each entry must carry "name" and "value", and entry order is kept in the list.
		for (JsonNode varEntry : varArray) {
			NameVaue pair = new NameVaue();
			pair.name = varEntry.get("name").asText();
			pair.value = varEntry.get("value").asText();
			variables.add(pair);
		}
		return variables;
	}

}
