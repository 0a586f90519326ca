/*
 * Holds a single constant naming a GIF image used for result publishing.
 */
package com.hcl.test.qs.internal;

public class ImageConstants {

    public static final String WIZBAN_PUBLISH_RESULT = "publish_result_wiz.gif";

}
