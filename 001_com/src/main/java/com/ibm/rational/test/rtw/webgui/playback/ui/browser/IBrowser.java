package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;

/**
 * A browser that web UI tests can be played back in, on this computer or on a device.
 */
public interface IBrowser {

	String getBrowserId();

	String getName();

	boolean checkWebGuiSupport();

	boolean isOnDevice();

	boolean isBrowserInstalled();

	StatusLevel getBrowserSupportStatus();

	/**
	 * The text telling why the status is not Ok.
	 */
	String getStatusMessage();
}
