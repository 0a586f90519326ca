/*
 * Starts a DeviceCloudStandIn server on the loopback address and checks both credential validators
 * against it. One check expects acceptance for the right key and one expects rejection for a wrong
 * key.
 */
package com.ibm.rational.test.rtw.webgui.playback.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.test.stubs.devicecloud.DeviceCloudStandIn;
import com.ibm.rational.test.rtw.webgui.playback.enumList.MobileCloudDeviceDetails;

/**
 * Device-cloud credentials checked against the loopback device-cloud stand-in.
 */
public class ValidateCredentialTest {

	private static DeviceCloudStandIn cloud;
	private static String host;

	@BeforeClass
	public static void startCloud() throws Exception {
		// Port 0 lets start() pick a free port and return it, and that port goes into the host
		// URL. The server answers key "key" for user "user".
		cloud = new DeviceCloudStandIn(0, "key", "user", "token");
		host = "http://127.0.0.1:" + cloud.start();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	/**
	 * Builds the host, user name and API key map that both validators read.
	 */
	private static Map<MobileCloudDeviceDetails, String> details(String user, String apiKey) {
		Map<MobileCloudDeviceDetails, String> details = new HashMap<MobileCloudDeviceDetails, String>();
		details.put(MobileCloudDeviceDetails.HOSTNAME, host);
		details.put(MobileCloudDeviceDetails.USERNAME, user);
		details.put(MobileCloudDeviceDetails.APIKEY, apiKey);
		return details;
	}

	@Test
	public void pCloudyTokenOnlyForTheRightKey() {
		assertTrue(ValidateCredential.validateDeviceCloudCredentialForPCloudy(details("user", "key")));
		assertFalse(ValidateCredential.validateDeviceCloudCredentialForPCloudy(details("user", "wrong")));
		// An empty user name must give false; the message says no request is made.
		assertFalse("no call without a user name", ValidateCredential.validateDeviceCloudCredentialForPCloudy(details("", "key")));
	}

	@Test
	public void bitbarAnswersOnlyTheRightKey() {
		// The BitBar check gets a null user name and still depends only on the key.
		assertTrue(ValidateCredential.validateDeviceCloudCredentialForBitBar(details(null, "key")));
		assertFalse(ValidateCredential.validateDeviceCloudCredentialForBitBar(details(null, "wrong")));
	}
}
