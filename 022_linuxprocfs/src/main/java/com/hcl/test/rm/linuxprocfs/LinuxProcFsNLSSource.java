/*
 * Holds one shared static instance; its instance initializer calls init with "source-info" each
 * time an object is constructed.
 */
package com.hcl.test.rm.linuxprocfs;

import com.hcl.test.nls.support.base.NLSProviderBase;

public class LinuxProcFsNLSSource extends NLSProviderBase {
	{
		init("source-info");
	}
	
	public static LinuxProcFsNLSSource instance = new LinuxProcFsNLSSource();

}
