/*
 * Stand-in for the host's JSON array (com.ibm.team.json): a list of values, filled by
 * JSONObject.parse.
 */
package com.ibm.team.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;
}
