/*
 * Exposes Windows performance counters, read through the PDH library via JNA, as a lazily built
 * observable tree: root, then one container per performance object, then instance containers, then
 * counter data items. The constructor optionally opens a network session to a remote host, records
 * OS version properties, enumerates objects, resolves localized object names and creates object
 * containers marked lazy. load(container) later fills instances or counters on demand, and
 * load(data) fetches a counter's explanation text. createCounters records each data id's counter
 * path in pathMaps, which getNewObservationSet uses to open a PDH query over the selected ids and
 * sample them. Every native failure status is turned into an RMException by throwRMException.
 */
package com.hcl.test.rm.wmiperfmon;

import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.nls.RMSourceNLSMessages;
import com.hcl.test.rm.model.RMModelBaseBuilder;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableBuilder;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableContainerBuilder;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMObservableDataBuilder;
import com.hcl.test.rm.model.RMObservableRootBuilder;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;
import com.sun.jna.LastErrorException;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Mpr;
import com.hcl.test.stubs.jna.Pdh;
import com.sun.jna.platform.win32.PdhMsg;
import com.sun.jna.platform.win32.Psapi;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.Winnetwk;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements IRMSource for sampling and IRMPartlyLoadable for on-demand loading. A counter can be
 * sampled only after load() has created its data item, because that is when its path enters
 * pathMaps.
 */
public class WMIPerfMonSource implements IRMSource, IRMPartlyLoadable {

	/** The log */
	private static Log log = LogFactory.getLog(WMIPerfMonSource.class);

	/**
	 * Fixed to false; its only role here is to derive withImageFileNames.
	 */
	private static final boolean debugStatus = false;

	/**
	 * True while debugStatus is false; fillInObjectContainer checks it before prefetching
	 * executable paths for local process and thread instances.
	 */
	private static final boolean withImageFileNames = !debugStatus;

	/** A few static variables */
	private static Pdh pdh;
	/**
	 * Bound in the static initializer and shared by every instance, so each source talks to the
	 * same native library bindings.
	 */
	private static Kernel32 kernel32;
	private static Psapi psapi;
	private static Advapi32 advapi32;

	/** Version (string) of the PDH library, applicable to the source */
	public static final String PROPERTY_LIBRARY_VERSION = "library-version";
	/** Windows edition (string), applicable to the source */
	public static final String PROPERTY_PRODUCT_NAME = "product-name";
	/** Either "Client" or "Server" (string), applicable to the source */
	public static final String PROPERTY_INSTALLATION_TYPE = "installation-type";
	/** Windows version (string), applicable to the source */
	public static final String PROPERTY_RELEASE_ID = "release-id";
	/** Name (string) of the running process, applicable to process & thread instances only */
	public static final String PROPERTY_PROCESS_NAME = "process-name";
	/** Path (string) of the process image file name, applicable to process & thread instances only */
	public static final String PROPERTY_IMAGE_FILE_NAME = "image-file-name";
	/** Process Id (integer), applicable to process & thread instances only */
	public static final String PROPERTY_PID = "pid";
	/** Thread Id (integer), applicable to thread instances only */
	public static final String PROPERTY_TID = "tid";

	/** Properties (string) filled on the model root */
	private static Map<String,String> providedProperties;
	/** The names of the objects that may be refreshed/reloaded depending on the language used by the parameter */
	private static Set<String> refreshableEnglishObjectNames;
	/**
	 * Counter names that must be looked up in the local language but never mark a container as
	 * refreshable; "ID Process" is the counter getAllPids reads to map each instance to its
	 * process id.
	 */
	private static Set<String> referencedEnglishObjectNames;

	static {
		// Static initializers cannot throw checked exceptions, so RMException is unchecked here.
		// Throwing it makes class initialization fail, so no instance can be created on a
		// non-Windows or Windows CE host.
		if (!Platform.isWindows() || Platform.isWindowsCE()) {
			// this source only works on Windows
			throw new RMException(SourceRootCause.UNSUPPORTED_PLATFORM,
					RMSourceNLSMessages.instance);
		}
		// The JNA bindings are resolved once when the class loads.
		pdh = Pdh.INSTANCE;
		kernel32 = Kernel32.INSTANCE;
		psapi = Psapi.INSTANCE;
		advapi32 = Advapi32.INSTANCE;
		
		// list of provided properties and related description
		providedProperties = new Hashtable<>();
		providedProperties.put(PROPERTY_LIBRARY_VERSION, "Version (string) of the PDH Library, applicable to the source");
		providedProperties.put(PROPERTY_PRODUCT_NAME, "Windows edition (string) read from HKLM\\Software\\Microsoft\\Windows NT\\CurrentVersion\\ProductName, applicable to the source");
		providedProperties.put(PROPERTY_INSTALLATION_TYPE, "Either \"Client\" or \"Server\" (string) read from HKLM\\Software\\Microsoft\\Windows NT\\CurrentVersion\\InstallationType, applicable to the source");
		providedProperties.put(PROPERTY_RELEASE_ID, "Windows version (string) read from HKLM\\Software\\Microsoft\\Windows NT\\CurrentVersion\\ReleaseId, applicable to the source");
		providedProperties.put(PROPERTY_PROCESS_NAME, "Name (string) of the running process, applicable to process and thread instances only");
		providedProperties.put(PROPERTY_IMAGE_FILE_NAME, "Path (string) of the process image file name, applicable to process and thread instances only and on local Windows host (not populated for remote sources)");
		providedProperties.put(PROPERTY_PID, "Process id (integer), applicable to process and thread instances only");
		providedProperties.put(PROPERTY_TID, "Thread id (integer), applicable to thread instances only");
		
		// These objects are refreshable; their names are translated according to the local language
		refreshableEnglishObjectNames = new HashSet<>();
		// Objects whose instance list changes at run time (processes, threads). These English
		// names also act as the probe in isForeignLanguageConfirmed: if either is missing from the
		// enumerated object list, the OS is assumed to use another language.
		refreshableEnglishObjectNames.add("Process");
		refreshableEnglishObjectNames.add("Thread");

		// These names are translated as well but are not refreshable
		referencedEnglishObjectNames = new HashSet<>();
		referencedEnglishObjectNames.add("ID Process");
	}
	
	/** Target parameters */
	private WMIPerfMonParameters parameters;

	/** Source info as outlined in the builder */
	private RMSourceInfo sourceInfo;

	/** 
	* Path maps: attached data id -> path
	*/
	private Map<String, String> pathMaps;

	/** Translation map: counterNameInEnglish id -> counterNameInNativeLanguage */
	@VisibleForTesting
	Map<String, String> translatedNames = new HashMap<>();
	/** Names (in current language according to registry parameter OS values) of refreshable objects (ie for which the children instances may be dynamic) */
	@VisibleForTesting
	Set<String> refreshableObjectNames = refreshableEnglishObjectNames;

	/**
	 * True only when the parameters ask for a remote target and name a non-empty host other than
	 * "localhost". It controls the UNC prefix from getTargetHostname, the network session and the
	 * remote registry path.
	 */
	private boolean isRemote;
	/**
	 * Set by connect once a session exists or is found, and cleared by disconnect.
	 */
	private boolean isConnected;
	private boolean hasUserDetails;
	/**
	 * Set at the start of enableDebugPrivilege, so the privilege is requested at most once per
	 * instance, even when the request fails.
	 */
	private boolean debugPrivilegeAttempted;
	
	/**
	 * Builds the whole model skeleton. Apart from the static initializer, failures after
	 * sourceInfo exists do not propagate: RMException and any other Throwable are stored as the
	 * configuration exception on sourceInfo. Callers must therefore inspect the returned source
	 * info rather than rely on an exception.
	 */
	public WMIPerfMonSource(WMIPerfMonParameters parameters) throws RMException {
		log.debug("### in ctor");

		this.parameters = parameters;
		String hostname = parameters.getHostname();
		// Example: remote flag set with hostname "localhost" gives isRemote false, so everything
		// below runs against the local machine.
		isRemote =  parameters.isRemoteTarget() && hostname != null && !hostname.isEmpty() && !hostname.equals("localhost");
		if (isRemote) {
			String username = parameters.getUsername();
			hasUserDetails = username != null && username.length() > 0;
		}
		// getTargetHostname is null exactly when local. The title then uses the COMPUTERNAME
		// environment variable; otherwise it uses the bare hostname, without the leading
		// backslashes.
		String computerName = getTargetHostname();
		if (computerName == null) {
			computerName = System.getenv("COMPUTERNAME");
		} else {
			computerName = parameters.getHostname();
		}

		RMObservableContainer observableRoot = new RMObservableRootBuilder()
				.withName("Windows Perfmon counters")
				.withNLSDescription("ROOT_DESCRIPTION")
				.build();
		sourceInfo = new RMSourceInfoBuilder()
				.withDataCollectorId("WMIPerfMon")
				.withSourceId(this.parameters.getSourceId())
				.withParametersVersion(this.parameters.getVersion())
				.withNLSProvider(WMIPerfMonNLSSource.instance)
				.withNLSTitle("SOURCE_TITLE", computerName)
				.withObservableRoot(observableRoot)
				.withProvidedProperties(providedProperties)
				.build();
		// A missing PDH version is only logged, so the source stays usable without that property.
		try {
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_LIBRARY_VERSION, getDllVersion());
		} catch (RMException e) {
			log.warn("Cannot retrieve PDH library version: " + e.getMessage());
		}
		RMSourceInfoBuilder.setProvidedProperties(sourceInfo, providedProperties);

		try {
			// The session must exist before the registry and PDH calls below, because those calls
			// address the remote machine.
			if (isRemote){
				connect();
			}
			readSystemVersionInfo(); // failure to read those registry values are ignored
			// Seeds identity translations before enumeration, so on an English system no Perflib
			// registry tables need to be read.
			initLocalizedNames();
			Collection<String> objects = enumObjects();
			
			// Example: a list holding "Process" but not "Thread" counts as foreign, and so does a
			// list holding neither name. Only a list holding both skips the registry lookup.
			if (isForeignLanguageConfirmed(objects)) {
				// load the translation map
				loadLocalizedNames();
			}
			// fill the model
			pathMaps = new HashMap<String, String>();
			// Each object container stores its name as the "objectName" arbitrary and has no
			// "counters" arbitrary. That combination is how load(container) later recognizes an
			// object, as opposed to an instance.
			for (String objectName : objects) {
				RMObservableContainer objectContainer = new RMObservableContainerBuilder(observableRoot)
						.addToParent()
						.withName(objectName)
						.withDescription(objectName)
						.withArbitrary("objectName", objectName)
						.build();
				// NB: we are interested in refresh only in the instance level below
				objectContainer.setRefreshable(refreshableObjectNames.contains(objectName));
				// Passing false makes no PDH call per object here; it only marks the container
				// lazy, so construction cost does not grow with the number of instances.
				fillInObjectContainer(objectContainer, false);
			}
		} catch (RMException exception) {
			RMSourceInfoBuilder.setConfigurationException(sourceInfo, exception);
		} catch (Throwable t) {
			// Wraps anything else, Errors included, as a PDH error so it can still be reported
			// through sourceInfo.
			RMException exception = new RMException(WMIPerfMonRootCause.PDH_OTHER_ERROR , WMIPerfMonNLSMessages.instance, t);
			RMSourceInfoBuilder.setConfigurationException(sourceInfo, exception);
		}
	}

	/**
	 * Returns true as soon as any English refreshable name is absent from the enumerated objects,
	 * and false only when every one is present.
	 */
	private boolean isForeignLanguageConfirmed(Collection<String> objects) {
		// let's check if we receive the default done-in-the-model English words
		for (String name : refreshableEnglishObjectNames) {
			if (!objects.contains(name))
				return true;
		}
		return false;
	}

	/**
	 * Reuses an existing session to "\\host" when isConnected finds one; otherwise it adds a
	 * connection to that remote name. The stored username and password are passed only when a
	 * username was given; otherwise null credentials are passed. A failure goes to
	 * throwRMException without a function name, so codes outside the mapped cases become
	 * OTHER_ERROR.
	 */
	private void connect() throws RMException{
		log.debug("### in connect");
		if (!isConnected()) { // use already opened session if any
			Winnetwk.NETRESOURCE lpNETRESOURCE = new Winnetwk.NETRESOURCE();
			// With a null local name, no drive letter is bound; only the remote session is
			// established.
			lpNETRESOURCE.dwType = 0; // RESOURCETYPE_ANY
			lpNETRESOURCE.lpLocalName = null;
			lpNETRESOURCE.lpRemoteName = getTargetHostname();
			lpNETRESOURCE.lpProvider = null;
			int status = hasUserDetails ? Mpr.INSTANCE.WNetAddConnection3(null, lpNETRESOURCE, parameters.getPassword(), parameters.getUsername(), 0) 
										: Mpr.INSTANCE.WNetAddConnection3(null, lpNETRESOURCE, null, null, 0);
			if (status != WinError.NO_ERROR)
				throwRMException(status);
			isConnected = true;
		} 
	}

	@Override
	protected void finalize() throws Throwable {
		log.debug("### in finalize");
		disconnect();
	}

	/**
	 * Cancels the "\\host\IPC$" connection with the force flag set. isConnected is cleared before
	 * the status check, so a failed cancel still leaves the flag false before the exception is
	 * raised.
	 */
	private void disconnect() {		  
		if (isRemote && isConnected){
			int status = Mpr.INSTANCE.WNetCancelConnection2("" + getTargetHostname() + "\\IPC$", 0, true);	
			isConnected = false;
			if (status != WinError.NO_ERROR)
				throwRMException(status);
		}
		log.debug("### disconnected");
	}

	/**
	 * Walks the current connected network resources one entry per call until ERROR_NO_MORE_ITEMS.
	 * A match is a remote name that starts with the target case-insensitively and either ends
	 * there or continues with a backslash. Example: target "\\srv" (5 chars) matches "\\SRV\IPC$",
	 * but not "\\srv2", whose char at index 5 is '2'.
	 */
	private boolean isConnected() throws RMException{  

		String hostname = getTargetHostname();

		WinNT.HANDLEByReference henum = new WinNT.HANDLEByReference();
		int status = Mpr.INSTANCE.WNetOpenEnum(1, 0, 0, null, henum); // RESOURCE_CONNECTED
		if (status != WinError.NO_ERROR)
			throwRMException(status);
		try{
			do{
				IntByReference count = new IntByReference(1);
				// A new 16 KiB buffer is allocated for every entry, and count 1 asks for a single
				// NETRESOURCE at a time, so the entry is always decoded from the start of memory.
				IntByReference lpBufferSize = new IntByReference(16*1024);
				Memory memory = new Memory(lpBufferSize.getValue());
				status = Mpr.INSTANCE.WNetEnumResource(henum.getValue(), count, memory, lpBufferSize);

				if (status == WinError.NO_ERROR){				
					Winnetwk.NETRESOURCE resource = new Winnetwk.NETRESOURCE(memory);

					if (count.getValue() == 1)
						if (resource.lpRemoteName != null){
							int result = resource.lpRemoteName.toLowerCase().indexOf(hostname.toLowerCase());
							if (result == 0)
								if ((resource.lpRemoteName.length() == hostname.length()) || (resource.lpRemoteName.charAt(hostname.length()) == '\\'))
									return true;
						}
				}else{
					if (status != WinError.ERROR_NO_MORE_ITEMS)
						throwRMException(status);
				}
			}
			while (status != WinError.ERROR_NO_MORE_ITEMS);
		}finally{
			// The enumeration handle is closed even when throwRMException leaves the loop early.
			if (henum != null)
				Mpr.INSTANCE.WNetCloseEnum(henum.getValue());
		}
		return false;
	}

	/**
	 * Opens the subkey with KEY_READ, reads a REG_MULTI_SZ value through Advapi32Util and closes
	 * the key in finally. A failure to close is raised only for local roots; the remote flag
	 * suppresses it.
	 */
	private String[] registryGetStringArray(WinReg.HKEY root, String key, String value, boolean remote) throws RMException{
		WinReg.HKEYByReference phkKey = new WinReg.HKEYByReference();
		int status = Advapi32.INSTANCE.RegOpenKeyEx(root, key, 0, WinNT.KEY_READ, phkKey);
		if (status != WinError.NO_ERROR)
			throwRMException(status);
		try{
			return Advapi32Util.registryGetStringArray(phkKey.getValue(), value);
		}finally{
			status = Advapi32.INSTANCE.RegCloseKey(phkKey.getValue());
			if (status != WinError.NO_ERROR && !remote)
				throwRMException(status);
		}
	}

	/**
	 * Get the version info of the system, adding it as source properties
	 */
	private void readSystemVersionInfo() {
		String currentVersionPath = "Software\\Microsoft\\Windows NT\\CurrentVersion";
		String productNameKey = "ProductName";
		String installationTypeKey = "InstallationType";
		String releaseIdKey = "ReleaseId";
		// Either the predefined local HKLM or a freshly connected remote handle. Each of the three
		// values is read independently, so one missing value does not prevent the others. Only the
		// product name has a fallback (os.name); the other two are left unset.
		WinReg.HKEY hkey = getRegistryLocalMachineKey();
		try{
			String productName = Advapi32Util.registryGetStringValue(hkey, currentVersionPath, productNameKey);
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_PRODUCT_NAME, productName);
		} catch (Win32Exception e) {
			log.warn("Cannot fill in property " + PROPERTY_PRODUCT_NAME + " from registry, using Java system property \"os.name\"");
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_PRODUCT_NAME, System.getProperty("os.name"));
		}	
		try{
			String installationType = Advapi32Util.registryGetStringValue(hkey, currentVersionPath, installationTypeKey);
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_INSTALLATION_TYPE, installationType);
		} catch (Win32Exception e) {
			log.warn("Cannot fill in property " + PROPERTY_INSTALLATION_TYPE + " from registry");
		}
		try{
			String releaseId = Advapi32Util.registryGetStringValue(hkey, currentVersionPath, releaseIdKey);
			RMModelBaseBuilder.setProperty(sourceInfo, PROPERTY_RELEASE_ID, releaseId);
		} catch (Win32Exception e) {
			log.warn("Cannot fill in property " + PROPERTY_RELEASE_ID + " from registry");
		}		
		// Closes the handle only if it is a remote one; the predefined local key is left alone.
		releaseRegistryLocalMachineKey(hkey);
	}

	/**
	 * Initialize some translated names with English name values,
	 * in case the current OS language happens to be English
	 */
	private void initLocalizedNames() {
		// Maps each English name to itself, so lookups in translatedNames succeed even when no
		// translation table is ever loaded.
		for (String name : refreshableEnglishObjectNames) {
			translatedNames.put(name, name);
		}
		for (String name : referencedEnglishObjectNames) {
			translatedNames.put(name, name);
		}
	}

	/**
	 * Both Perflib tables are REG_MULTI_SZ lists of alternating id and name, one in English and
	 * one in the current language. When they differ, ids are resolved only for names already in
	 * translatedNames. Example: if the English table pairs id "x" with "Process" and the local
	 * table pairs "x" with "Processus", translatedNames maps "Process" to "Processus" and
	 * refreshableObjectNames becomes {"Processus", ...}. Identical tables leave everything
	 * unchanged.
	 */
	private void loadLocalizedNames() {
		WinReg.HKEY hkey = getRegistryLocalMachineKey();
		String[] englishNames;
		String[] localNames;
		try {
			// The last argument is true for a remote handle, which makes registryGetStringArray
			// ignore failures when closing those remote subkeys.
			englishNames = registryGetStringArray(hkey, "Software\\Microsoft\\Windows NT\\CurrentVersion\\Perflib\\009", "Counter", hkey != WinReg.HKEY_LOCAL_MACHINE);
			localNames = registryGetStringArray(hkey, "Software\\Microsoft\\Windows NT\\CurrentVersion\\Perflib\\CurrentLanguage", "Counter", hkey != WinReg.HKEY_LOCAL_MACHINE);
		} finally {
			// The HKLM handle is released even if reading either table throws.
			releaseRegistryLocalMachineKey(hkey);
		}
		if (!Arrays.deepEquals(englishNames, localNames)) {
			// fill in translation map
			// - find the indexes of names to translate
			int i = 1;
			Map<String, String> indices = new HashMap<>();
			// Starting at 1 and stepping by 2 puts a name at i and its id at i-1, matching the
			// id/name layout of the table.
			for ( ; i < englishNames.length; i += 2) {
				if (translatedNames.containsKey(englishNames[i])) {
					indices.put(englishNames[i-1], englishNames[i]);
				}
			}
			// - filter those that matched to refreshables
			refreshableObjectNames = new HashSet<>();
			// - translate by id
			for (i = 0; i < localNames.length-1; i += 2)  {
				if (indices.containsKey(localNames[i])) {
					String englishName = indices.get(localNames[i]);
					// translate the name
					translatedNames.put(englishName, localNames[i+1]);
					if (refreshableEnglishObjectNames.contains(englishName)) {
						// register the new name of interest
						refreshableObjectNames.add(localNames[i+1]);
					}
				}
			}
		}
	}

	/**
	 * Local: returns the predefined HKEY_LOCAL_MACHINE, which is never closed. Remote: optionally
	 * impersonates the configured user, connects to the remote HKLM, then reverts. The returned
	 * remote handle must be passed to releaseRegistryLocalMachineKey by the caller.
	 */
	private WinReg.HKEY getRegistryLocalMachineKey() {
		if (!isRemote) {
			return WinReg.HKEY_LOCAL_MACHINE;
		}
		WinNT.HANDLEByReference phToken = null;
		if (hasUserDetails) {
			String lpszUsername = parameters.getUsername();
			int domainSeparator = lpszUsername.indexOf('\\');
			if (domainSeparator > 0) {
				String domain = lpszUsername.substring(0, domainSeparator);
				lpszUsername = lpszUsername.substring(domainSeparator+1) + '@' + domain;
			}
			phToken = new WinNT.HANDLEByReference();
			// NEW_CREDENTIALS logon keeps the local identity and uses the given credentials only
			// for outbound network access, which is what RegConnectRegistry needs.
			if (!Advapi32.INSTANCE.LogonUser(lpszUsername, null, parameters.getPassword(), WinBase.LOGON32_LOGON_NEW_CREDENTIALS, WinBase.LOGON32_PROVIDER_WINNT50, phToken)) {
				// error is reported by throwRMException
				int error = Kernel32.INSTANCE.GetLastError();
				throwRMException(error);
			}
			if (!Advapi32.INSTANCE.ImpersonateLoggedOnUser(phToken.getValue())) {
				// error is reported by throwRMException
				int error = Kernel32.INSTANCE.GetLastError();
				// The token is closed here because the finally block below, which normally closes
				// it, has not been entered yet.
				Kernel32.INSTANCE.CloseHandle(phToken.getValue());
				throwRMException(error);
			}
		}
		// Allocates and returns a registry handle for the 
		// HKEY_LOCAL_MACHINE predefined registry key on the specified remote computer. 
		// The caller is responsible for closing the key with the RegCloseKey function.
		WinReg.HKEYByReference phkey = new WinReg.HKEYByReference();
		int status;
		try {
			status = Advapi32.INSTANCE.RegConnectRegistry(getTargetHostname(), WinReg.HKEY_LOCAL_MACHINE, phkey);
		} finally {
			// Impersonation lasts only for the RegConnectRegistry call; RevertToSelf runs even if
			// that call throws.
			if (phToken != null) {
				Advapi32.INSTANCE.RevertToSelf();
				Kernel32.INSTANCE.CloseHandle(phToken.getValue());
			}
		}
		if (status != WinError.NO_ERROR) {
			throwRMException(status);
			// throwRMException always throws, so this return is never reached and only satisfies
			// Java's definite-return rule.
			return null;
		} else {
			return phkey.getValue();
		}
	}

	/**
	 * The predefined local key is skipped because it was never opened by this code; a failure to
	 * close a remote handle becomes OTHER_ERROR.
	 */
	private void releaseRegistryLocalMachineKey(WinReg.HKEY hkey) {
		if (hkey != WinReg.HKEY_LOCAL_MACHINE) {
			int status = Advapi32.INSTANCE.RegCloseKey(hkey);
			if (status != WinError.NO_ERROR) {
				throw new RMException(WMIPerfMonRootCause.OTHER_ERROR, WMIPerfMonNLSMessages.instance, new Win32Exception(status));
			}
		}
	}

	/**
	 * With load false, the container is only marked lazy. With load true, items[0] holds counter
	 * names and items[1] holds instance names. items[1] null means the object has no instances, so
	 * counters go directly on the object. An empty list keeps the container lazy with a "no
	 * instances" explanation, so a later load retries. Only Errors are caught here; RMExceptions
	 * from PDH reach the caller.
	 */
	private void fillInObjectContainer(RMObservableContainer objectContainer, boolean load) {
		try {
			if (load) {
				// must request the instances of the object
				Collection<String>[] items = enumObjectItems(objectContainer.getName());

				if (items[1] != null) { // object can have instances
					if (items[1].size() != 0) {
						// add all instances
						RMObservableBuilder.setNLSExplanation(objectContainer, null);

						// Process ids, and possibly image paths, are gathered only for the
						// localized Process and Thread objects; every other object keeps a null
						// pid.
						Map<String, Double> pids = null;
						Map<Integer, String> imageFileNames = null;
						if (objectContainer.getName().equals(translatedNames.get("Process")) || 
								objectContainer.getName().equals(translatedNames.get("Thread"))) {
							pids = getAllPids(objectContainer);
							if (withImageFileNames && !isRemote) {
								imageFileNames = getAllImageFileNames(pids);
							}
						}
						// Process and thread instances are ordered by process name
						// (case-insensitive), then by pid, then by tid. Containers without a
						// process name, such as "_Total", compare as smaller. Other objects keep
						// insertion order, which is already sorted by
						// extractCollectionWithDuplicates.
						Set<RMObservableContainer> sortedInstances = (pids == null ? new LinkedHashSet<>() : new TreeSet<>(new Comparator<RMObservableContainer>() {
							@Override
							public int compare(RMObservableContainer o1, RMObservableContainer o2) {
								String processName1 = (String)o1.getProperty(PROPERTY_PROCESS_NAME);
								String processName2 = (String)o2.getProperty(PROPERTY_PROCESS_NAME);
								Integer pid1 = (Integer)o1.getProperty(PROPERTY_PID);
								Integer pid2 = (Integer)o2.getProperty(PROPERTY_PID);
								Integer tid1 = (Integer)o1.getProperty(PROPERTY_TID);
								Integer tid2 = (Integer)o2.getProperty(PROPERTY_TID);
								if (processName1 == null) {
									return -1;
								}
								if (processName2 == null) {
									return 1;
								}
								int processCompare = processName1.compareToIgnoreCase(processName2);
								if (processCompare == 0) {
									// equal process name => order by pid
									int pidCompare = pid1.intValue() - pid2.intValue();
									if (pidCompare == 0) {
										// equal pids => order by tid
										if (tid1 == null) {
											return -1;
										} else if (tid2 == null) {
											return 1;
										} else {
											return tid1.intValue() - tid2.intValue();
										}
									}
									return pidCompare;
								}
								return processCompare;
							}
						}));
						for (Iterator<?> iterator = items[1].iterator(); iterator.hasNext();) {
							String instanceName = (String) iterator.next();
							Integer pid = null;
							if (pids != null) {
								// The instance name is the key getAllPids extracted from the
								// counter path; a name absent from that map leaves pid null.
								Double pidDouble = pids.get(instanceName);
								if (pidDouble != null) {
									pid = pidDouble.intValue();
								}
							}
							RMObservableContainer instanceContainer = new RMObservableContainerBuilder(objectContainer)
									.withName(instanceName)
									.withDescription(instanceName)
									.build();
							// A false return drops the instance. Kept instances carry "objectName"
							// plus the object's counter list, which lets load(container) treat
							// them as instances and build their counters without another
							// enumeration.
							if (improveInstanceDescription(instanceContainer, objectContainer.getName(), pid, imageFileNames)) {
								RMModelBaseBuilder.setArbitrary(instanceContainer, "objectName", objectContainer.getName());
								RMModelBaseBuilder.setArbitrary(instanceContainer, "counters", items[0]);
								instanceContainer.setLazy(true);
								sortedInstances.add(instanceContainer);
							}
						}
						// then add the sorted instances
						RMObservableContainerBuilder.addAllObservables(objectContainer, sortedInstances, true);
						// Not lazy means the instance level is now populated; each instance stays
						// lazy until its own load.
						objectContainer.setLazy(false);
					} else {
						RMObservableBuilder.setNLSExplanation(objectContainer, "EXPLANATION_NO_INSTANCES");
						objectContainer.setLazy(true);
					}
				} else { // object has no instances
					// Single-instance object: counters are created with a null instance name, so
					// their paths have no parenthesized instance part.
					createCounters(objectContainer, objectContainer.getName(), null, items[0]);
					objectContainer.setLazy(false);
				}
			} else {  // the instances of the object must be loaded later
				objectContainer.setLazy(true);
			}
		} catch (Error e) {
			log.error("Error thrown", e);
		}
	}

	/**
	 * Reads "ID Process" for every instance of the object into an insertion-ordered map from
	 * instance name to pid (as a double). If nothing comes back, the localized tables are loaded
	 * and the read is repeated with the possibly new counter name. The map stays empty if the name
	 * still does not resolve.
	 */
	private Map<String, Double> getAllPids(RMObservableContainer objectContainer) {
		Map<String, Double> pids = new LinkedHashMap<>();
		getOneCounterAllInstancesFormattedValues(objectContainer.getName(), translatedNames.get("ID Process"), pids);
		if (pids.isEmpty()) {
			// maybe the machine is localized
			loadLocalizedNames();
			// will be empty if name has not been translated
			getOneCounterAllInstancesFormattedValues(objectContainer.getName(), translatedNames.get("ID Process"), pids);
		}
		return pids;
	}

	/**
	 * Looks up each distinct non-zero pid once. A failed lookup is stored as "" because Hashtable
	 * rejects null values; that also marks the pid as already tried, so it is not looked up again.
	 */
	private Map<Integer, String> getAllImageFileNames(Map<String, Double> pids) {
		// fetch the image file names
		Map<Integer, String> imageFileNames = new Hashtable<>();
		for (Double pid : pids.values()) {
			int processId = pid.intValue();
			if (processId != 0 && !imageFileNames.containsKey(processId)) {
				String imageFileName = getProcessImageFileName(processId);
				imageFileNames.put(processId, imageFileName != null ? imageFileName : "");
			}
		}
		return imageFileNames;
	}

	/**
	 * Reuses the counter list saved on the instance when it was created, so loading an instance
	 * makes no enumeration call.
	 */
	@SuppressWarnings("unchecked")
	private void fillInInstanceContainer(RMObservableContainer instanceContainer, String objectName) {
		// NB: the pid & process name are already present
		createCounters(instanceContainer, objectName, instanceContainer.getName(), (Collection<String>)instanceContainer.getArbitrary("counters"));
		instanceContainer.setLazy(false);
	}

	/**
	 * Returns false only for a Process or Thread instance with no known pid. Aggregate names such
	 * as "_Total" get a readable description. Process and thread instances get pid, image path,
	 * process name and, for threads, tid properties. Example: thread instance "app/3#2" with pid
	 * 812 is described as "app (812/3)" with tid 3 and process name "app".
	 */
	private boolean improveInstanceDescription(RMObservableContainer instanceContainer, String objectName, Integer pid, Map<Integer, String> imageFileNames) {
		String instanceName = instanceContainer.getName();
		if (instanceName.equals("_Total")) {
			RMObservableBuilder.setDescription(instanceContainer, "Total");
			return true;
		}
		if (instanceName.equals("__Total__")) {
			RMObservableBuilder.setDescription(instanceContainer, "Total");
			return true;
		}
		if (instanceName.equals("_Total/_Total")) {
			RMObservableBuilder.setDescription(instanceContainer, "Total/Total");
			return true;
		}
		if (instanceName.endsWith("/_Total")) {
			// Removes the 7 characters of "/_Total", e.g. "x/_Total" is described as "x/Total".
			RMObservableBuilder.setDescription(instanceContainer, instanceName.substring(0, instanceName.length()-7) + "/Total");
			return true;
		}
		if (instanceName.endsWith(",_Total")) {
			RMObservableBuilder.setDescription(instanceContainer, instanceName.substring(0, instanceName.length()-7) + ",Total");
			return true;
		}
		if (instanceName.equals("_Global_")) {
			RMObservableBuilder.setDescription(instanceContainer, "Global");
			return true;
		}
		if (objectName.equals(translatedNames.get("Process")) || objectName.equals(translatedNames.get("Thread"))) {
			if (pid != null) {
				String processName = instanceName;
				RMModelBaseBuilder.setProperty(instanceContainer, PROPERTY_PID, pid);
				if (imageFileNames != null) {
					String imageFileName = imageFileNames.get(pid);
					// A pid absent from the prefetched map is looked up now and cached, using ""
					// for a failure so the map never receives null.
					if (imageFileName == null && !isRemote) {
						imageFileName = getProcessImageFileName(pid);
						imageFileNames.put(pid, imageFileName != null ? imageFileName : "");
					}
					if (imageFileName != null && !imageFileName.isEmpty()) {
						RMModelBaseBuilder.setProperty(instanceContainer, PROPERTY_IMAGE_FILE_NAME, imageFileName);
					}
				}
				// remove if there is, the suffix "#" followed by a number (the instances are always differenciated with a suffix of type "#"n)
				int instanceMarker = processName.indexOf('#');
				// A marker at index 0 is ignored, so a name starting with '#' is not cut to an
				// empty string.
				if (instanceMarker > 0) {
					processName = processName.substring(0, instanceMarker);
				}
				String threadSuffix = "";
				if (objectName.equals(translatedNames.get("Thread"))) {
					// thread
					int threadMarker = processName.indexOf('/');
					if (threadMarker > 0) {
						threadSuffix = processName.substring(threadMarker);
						// The text after '/' must be a decimal integer; otherwise parseInt throws
						// NumberFormatException.
						RMModelBaseBuilder.setProperty(instanceContainer, PROPERTY_TID, Integer.parseInt(threadSuffix.substring(1)));
						processName = processName.substring(0, threadMarker);
					}
				}
				RMModelBaseBuilder.setProperty(instanceContainer, PROPERTY_PROCESS_NAME, processName);
				RMObservableBuilder.setDescription(instanceContainer, processName + " (" + Integer.toString(pid) + threadSuffix + ")");
				return true;
			} else {
				// no pid known for this instance: skip it
				return false;
			}
		}
		// Instances of other objects keep their raw name as the description.
		return true;
	}

	/**
	 * Clears the parent first, so reloading replaces counters instead of appending duplicates.
	 * Each counter's full PDH path, e.g. "\Process(x)\% Processor Time" locally, is stored in
	 * pathMaps under the data id for sampling, and on the data item as "path". Names starting with
	 * "%" get percent handling.
	 */
	private void createCounters(RMObservableContainer parent, String objectName, String instanceName, Collection<String> counters) {
		RMObservableContainerBuilder.clearChildren(parent);
		for (String counterName : counters) {
			// Do not fetch explanations at this time, will be lazy loaded (big time&space perf issue)
			RMObservableData data = new RMObservableDataBuilder(parent)
					.addToParent()
					.withName(counterName)
					.withDescription(counterName)
					.withLazyExplanation()
					.withSpecialHandling(counterName.startsWith("%") ? RMObservableData.SpecialHandling.PERCENT : null)
					.withArbitrary("objectName", parent.getArbitrary("objectName"))
					.withArbitrary("instanceName", instanceName)
					.build();
			// A path failure throws out of the loop, leaving only the counters built so far under
			// the parent.
			String path = makeCounterPath(objectName, instanceName, counterName);
			pathMaps.put(data.getId(), path);
			RMModelBaseBuilder.setArbitrary(data, "path", path);
		}
	}

	/**
	 * Returns the instance built by the constructor, which holds any configuration exception
	 * recorded there.
	 */
	@Override
	public RMSourceInfo getSourceInfo() {
		log.debug("### in getSourceInfo");
		return sourceInfo;
	}

	/**
	 * Each call opens, samples and closes its own PDH query; no query survives between calls.
	 */
	@Override
	public RMObservationSet getNewObservationSet() throws RMException {
		return getObservationSet();
	}

	/**
	 * A container with both "objectName" and "counters" is an instance, so its counters are
	 * filled. One with only "objectName" is an object, so its instances are loaded. Anything else,
	 * such as the root, is only logged.
	 */
	@Override
	public void load(RMObservableContainer container, Locale locale) {
		log.debug("### in load(container)");
		// NB: the locale is managed via the translatedNames map, thus ignoring the original locale
		String objectName = (String)container.getArbitrary("objectName");
		boolean isInstance = container.getArbitrary("counters") != null;
		if (objectName != null) {
			if (isInstance) {
				// fill in the counters of an instance
				fillInInstanceContainer(container, objectName);
			} else {
				// fill in the instances of an object
				fillInObjectContainer(container, true);
			}
		} else {
			log.error("No objectName neither instanceName in load(RMObservableContainer) with id " + container.getId());
		}
	}

	/**
	 * Opens a short-lived query just to read the counter's explain text. On failure, the localized
	 * error message becomes the explanation so the user sees why it is missing.
	 */
	@Override
	public void load(RMObservableData data, Locale locale) {
		log.debug("### in load(data)");
		try {
			// NB: the locale is managed via the translatedNames map, thus ignoring the original locale
			// we request the explanation for an observable
			String objectName = (String)data.getArbitrary("objectName");
			String instanceName = (String)data.getArbitrary("instanceName");
			Pdh.PDH_COUNTER_INFO info = getCounterInfo(objectName, instanceName, data.getName());
			RMObservableBuilder.setExplanation(data, info.szExplainText);
		} catch (RMException e) {
			RMObservableBuilder.setExplanation(data, e.getLocalizedMessage(locale));
		}
	}

	private RMObservationSet getObservationSet() throws RMException {
		// Taken before both collections, so the set is stamped with the start of sampling rather
		// than its end.
		long timestamp = System.currentTimeMillis(); // choose the timestamp
		RMObservationSet set = getAllSelectedObservations(timestamp);
		return set;
	}

	private String getTargetHostname() {
		// "\\\\" in Java source is two backslashes, so host "srv" becomes "\\srv". Null tells PDH
		// to use the local machine.
		return isRemote ? "\\\\" + parameters.getHostname() : null;
	}

	/**
	 * Parses a NUL-separated, double-NUL-terminated list. An empty array, or exactly two NULs,
	 * gives null. Comparing with '_' replaced by a space changes the order: "a_b" now sorts before
	 * "aB", while raw chars would put it after. Names that differ only by '_' versus a space are
	 * equal in this comparison, so only the first one is kept. Chars after the last NUL are
	 * dropped.
	 */
	private Collection<String> extractCollection(char[] mszList) {
		if (mszList.length != 0)
			if ((mszList.length != 2) || (mszList[0] != '\0') || (mszList[1] != '\0')) {
				// build the collection
				Collection<String> ret = new TreeSet<>(new Comparator<String>() {
					/** We prefer sort them on words than on ASCII */
					@Override
					public int compare(String o1, String o2) {
						o1 = o1.replace('_', ' ');
						o2 = o2.replace('_', ' ');
						return o1.compareTo(o2);
					}
				});
				StringBuilder current = new StringBuilder();
				for (int i = 0; i < mszList.length; i++) {
					char c = mszList[i];
					if (c == '\0') {
						if (current.length() > 0) {
							ret.add(current.toString());
							current = new StringBuilder();
						}
					} else {
						current.append(c);
					}
				}
				return ret;
			}
		return null;
	}

	/**
	 * Matching the PdhEnumObjectItems specification
	 * "Returns names of only active instances of objects. If an object can have multiple instances, 
	 * the returned list contains multiple occurrences of the object instance name. ..."
	 * These multiple occurrences are converted to complete names such as 
	 * iexplore, iexplore#1, iexplore#2, ...
	 */
	private Collection<String> extractCollectionWithDuplicates(char[] mszList) {
		if (mszList.length == 0)
			return null;
		if (mszList.length == 2)
			return new ArrayList<>(); // (no instance, we cannot know the type for certain...)
		// explode the list
		Map<String,Integer> map = new TreeMap<>(new Comparator<String>() {
			/** We prefer sort them on words than on ASCII */
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < mszList.length; i++) {
			char c = mszList[i];
			if (c == '\0') {
				if (current.length() > 0) {
					// add item
					String name = current.toString();
					// The map compares case-insensitively, so "App" and "app" share one count and
					// the first spelling seen is kept.
					Integer count = map.get(name);
					if (count == null) {
						count = 1;
					} else {
						count++;
					}
					map.put(name, count);
					current = new StringBuilder();
				}
			} else {
				current.append(c);
			}
		}
		List<String> ret = new ArrayList<>();
		for (String name : map.keySet()) {
			int count = map.get(name);
			ret.add(name);
			for (int i = 1; i < count; i++) {
				ret.add(name + '#' + i);
			}
		}
		return ret;
	}

	/**
	 * The first call passes no buffer to learn the required length (0 or PDH_MORE_DATA are
	 * accepted), with the refresh flag set so PDH rebuilds its object list. The second call fills
	 * a buffer of exactly that length.
	 */
	private Collection<String> enumObjects() throws RMException {
		WinDef.DWORDByReference pcchBufferLength = new WinDef.DWORDByReference();
		// 400 = PERF_DETAIL_WIZARD
		int status = pdh.PdhEnumObjects(null, getTargetHostname(), null, pcchBufferLength, new WinDef.DWORD(400L), true);
		if (status != 0 && status != PdhMsg.PDH_MORE_DATA)
			throwRMException(status, "PdhEnumObjects");
		char[] mszObjectList = new char[pcchBufferLength.getValue().intValue()];
		status = pdh.PdhEnumObjects(null, getTargetHostname(), mszObjectList, pcchBufferLength, new WinDef.DWORD(400L), false);
		if (status != 0)
			throwRMException(status, "PdhEnumObjects");
		return extractCollection(mszObjectList);
	}

	/** see NB on extractCollectionWithDuplicates */
	@SuppressWarnings("unchecked")
	private Collection<String>[] enumObjectItems(String szObjectName) throws RMException {
		WinDef.DWORDByReference pcchCounterListLength = new WinDef.DWORDByReference();
		WinDef.DWORDByReference pcchInstanceListLength = new WinDef.DWORDByReference();
		// 400 = PERF_DETAIL_WIZARD
		int status = pdh.PdhEnumObjectItems(null, getTargetHostname(), szObjectName, null, pcchCounterListLength, null, pcchInstanceListLength, new WinDef.DWORD(400L), new WinDef.DWORD(0));
		if (status != 0 && status != PdhMsg.PDH_MORE_DATA)
			throwRMException(status, "PdhEnumObjectItems(\"" + szObjectName + "\")");
		char mszCounterList[] = new char[pcchCounterListLength.getValue().intValue()]; // unicode conversion done through native library
		char mszInstanceList[] = new char[pcchInstanceListLength.getValue().intValue()]; // unicode conversion done through native library
		status = pdh.PdhEnumObjectItems(null, getTargetHostname(), szObjectName, mszCounterList, pcchCounterListLength, mszInstanceList, pcchInstanceListLength, new WinDef.DWORD(400L), new WinDef.DWORD(0));
		if (status != 0) {
			throwRMException(status, "PdhEnumObjectItems");
		}
		// convert native encoded values to unicode java strings
		return new Collection[] { extractCollection(mszCounterList), extractCollectionWithDuplicates(mszInstanceList) };
	}

	/**
	 * Formats the raw version word in hex, e.g. 1283 becomes "0x503".
	 */
	private String getDllVersion() throws RMException {
		WinDef.DWORDByReference lpdwVersion = new WinDef.DWORDByReference();
		int status;
		if ((status = pdh.PdhGetDllVersion(lpdwVersion)) != 0)
			throwRMException(status, "PdhGetDllVersion");
		return "0x" + Integer.toHexString(lpdwVersion.getValue().intValue());
	}

	/**
	 * Turns a "*" instance path into one concrete path per current instance. The first call must
	 * answer PDH_MORE_DATA; even 0 is treated as an error. One extra char is allocated beyond the
	 * reported length.
	 */
	private Collection<String> expandInstancePath(String szWildCardPath) throws RMException {
		WinDef.DWORDByReference pcchPathListLength = new WinDef.DWORDByReference();
		int status;
		if ((status = pdh.PdhExpandWildCardPath(null, szWildCardPath, null, pcchPathListLength, new WinDef.DWORD(0))) != PdhMsg.PDH_MORE_DATA)
			throwRMException(status, "PdhExpandWildCardPath");
		char[] mszExpandedPathList = new char[pcchPathListLength.getValue().intValue()+1];
		if ((status = pdh.PdhExpandWildCardPath(null, szWildCardPath, mszExpandedPathList, pcchPathListLength, new WinDef.DWORD(0))) != 0)
			throwRMException(status, "PdhExpandWildCardPath");
		return extractCollection(mszExpandedPathList);
	}

	/**
	 * Every query returned here is closed by the caller in a finally block via closeQuery.
	 */
	private WinNT.HANDLE openQuery() throws RMException {
		WinNT.HANDLEByReference phQuery = new WinNT.HANDLEByReference();
		int status;
		if ((status = pdh.PdhOpenQuery(null, null, phQuery)) != 0)
			throwRMException(status, "PdhOpenQuery");
		return phQuery.getValue();
	}

	private void closeQuery(WinNT.HANDLE hQuery) throws RMException {
		int status;
		if ((status = pdh.PdhCloseQuery(hQuery)) != 0)
			throwRMException(status, "PdhCloseQuery");
	}

	/**
	 * Null instance gives a path without parentheses, and "*" gives a wildcard path. The size is
	 * reported by a first call; the buffer gets one extra char, and the size is rewritten before
	 * the second call. Native.toString stops at the first NUL.
	 */
	private String makeCounterPath(String szObjectName, String szInstanceName, String szCounterName) throws RMException {
		// build the full path of the counter
		Pdh.PDH_COUNTER_PATH_ELEMENTS elems = new Pdh.PDH_COUNTER_PATH_ELEMENTS();
		elems.szMachineName = getTargetHostname();
		elems.szObjectName = szObjectName;
		elems.szInstanceName = szInstanceName;
		elems.szCounterName = szCounterName;
		WinDef.DWORDByReference pcchBufferSize = new WinDef.DWORDByReference();
		int status = pdh.PdhMakeCounterPath(elems, null, pcchBufferSize, 0);
		if (status != PdhMsg.PDH_MORE_DATA)
			throwRMException(status, "PdhMakeCounterPath");

		// Can exceeds MAX_PATH if the instance is very long (ex: wmi process)
		WinDef.DWORD bufSize = pcchBufferSize.getValue();
		int numChars = bufSize.intValue();
		char[] szFullPathBuffer = new char[numChars + 1];
		// Need to set this for the next call otherwise you see:
		// pcchBufferSize.getValue().intValue() == 0
		// which leads to failure
		pcchBufferSize.setValue(new WinDef.DWORD(szFullPathBuffer.length));
		if ((status = pdh.PdhMakeCounterPath(elems, szFullPathBuffer, pcchBufferSize, 0)) != 0)
			throwRMException(status, "PdhMakeCounterPath");
		String szFullCounterPath = Native.toString(szFullPathBuffer);
		return szFullCounterPath;
	}

	/**
	 * Builds the path from its parts, then adds it to the query.
	 */
	private WinNT.HANDLE addCounter(WinNT.HANDLE hQuery, String szObjectName, String szInstanceName, String szCounterName) throws RMException {
		String szFullCounterPath = makeCounterPath(szObjectName, szInstanceName, szCounterName);
		return addCounter(hQuery, szFullCounterPath);
	}

	/**
	 * The returned handle belongs to hQuery; callers remove it before closing the query.
	 */
	private WinNT.HANDLE addCounter(WinNT.HANDLE hQuery, String szFullCounterPath) {
		WinNT.HANDLEByReference phCounter = new WinNT.HANDLEByReference();
		int status;
		if ((status = pdh.PdhAddCounter(hQuery, szFullCounterPath, null, phCounter)) != 0)
			throwRMException(status, "PdhAddCounter");
		return phCounter.getValue();
	}

	private void removeCounter(WinNT.HANDLE hCounter) throws RMException {
		int status;
		if ((status = pdh.PdhRemoveCounter(hCounter)) != 0)
			throwRMException(status, "PdhRemoveCounter");
	}

	/**
	 * Two calls: the first learns the byte size and the second fills a structure of that size.
	 * true asks PDH to include the explain text.
	 */
	private Pdh.PDH_COUNTER_INFO getCounterInfo(WinNT.HANDLE hCounter) throws RMException {
		WinDef.DWORDByReference pdwBufferSize = new WinDef.DWORDByReference();
		int status;
		if ((status = pdh.PdhGetCounterInfo(hCounter, true, pdwBufferSize, null)) != PdhMsg.PDH_MORE_DATA)
			throwRMException(status, "PdhGetCounterInfo");
		Pdh.PDH_COUNTER_INFO info = new Pdh.PDH_COUNTER_INFO(pdwBufferSize.getValue().intValue());
		if ((status = pdh.PdhGetCounterInfo(hCounter, true, pdwBufferSize, info)) != 0)
			throwRMException(status, "PdhGetCounterInfo");
		return info;
	}

	/**
	 * Get the PDH_COUNTER_INFO associated to the counter
	 *
	 * @param szObjectName the object to be measured
	 * @param szInstanceName the instance to be measured if any, null otherwise
	 * @param szCounterName the name of the counter
	 *
	 * @return the counter info
	 * @throws RMException if any exception occurs
	 */
	private Pdh.PDH_COUNTER_INFO getCounterInfo(String szObjectName, String szInstanceName, String szCounterName) throws RMException {
		// Both handles start null, so the finally block releases only what was actually created.
		WinNT.HANDLE hQuery = null, hCounter = null;
		try {
			hQuery = openQuery();
			hCounter = addCounter(hQuery, szObjectName, szInstanceName, szCounterName);
			Pdh.PDH_COUNTER_INFO info = getCounterInfo(hCounter);
			return info;
		} finally {
			// cleanup
			if (hCounter != null)
				removeCounter(hCounter);
			if (hQuery != null)
				closeQuery(hQuery);
		}
	}

	/**
	 * Adds one counter per instance path expanded from "Object(*)\Counter" and collects twice. It
	 * then stores each formatted value under the text between the first "(" and the next ")".
	 * Example: "\Process(app#1)\ID Process" gives "app#1". A path without parentheses is stored
	 * whole. Values that fail to format are logged and left out of the map.
	 */
	private void getOneCounterAllInstancesFormattedValues(String szObjectName, String szCounterName, Map<String, Double> values) throws RMException {
		WinNT.HANDLE hQuery = null;
		Map<String,WinNT.HANDLE> hCounters = null;
		try {
			hQuery = openQuery();
			hCounters = new LinkedHashMap<>();
			// build the full path of the counters
			String szWildCardPath = makeCounterPath(szObjectName, "*", szCounterName);
			// enumerate the counter paths
			Collection<String> counterPathes = expandInstancePath(szWildCardPath);
			for (String path : counterPathes) {
				WinNT.HANDLE hCounter = addCounter(hQuery, path);
				hCounters.put(path, hCounter);
			}

			// fetch values:
			// 1st query doesn't work for calculated values, therefore collect two query results at start
			// note that there is an impact on the related 1st refresh duration: so far we have 
			// double callback where spent times are considered as related to the previous shot
			int status;
			if ((status = pdh.PdhCollectQueryData(hQuery)) != 0)
				throwRMException(status, "PdhCollectQueryData");
			if ((status = pdh.PdhCollectQueryData(hQuery)) != 0)
				throwRMException(status, "PdhCollectQueryData");
			// retrieve counter values
			for (String path : hCounters.keySet()) {
				WinNT.HANDLE hCounter = hCounters.get(path);
				Pdh.PPDH_FMT_COUNTERVALUE pValue = new Pdh.PPDH_FMT_COUNTERVALUE();
				// 33280 = PDH_FMT_DOUBLE | PDH_FMT_NOCAP100
				if ((status = pdh.PdhGetFormattedCounterValue(hCounter, new WinDef.DWORD(33280L), null, pValue)) != 0) {
					try {
						throwRMException(status, "PdhCollectQueryData");
					} catch (RMException e) {
						log.warn(e.getLocalizedMessage(Locale.getDefault()) + " (path=" + path +")");
					}
					continue;
				}
				// Non-greedy match: for "Object(a(b))\C" the key is "a(b", not "a(b)".
				Matcher matcher = Pattern.compile("\\((.*?)\\)").matcher(path);
				String instanceName = matcher.find() ? matcher.group(1) : path;
				values.put(instanceName, pValue.value.doubleValue);
			}
		} finally {
			// cleanup
			if (hCounters != null) {
				for (WinNT.HANDLE hCounter : hCounters.values())
					removeCounter(hCounter);
			}
			if (hQuery != null)
				closeQuery(hQuery);
		}
	}

	/**
	 * Adds a counter for each selected id that has a path in pathMaps, collects twice and puts
	 * each value into a set stamped with timestamp. Ids not loaded yet are logged and skipped.
	 * Values that fail to format are logged and left out of the set, so it can hold fewer entries
	 * than were selected.
	 */
	private RMObservationSet getAllSelectedObservations(long timestamp) throws RMException {
		WinNT.HANDLE hQuery = null;
		Map<String,WinNT.HANDLE> hCounters = null;
		try {
			hQuery = openQuery();
			hCounters = new HashMap<>();
			for (String selectedId : this.sourceInfo.getSelectedObservableDatas()) {
				String path = pathMaps.get(selectedId);
				if (path != null) {
					WinNT.HANDLE hCounter = addCounter(hQuery, path);
					hCounters.put(selectedId, hCounter);
				} else {
					log.warn("Path not found for selected counter id " + selectedId);
				}
			}

			// fetch values:
			// 1st query doesn't work for calculated values, therefore collect two query results at start
			// note that there is an impact on the related 1st refresh duration: so far we have 
			// double callback where spent times are considered as related to the previous shot
			int status;
			if ((status = pdh.PdhCollectQueryData(hQuery)) != 0)
				throwRMException(status, "PdhCollectQueryData");
			if ((status = pdh.PdhCollectQueryData(hQuery)) != 0)
				throwRMException(status, "PdhCollectQueryData");
			// retrieve counter values
			RMObservationSet set = RMModelTools.createObservationSet(this.sourceInfo, timestamp);
			for (String selectedId : hCounters.keySet()) {
				WinNT.HANDLE hCounter = hCounters.get(selectedId);
				Pdh.PPDH_FMT_COUNTERVALUE pValue = new Pdh.PPDH_FMT_COUNTERVALUE();
				// 33280 = PDH_FMT_DOUBLE | PDH_FMT_NOCAP100
				if ((status = pdh.PdhGetFormattedCounterValue(hCounter, new WinDef.DWORD(33280L), null, pValue)) != 0) {
					try {
						throwRMException(status, "PdhCollectQueryData");
					} catch (RMException e) {
						log.error(e.getLocalizedMessage(Locale.getDefault()));
					}
					continue;
				}
				// The value is keyed by the observable data id, the same id under which pathMaps
				// stored its path.
				set.getDatas().put(selectedId, pValue.value.doubleValue);
			}
			return set;
		} finally {
			// cleanup
			if (hCounters != null) {
				for (WinNT.HANDLE hCounter : hCounters.values())
					removeCounter(hCounter);
			}
			if (hQuery != null)
				closeQuery(hQuery);
		}
	}

	private void throwRMException(int status) {
		// No function name: any status outside the mapped cases becomes OTHER_ERROR with a
		// Win32Exception.
		throwRMException(status, null);
	}

	/**
	 * Always throws. Network-path, access-denied and logon-failure codes map to their own root
	 * causes. Other codes become a PDH error that includes PDH's message text when a function name
	 * is given, and OTHER_ERROR when it is not.
	 */
	private void throwRMException(int status, String pdhCalledFunction) {
		switch (status) {
		case -2147481648:
		case 53: // ERROR_BAD_NETPATH
		case 67: // ERROR_BAD_NET_NAME
			throw new RMException(WMIPerfMonRootCause.NETWORK_PATH_NOT_FOUND, WMIPerfMonNLSMessages.instance, new Win32Exception(status));
		case -1073738789:
		case 5: // ERROR_ACCESS_DENIED
		case 65: // ERROR_NETWORK_ACCESS_DENIED
			throw new RMException(WMIPerfMonRootCause.ACCESS_DENIED, WMIPerfMonNLSMessages.instance, new Win32Exception(status));
		case 1326: // error_logon_failure
			throw new RMException(WMIPerfMonRootCause.WRONG_CREDENTIALS, WMIPerfMonNLSMessages.instance, new Win32Exception(status));
		default:
			if (pdhCalledFunction != null) {
				String pdhMessage = null;
				// If the message lookup fails, a fixed text is used, so the original failure is
				// still reported with its function name.
				try {
					pdhMessage = formatPdhMessage(status);
				} catch (Throwable e) {
					pdhMessage = "Failed to load Pdh Message";
				}
				throw new RMException(WMIPerfMonRootCause.PDH_OTHER_ERROR, WMIPerfMonNLSMessages.instance, new Error(pdhCalledFunction + "(): " + pdhMessage));
			} else {
				throw new RMException(WMIPerfMonRootCause.OTHER_ERROR, WMIPerfMonNLSMessages.instance, new Win32Exception(status));
			}
		}
	}

	/**
	 * Looks up the message text for code in PDH.DLL's message table. The system allocates the
	 * buffer; it is freed in finally via Kernel32Util.freeLocalMemory, and trim removes the
	 * trailing line break. A zero length becomes LastErrorException, which throwRMException
	 * catches.
	 */
	private String formatPdhMessage(int code) {
		PointerByReference buffer = new PointerByReference();
		// 11008 = FORMAT_MESSAGE_ALLOCATE_BUFFER | FORMAT_MESSAGE_IGNORE_INSERTS | FORMAT_MESSAGE_FROM_HMODULE | FORMAT_MESSAGE_ARGUMENT_ARRAY
		int nLen = Kernel32.INSTANCE.FormatMessage(
				11008, 
				Kernel32.INSTANCE.GetModuleHandle("PDH.DLL").getPointer(),
				code,
				0,
				buffer,
				0,
				null);
		if(nLen == 0) {
			throw new LastErrorException(Native.getLastError());
		}
		Pointer ptr = buffer.getValue();
		try {
			String s = ptr.getWideString(0);
			return s.trim();
		} finally {
			Kernel32Util.freeLocalMemory(ptr);
		}
	}

	/**
	 * Enables SeDebugPrivilege on this process's token so that OpenProcess may succeed for
	 * processes of other users. Failures are logged and give false. Once OpenProcessToken has
	 * succeeded, the token handle is closed on every path.
	 */
	private boolean enableDebugPrivilege() {
		debugPrivilegeAttempted = true;
		WinNT.HANDLE hProcess = kernel32.GetCurrentProcess();
		// enable the SE_DEBUG_NAME privilege
		WinNT.HANDLEByReference hToken = new WinNT.HANDLEByReference();
		boolean success = advapi32.OpenProcessToken(hProcess, WinNT.TOKEN_ADJUST_PRIVILEGES | WinNT.TOKEN_QUERY, hToken);
		if (!success) {
			log.error("OpenProcessToken failed: " + Kernel32Util.formatMessage(Native.getLastError()));
			return false;
		}
		boolean ret = false;
		WinNT.LUID luid = new WinNT.LUID();
		success = advapi32.LookupPrivilegeValue(null, "SeDebugPrivilege", luid);
		if (!success) {
			log.error("LookupPrivilegeValue failed: " + Kernel32Util.formatMessage(Native.getLastError()));
		} else {
			// Then enable the privilege for the current process
			WinNT.TOKEN_PRIVILEGES tkp = new WinNT.TOKEN_PRIVILEGES(1);
			tkp.Privileges[0] = new WinNT.LUID_AND_ATTRIBUTES();
			tkp.Privileges[0].Luid = luid;
			tkp.Privileges[0].Attributes = new WinDef.DWORD(WinNT.SE_PRIVILEGE_ENABLED);
			success = advapi32.AdjustTokenPrivileges(hToken.getValue(), false, tkp, 0, null, null);
			if (!success) {
				log.error("AdjustTokenPrivileges failed: " + Kernel32Util.formatMessage(Native.getLastError()));
			} else {
				ret = true;
			}
		}
		kernel32.CloseHandle(hToken.getValue());
		return ret;
	}

	/**
	 * Returns null when remote, for pid 0 or below, when the process cannot be opened, or when no
	 * name is returned. Up to MAX_PATH chars of the main module's path are read, since the module
	 * argument is null.
	 */
	@VisibleForTesting
	String getProcessImageFileName(int processId) {
		String imageFileName = null;
		if (!isRemote && processId > 0) {
			if (!debugPrivilegeAttempted) {
				enableDebugPrivilege();
			}
			WinNT.HANDLE hProcess = kernel32.OpenProcess(WinNT.PROCESS_QUERY_INFORMATION | WinNT.PROCESS_VM_READ, false, processId);
			if (hProcess != null) {
				char[] imageFileNameArray = new char[Kernel32.MAX_PATH];
				// The returned count is the number of chars written, so the String is cut at len
				// rather than at the end of the array.
				int len = psapi.GetModuleFileNameExW(hProcess, null, imageFileNameArray, Kernel32.MAX_PATH);
				if (len != 0) {
					imageFileName = new String(imageFileNameArray, 0, len);
				}
				kernel32.CloseHandle(hProcess);
			} else {
				log.warn("Cannot open process " + processId + ", error message from the underlying system is: " + Kernel32Util.formatMessage(kernel32.GetLastError()));
			}
		}
		return imageFileName;
	}

}
