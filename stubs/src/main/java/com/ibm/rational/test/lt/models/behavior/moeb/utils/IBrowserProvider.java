/*
 * Stand-in for the host's browser provider contract: the browsers a provider offers for an
 * application, with their names, images and status.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

import org.eclipse.swt.graphics.Image;

import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;

public interface IBrowserProvider {

	boolean isBrowserId(String id);

	String[] getBrowserFor(Application application);

	boolean isBrowserFor(Application application, String browserId);

	String getBrowserTranslatedName(String browserId);

	Image getBrowserImage(String browserId);

	StatusLevel getBrowserStatusLevel(String browserId);

	String getBrowserStatusTranslatedMessage(String browserId);

	String getBrowserTranslatedNameForCurrentStatus(String browserId);
}
