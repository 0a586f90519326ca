/*
 * Checks device-cloud credentials for two cloud services, held in a map keyed by
 * MobileCloudDeviceDetails. Each validator first requires the needed fields to be non-empty, then
 * copies them into a string-keyed map. It wraps that map read-only through getImmutableMap and
 * hands it to RestUtils.makeRestCallWithHttpURLConnection with a URLPurpose naming the check. The
 * BitBar check accepts any non-null response, while the pCloudy check parses the response as JSON
 * and needs a non-empty result.token.
 */
package com.ibm.rational.test.rtw.webgui.playback.preference;

import com.ibm.rational.test.rtw.webgui.playback.enumList.MobileCloudDeviceDetails;
import com.ibm.rational.test.rtw.webgui.selenium.utils.RestUtils;
import com.ibm.rational.test.rtw.webgui.selenium.utils.URLPurpose;
import com.ibm.team.json.JSONObject;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ValidateCredential {

	@SuppressWarnings({ "unchecked", "unchecked" })
	public static boolean validateDeviceCloudCredentialForBitBar(Map<MobileCloudDeviceDetails,String> deviceDetails) {

		// A missing or empty API key or host returns false without making any REST call.
		if( isNotNullAndEmpty(deviceDetails.get(MobileCloudDeviceDetails.APIKEY)) && isNotNullAndEmpty(deviceDetails.get(MobileCloudDeviceDetails.HOSTNAME))) {

			Map<String, Object>  inputMap = new HashMap<>();
			inputMap.put("apiKey", deviceDetails.get(MobileCloudDeviceDetails.APIKEY));
			inputMap.put("hostName", deviceDetails.get(MobileCloudDeviceDetails.HOSTNAME));
			Map<String, Object>  immutableMap = getImmutableMap(inputMap);
			// Any non-null response counts as valid; the body is never inspected.
			Object apiResponse = RestUtils.makeRestCallWithHttpURLConnection(immutableMap, URLPurpose.VALIDATEBITBARCREDENTIAL);
			if(apiResponse != null) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}

	@SuppressWarnings({ "unchecked", "unchecked" })
	public static boolean validateDeviceCloudCredentialForPCloudy(Map<MobileCloudDeviceDetails,String> deviceDetails) {
		// pCloudy also needs a user name, so if any of the three values is null or empty, no call
		// is made.
		if( isNotNullAndEmpty(deviceDetails.get(MobileCloudDeviceDetails.APIKEY)) && isNotNullAndEmpty(deviceDetails.get(MobileCloudDeviceDetails.HOSTNAME))
				&& isNotNullAndEmpty(deviceDetails.get(MobileCloudDeviceDetails.USERNAME))) {

			Map<String, Object>  inputMap = new HashMap<>();
			inputMap.put("apiKey", deviceDetails.get(MobileCloudDeviceDetails.APIKEY));
			inputMap.put("hostName", deviceDetails.get(MobileCloudDeviceDetails.HOSTNAME));
			inputMap.put("userName", deviceDetails.get(MobileCloudDeviceDetails.USERNAME));
			Map<String, Object>  immutableMap = getImmutableMap(inputMap);
			Object apiResponse = RestUtils.makeRestCallWithHttpURLConnection(immutableMap, URLPurpose.VALIDATEPCLOUDYCREDENTIAL);
			// The equals("") test treats an empty String response the same as no response.
			if(apiResponse == null || apiResponse.equals("")) {
				return false;

			}else {
				JSONObject respsonse;
				try {
					// Any failure here lands in the catch and yields false: non-JSON text, a
					// missing "result" object (a NullPointerException on the next get), or a
					// non-String token (a ClassCastException).
					respsonse = (JSONObject) JSONObject.parse(new StringReader(apiResponse.toString()));
					JSONObject resultObject= (JSONObject)respsonse.get("result");
					String token = (String)resultObject.get("token");
					if(token==null || token.isEmpty()) {
						return false;
					}else {
						return true;
					}

				} catch (Exception e) {
					return false;
				}


			}
		}else {
			return false;

		}
	}

	/**
	 * True only for a non-null, non-empty string; whitespace such as " " still counts as
	 * non-empty.
	 */
	public static boolean isNotNullAndEmpty(String val ) {
		if (val != null && !val.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null for a null or empty map, otherwise a read-only view over the same map, so later
	 * changes to the argument show through it. Both callers here pass at least two entries, so
	 * they never receive null.
	 */
	public static Map<String, Object> getImmutableMap(Map<String, Object> map) {
		try {
			if (map == null || map.isEmpty()) {
				return null;
			}
			return Collections.unmodifiableMap(map);
		} catch (Exception e) {
			return map;
		}
	}
}
