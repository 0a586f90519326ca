/*
 * Gives a shared NLS provider whose base class is initialized with the name "dialogs".
 */
package com.hcl.test.rm.extension.tools.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public final class FormModelNLSDialogs extends NLSProviderBase {

	public FormModelNLSDialogs() {
		super();
		this.init("dialogs");
	}

	/**
	 * Created when the class first loads, which runs the constructor's init call at that time.
	 */
	public static FormModelNLSDialogs instance = new FormModelNLSDialogs();

}
