/*
 * Binds the package's messages properties bundle to the static string fields of Messages when the
 * class loads.
 */
package com.hcl.test.rm.service.ui.internal.contributor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
	private Messages() {}
	
	static 
	{
	    NLS.initializeMessages( Messages.class.getPackage().getName()+".messages", Messages.class ); //$NON-NLS-1$
	}
	
	public static String RMServiceMessageDialog_Title;
	

}
