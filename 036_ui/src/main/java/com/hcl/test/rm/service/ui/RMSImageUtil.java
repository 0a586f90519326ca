/*
 * Creates one shared ImageUtils for the plug-in instance on first request and returns that same
 * object afterwards.
 */
package com.hcl.test.rm.service.ui;

import com.ibm.rational.ttt.common.protocols.ui.utils.ImageUtils;

public class RMSImageUtil {

	private static ImageUtils images;
	
	public static ImageUtils getImages() {
		
		if( images == null ) {
			images = new ImageUtils(Activator.getDefault());
		}
		return images;
	}
}
