/*
 * Stand-in for the host workbench's image pool names (a host utility not to be had): each pool is
 * a folder of a plug-in's icons.
 */
package com.ibm.rational.ttt.common.protocols.ui.utils;

public enum POOL {
	ELCL16("icons/elcl16/"), //$NON-NLS-1$
	ETOOL16("icons/etool16/"), //$NON-NLS-1$
	OBJ16("icons/obj16/"), //$NON-NLS-1$
	WIZBAN("icons/wizban/"); //$NON-NLS-1$

	private final String path;

	POOL(String path) {
		this.path = path;
	}

	/** The folder of the pool in a plug-in, ending with '/'. */
	public String getPath() {
		return path;
	}
}
