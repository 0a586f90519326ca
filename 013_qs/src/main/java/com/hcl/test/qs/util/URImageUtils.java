/*
 * Lazily creates one ImageUtils bound to the plugin's default instance on first request, then
 * returns it.
 */
package com.hcl.test.qs.util;

import com.hcl.test.qs.internal.HqsPlugin;
import com.ibm.rational.ttt.common.protocols.ui.utils.ImageUtils;

public class URImageUtils
{

	private static ImageUtils images;

	public static ImageUtils getImages()
	{
		if (images == null)
			images = new ImageUtils(HqsPlugin.getDefault());
		return images;
	}
}
