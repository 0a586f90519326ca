/*
 * Names the image files used for wizard banners and for the edit, enable and disable actions. Each
 * constant is a file name, not a loaded image.
 */
package com.hcl.test.qs.internal;

public class ImageConstants {

	public static final String WIZBAN_PUBLISH_RESULT = "publish_result_wiz.gif"; //$NON-NLS-1$
	public static final String ECL_EDIT = "small_edit.gif"; //$NON-NLS-1$
	public static final String ECL_ENABLE = "enable.gif"; //$NON-NLS-1$
	public static final String ECL_DISABLE = "disable.gif"; //$NON-NLS-1$
	public static final String WIZBAN_OFFLINE_TOKENS = "offline_tokens_diag.gif"; //$NON-NLS-1$
}
