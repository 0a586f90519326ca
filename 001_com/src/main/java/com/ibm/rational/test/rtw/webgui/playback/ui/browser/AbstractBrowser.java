package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;
import com.ibm.rational.test.lt.recorder.core.util.WindowsRegistry;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Base of the desktop and device browsers. A desktop browser is found installed from its hooks:
 * its App Paths registry key on Windows, its binary in the PATH or under /opt/<dir> or
 * /usr/lib/<dir> on Linux, and its path under /Applications on macOS. A hook left null means the
 * browser is not offered on that system.
 */
public abstract class AbstractBrowser implements IBrowser {

	/** HKEY_LOCAL_MACHINE, for WindowsRegistry. */
	private static final int HKLM = 2;

	protected final String currentOS = Platform.getOS();

	protected String getRegistryPath() {
		return null;
	}

	protected String getRegistry6432Path() {
		return null;
	}

	protected String getLinuxDirName() {
		return null;
	}

	protected String getLinuxBinName() {
		return null;
	}

	protected String getMacPath() {
		return null;
	}

	@Override
	public boolean isOnDevice() {
		return false;
	}

	@Override
	public boolean isBrowserInstalled() {
		if (Platform.OS_WIN32.equals(currentOS)) {
			return getRegistryPath() != null && (WindowsRegistry.getValue(HKLM, getRegistryPath(), "") != null //$NON-NLS-1$
					|| WindowsRegistry.getValue(HKLM, getRegistry6432Path(), "") != null); //$NON-NLS-1$
		}
		if (Platform.OS_MACOSX.equals(currentOS)) {
			return getMacPath() != null && new File("/Applications", getMacPath()).isFile(); //$NON-NLS-1$
		}
		String bin = getLinuxBinName();
		if (bin == null) {
			return false;
		}
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (new File(dir, bin).canExecute()) {
					return true;
				}
			}
		}
		return getLinuxDirName() != null && (new File("/opt/" + getLinuxDirName(), bin).canExecute() //$NON-NLS-1$
				|| new File("/usr/lib/" + getLinuxDirName(), bin).canExecute()); //$NON-NLS-1$
	}

	@Override
	public StatusLevel getBrowserSupportStatus() {
		return StatusLevel.Ok;
	}

	@Override
	public String getStatusMessage() {
		return null;
	}
}
