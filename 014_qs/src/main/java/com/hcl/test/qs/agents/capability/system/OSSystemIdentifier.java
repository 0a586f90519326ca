/*
 * Reports the host operating system as a system capability named "os". The name comes from
 * os.name, except on Windows, where it is taken from the "OS Name:" line printed by the systeminfo
 * command, and a "Windows Server" name is cut to those two words. Linux hosts get an extra
 * "distribution" value from /etc/os-release, or /etc/lsb-release when the first yields nothing. An
 * icon name is chosen from the OS family and, on Windows, its version digits. The capability is
 * built on the first contribute call and cached per instance.
 */
package com.hcl.test.qs.agents.capability.system;

import com.hcl.test.qs.agents.capability.AppIdentifier;
import com.hcl.test.qs.agents.capability.CapabilityCategory;
import com.hcl.test.qs.agents.capability.CapabilityContext;
import com.hcl.test.qs.agents.capability.impl.Capability;
import com.hcl.test.qs.agents.capability.impl.CapabilityValue;
import com.hcl.test.qs.agents.capability.impl.CapabilityValues;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The system identifier generates a list of fixed capabilities related to the
 * host operating systems.
 *
 */
public class OSSystemIdentifier implements AppIdentifier {
	private static final String WINDOWS_SERVER = "Windows Server";
	/**
	 * Shared by all instances: once the systeminfo parse sets it, the command is not run again.
	 * The locals named osName in the methods below shadow it.
	 */
	private static String osName = null;
	private static String space = " ";
	private Capability osCapability;

    /**
     * {@inheritDoc}
     */
	@Override
	public void contribute(CapabilityContext cb) {

		if (osCapability == null) {
			CapabilityValues cvs = createOSCapabilityValues();
			osCapability = new Capability("os", Collections.singletonList(cvs), CapabilityCategory.SYSTEM);
		}
		cb.addCapability(osCapability);

	}

	public static String getOSName() {
		String osName = getOperatingSystemName();
		// Example: "Windows Server 2019" starts with the constant, and substring(0, 14) leaves
		// "Windows Server".
		if (osName != null && osName.startsWith(WINDOWS_SERVER)) {
			osName = osName.substring(0, WINDOWS_SERVER.length());
		}
		return osName;
	}

	public static String getOperatingSystemName() {
		String osName = System.getProperty("os.name");
		// Any name starting with "Windows" is replaced by the systeminfo result, which may be
		// null.
		if (osName.startsWith("Windows")) {
			osName = getOSNameFromSystemInfo();
		}
		return osName;

	}

	private static String getOSNameFromSystemInfo() {

		try {

			if (osName == null) {

				Process p = Runtime.getRuntime().exec("systeminfo");
				try (BufferedReader r = new BufferedReader(
						new InputStreamReader(p.getInputStream()))) {
				String line;

				// Every line is read before waitFor so the process cannot stall on a full output
				// pipe; if several lines match, the last one wins.
				while ((line = r.readLine()) != null) {
					if (line.contains("OS Name:")) {
						extractOSName(line);
					}
				}
				p.waitFor();
				} finally {
				// Runs even when reading throws, so the child process is ended.
				p.destroy();
				}
			}

		} catch (Exception e) {
		}
		// The empty catch swallows every exception, so this is null when systeminfo failed or no
		// line matched.
		return osName;
	}

	/**
	 * Writes the static osName as a side effect, which the caller relies on, since it ignores the
	 * return value. Example: "OS Name:   Microsoft Windows 10 Pro" splits on single spaces into
	 * empty strings and words; the first word containing "Windows" and the word after it give
	 * "Windows 10".
	 */
	private static String extractOSName(String line) {
		String[] words = line.split(space);
		for (int i = 0; i < words.length; i++) {
			if (words[i].contains("Windows")) {
				osName = words[i] + space + words[i + 1];
				break;
			}
		}
		return osName;
	}

	/**
	 * Returns one entry per key, in key order, with double quotes removed or null for an absent
	 * key; an empty list means the file is missing or could not be read.
	 */
	private static List<String> getValuesFromFile(String path, List<String> key) {
		if (Paths.get(path).toFile().exists()) {
			Properties p;
			try {
				p = new Properties();
				try (FileInputStream in = new FileInputStream(path)) {
					p.load(in);
				}
				List<String> retVal = new ArrayList<String>();
				for (String s : key) {
					String val = p.getProperty(s);
					if (val != null) {
						val = val.replaceAll("\"", "");
					}
					retVal.add(val);
				}
				return retVal;
			} catch (IOException e) {
			}
		}
		return Collections.emptyList();
	}

	private static List<String> getLinuxOSInfo() {
		List<String> retVal = getValuesFromFile("/etc/os-release",
				Arrays.asList("NAME", "VERSION", "PRETTY_NAME"));
		// The fallback runs only for a missing or unreadable file; a file without these keys gives
		// a list of nulls, not an empty list.
		if (retVal.isEmpty()) {
			// fall back to the lsb-release file
			retVal = getValuesFromFile("/etc/lsb-release",
					Arrays.asList("DISTRIB_ID", "DISTRIB_RELEASE", "DISTRIB_DESCRIPTION"));
		}
		return retVal;
	}

	private static CapabilityValues createOSCapabilityValues() {
		List<CapabilityValue> val = new ArrayList<CapabilityValue>();
		String currentOS = getOSName();
		CapabilityValue osName = new CapabilityValue("name", currentOS, "");
		val.add(osName);
		CapabilityValues osCapabilityValues = null;
		// Any OS not matched by these branches leaves the values null, so the capability wraps a
		// singleton list holding null.
		if (currentOS != null && currentOS.toLowerCase().contains("Windows".toLowerCase())) {
			osCapabilityValues = new CapabilityValues(setWindowsIcon(currentOS), val);
		} else if (currentOS != null && currentOS.toLowerCase().contains("Linux".toLowerCase())) {
			List<String> linuxInfo = getLinuxOSInfo();
			if (!linuxInfo.isEmpty()) {
				// Indexes 0 and 2 rely on the key order above: NAME and PRETTY_NAME, or DISTRIB_ID
				// and DISTRIB_DESCRIPTION.
				CapabilityValue distributionCapabilityName = new CapabilityValue("distribution", linuxInfo.get(0), linuxInfo.get(2));
				val.add(distributionCapabilityName);
			}
			osCapabilityValues = new CapabilityValues("linuxUbuntuIcon", val);
		} else if (currentOS != null && currentOS.toLowerCase().contains("mac os x")) {
			osCapabilityValues = new CapabilityValues("macOSXIcon", val);
		}
		return osCapabilityValues;
	}

	private static String setWindowsIcon(String currentOS) {
	    
		// The checks run in the order 10, 8, 7, so "Windows 8.1" gives windows8Icon, and a name
		// with none of these digits, such as "Windows Server", gives null.
		if (currentOS != null && currentOS.toLowerCase().contains("10".toLowerCase())) {
			return "windows10Icon";
		} else if (currentOS != null && currentOS.toLowerCase().contains("8".toLowerCase())) {
			return "windows8Icon";
		} else if (currentOS != null && currentOS.toLowerCase().contains("7".toLowerCase())) {
			return "windows7Icon";
		}
		return null;
	}
}
