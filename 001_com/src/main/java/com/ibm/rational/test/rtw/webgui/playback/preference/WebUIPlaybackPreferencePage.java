/*
 * Lets the user edit Web UI playback settings on a five-tab Eclipse preference page, and also
 * turns the saved settings into playback arguments without any page. init binds the page to the
 * WebUIPlaybackPreferences store, and createContents builds the Report, Desktop, Device, Device
 * Cloud and Browser tabs before initValues copies saved values into the widgets, so the store must
 * be set before the page is drawn. Widget listeners enable dependent fields and run checks that
 * share the page's single error message and validity flag. performOk writes the widgets back,
 * sends secrets to a secure-storage node, and fetches Bitbar projects and device groups over REST
 * into static maps; static flags control when those fetches repeat, and both maps and flags
 * outlive one page instance. The static addPlaybackPreference merges protocol inputs, system
 * properties and saved values into an argument table.
 */
package com.ibm.rational.test.rtw.webgui.playback.preference;

import com.ibm.rational.common.test.editor.framework.GridDataUtil;
import com.ibm.rational.common.test.editor.framework.kernel.extensions.LT_HelpListener;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.execution.plugin.LTExecutionPlugin;
import com.ibm.rational.test.lt.ui.moeb.internal.utils.IMG;
import com.ibm.rational.test.rtw.webgui.playback.enumList.MobileCloudDeviceDetails;
import com.ibm.rational.test.rtw.webgui.playback.ui.DeviceCloudDeviceGroups;
import com.ibm.rational.test.rtw.webgui.playback.ui.DeviceCloudProject;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlaybackUIPlugin;
import com.ibm.rational.test.rtw.webgui.playback.ui.WebGuiBrowserProvider;
import com.ibm.rational.test.rtw.webgui.selenium.utils.RestUtils;
import com.ibm.rational.test.rtw.webgui.selenium.utils.URLPurpose;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for Web UI playback with five tabs: Report, Desktop, Device, Device Cloud and
 * Browser. Most values are kept in the WebUIPlaybackPreferences store, while the device clouds' API
 * keys and security token are kept in Eclipse secure storage. The static addPlaybackPreference turns
 * the saved values into playback arguments without creating the page.
 */
public class WebUIPlaybackPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Fallbacks that initValues shows when the stored Appium host or port is empty; the port
     * fallback passes through getReservedAppiumPort, so an appiumPort system property replaces it.
     */
    private static final String DEFAULT_APPIUM_PORT = "4723";
    private static final String DEFAULT_APPIUM_HOST = "127.0.0.1";

    public final static String ID = "com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreference";

    /**
     * Context-help identifiers, one per tab; createContents attaches each to the composite its tab
     * builder returns, in the same Report, Desktop, Device, Device Cloud, Browser order.
     */
    private static final String REPORT_HELP_ID = "com.ibm.rational.test.rtw.webgui.playback.ui.wgpr0011";
    private static final String DESKTOP_HELP_ID = "com.ibm.rational.test.rtw.webgui.playback.ui.wgpr0012";
    private static final String MOBILEDEVICE_HELP_ID = "com.ibm.rational.test.rtw.webgui.playback.ui.wgpr0013";
    private static final String MOBILEDEVICECLOUD_HELP_ID = "com.ibm.rational.test.rtw.webgui.playback.ui.wgpr0014";
    private static final String BROWSER_HELP_ID = "com.ibm.rational.test.rtw.webgui.playback.ui.wgpr0015";
    /**
     * Name of the secure-storage node, under the default root, in which every secret of this class
     * is kept; see node.
     */
    public static final String MOBILE_CLOUD_DEVICE_PASSWORD = "encrypted_mobile_cloud_password";
    public static final String MOBILE_CLOUD_DEVICE_PASSWORD_KEY = "password";
    /**
     * Entry name for the Bitbar API key inside node. Reads use BITBAR_APIKEY and the write in
     * performOk uses BITBAR_APIKEY_KEY; both hold "apikey", so they address the same entry and
     * must be changed together.
     */
    public static final String BITBAR_APIKEY = "apikey";
    public static final String BITBAR_APIKEY_KEY = "apikey";
    /**
     * Length at which the Bitbar test run name is refused: the modify listener fails any text of
     * 252 or more characters, so 251 is the longest accepted name.
     */
    public static final Integer MAX_TEST_RUN_LENGTH = 252;
    /**
     * System property read by getReservedAppiumPort; when it is set, its text replaces the default
     * Appium port as given, without any number check.
     */
    private static final String APPIUM_PORT = "appiumPort";

 // Report Section
    private Composite screenshotGroup;
    /**
     * Outer etched group of the Report tab; screenshotGroup sits inside it with zero side margin,
     * and highlight is added after that composite.
     */
    private Group screenShotsGroup;
    private Button screenshotType;
    private Button screenshotEnable;
    /**
     * Radio group whose widget data carries the chosen step code (ALL, ONFAIL, VP, ONVPFAIL or
     * ONFAIL_AND_VP). It is seeded from the stored "webui.screenshot.step", updated by
     * setGroupData when a radio becomes selected, and written back by performOk, so the data, not
     * the radios, is what gets saved.
     */
    private Group screenshotStepGroup;
    private Button screenshotAllStep;
    private Button screenshotFailedStep;
    private Button screenshotVPStep;
    private Button screenshotVPFailedStep;
    private Button screenshotVPAndFailedStep;
    /**
     * Check box whose state is saved under "webui.responsetime" and passed on under that key by
     * addPlaybackPreference.
     */
    private Button noPerfData;
    private Button highlight;
  //Browser Settings Section
    private Composite firefoxDirComposite;
    private Composite chromeDirComposite;
    private Composite chromeDeviceNameComposite;
    private Composite chromeHeadlessComposite;
    /**
     * Browse buttons beside each profile path; each is enabled together with its profile text only
     * while the matching profile check box is selected.
     */
    private Button firefoxBrowserButton;
    private Button chromeBrowserButton;
    private Button firefoxUserProfileCheckButton;
    private Button chromeUserProfileCheckButton;
    private Button chromeHeadlessModeCheckButton;
    private Button firefoxHeadlessModeCheckButton;
    /**
     * Chrome's device-name box and profile box are kept mutually exclusive by their selection
     * listeners: checking one clears the other.
     */
    private Button chromeDeviceNameCheckButton;
    private Text firefoxProfileFolder;
    private Text chromeProfileFolder;
    private Text chromeDeviceNameText;

    /**
     * Per-browser groups on the Browser tab; Chrome, Firefox, Edge and Opera each get one, and
     * only the first three carry a headless-mode box.
     */
    private Group firefoxBrowserSettingseGroup;
    private Group chromeBrowserSettingseGroup;
    private Group edgeBrowserSettingseGroup;
    private Composite edgeDirComposite;
    private Button edgeUserProfileCheckButton;
    private Text edgeProfileFolder;
    private Button edgeBrowserButton;
    private Button edgeHeadlessModeCheckButton;

    private Group operaBrowserSettingseGroup;
    private Composite operaDirComposite;
    private Button operaUserProfileCheckButton;
    private Text operaProfileFolder;
    private Button operaBrowserButton;

 // Appium Group Settings
    private Group appiumSettingseGroup;
    /**
     * Row holding the remote-Appium check box, host text, port label and port text in four
     * columns; the port text is created with this composite as its direct parent.
     */
    private Composite devAppiumURLComposite;
    private Button devAppiumURLCheckButton;
    private Text devAppiumURLText;
    private Text devAppiumPortText;

    // Perfecto Mobile Cloud Group Settings
    private Group perfectoMobileCloudSettingsGroup;
    /**
     * Perfecto row; the text field named for a user is read and saved as the Perfecto security
     * token, which lives in secure storage.
     */
    private Composite devPerfectoMobileCloudCompisite;
    private Button perfectoDevCloudCheckButton;
    private Text perfectoDevCloudURLText;
    private Text perfectoDevCloudUserText;

    // pCloudy Mobile Cloud Group Settings
    private Group pcloudyMobileCloudSettingsGroup;
    /**
     * pCloudy row with host, user name and API key; of the three, only the API key is kept in
     * secure storage.
     */
    private Composite devpcloudyMobileCloudCompisite;
    private Button pcloudyDevCloudCheckButton;
    private Text pcloudyDevCloudURLText;
    private Text pcloudyDevCloudUserText;
    private Text pcloudyDevCloudApiKeyText;

    // Bitbar Mobile Cloud Group Settings
    private Group bitbarMobileCloudSettingsGroup;
    /**
     * Bitbar row, built by addBitbarDeviceCloudUrlAndCredsOptions: host, API key with a refresh
     * button, project combo with an OS-type label, device-group combo and test run name.
     */
    private Composite devBitbarMobileCloudCompisite;
    private Button bitbarDevCloudCheckButton;
    private Text bitbarDevCloudURLText;
    /**
     * Shows the OS type of the selected Bitbar project; actionTakenTimeOfProjectSelection fills it
     * and writes the same text to "bitbar.projecttype", which addBirBarDevicesGroup then sends as
     * the osType filter.
     */
    private Label bitbarDevCloudProjectType;
    private Text bitbarDevCloudAPIKeyText;
    /**
     * Read-only project combo built by createChoiceCombo; its items are the names in
     * bitbarprojectList, and actionTakenTimeOfProjectSelection matches the chosen name against
     * that map ignoring case.
     */
    private Combo projectCombo;
    private static Control ctrlOfDeviceGroups;
    /**
     * Read-only device-group combo built by createDeviceChoiceCombo; its items are display names
     * from bitbarDeviceGroups, and the group id saved is that of the group whose display name
     * matches the combo text.
     */
    private Combo deviceGroupCombo;
    /**
     * Test run name text; an empty stored value shows "runTest", and its modify listener caps the
     * length through MAX_TEST_RUN_LENGTH.
     */
    private Text birbarDevCloudProjectTestRun;
    private Button bitbarDevCloudValidateButton;

    // Android Device Settings Group Settings
    private Group androidDevSettingseGroup;
    private Composite androidDevComposite;
    private Button androidDevIDCheckButton;
    private Text androidDevIDText;
    /**
     * Its enabled state follows the Android device box, and validateRequiredFields uses that
     * enabled state to decide whether the device ID must be non-empty.
     */
    private Button androidRealDeviceCheckButton;

    // iOS Device Settings Group Settings
    private Group iOSDevSettingseGroup;
    private Composite iOSDevComposite;
    private Button iOSDevIDCheckButton;
    private Text iOSDevIDText;
    private Text iOSDevPlatformVersionText;
    /**
     * Enables xcodeOrgIdText and xcodeSigningId; all three sit in the iOS device composite, after
     * the platform version field.
     */
    private Button xcodeOrgIdCheckButton;
    private Text xcodeOrgIdText;
    private Text xcodeSigningId;

    //Playback Profile Section
    private Group PlaybackProfileGroup;
    private Button recorderAfterPlayback;

    //Browser clear data Section
    private Group clearBrowserDataGroup;
    /**
     * Clear-data boxes are saved twice, under the "webui.browser." keys and the bare "browser."
     * keys, and addPlaybackPreference passes all four on.
     */
    private Button clearCache;
    private Button clearHistory;

    //AFTProfile Section
    private Group AFTProfileGroup;
    /**
     * AFT channel count text; every edit runs verifyChannelCount, which accepts only whole numbers
     * above zero, and performDefaults puts back "5".
     */
    private Text channelCount;
    /**
     * Saved under "webui.aft.localcompasagent"; performDefaults turns it on.
     */
    private Button considerLocalCompAsAgent;

    /**
     * Browser tags passed by each browse button to onProfileFolderBrowse, which compares them to
     * pick the text field that receives the chosen folder.
     */
    private static final String FIREFOX = "Firefox";
    private static final String CHROME = "Chrome";
    private static final String EDGE = "Edge";
    private static final String OPERA = "Opera";
    private static final String MOBILECLOUDVALIVATION = "perfecto cloud connectivity check ";
    private static final String BITBARPROJECTS = "get projectlist from registered bitbar account";
    /**
     * Bitbar projects keyed by project id in the order the REST reply lists them. Being static,
     * the list outlives one page: the next page fills its project combo from it before any new
     * fetch, and combo positions follow this map's order.
     */
    private static Map<Long, DeviceCloudProject> bitbarprojectList = new LinkedHashMap<Long, DeviceCloudProject>();
    /**
     * Bitbar device groups keyed by group id, filled by addBirBarDevicesGroup and cleared when the
     * project's OS type changes or credential validation fails; static like the project list, it
     * seeds the device combo of the next page.
     */
    private static Map<Long, DeviceCloudDeviceGroups> bitbarDeviceGroups = new LinkedHashMap<Long, DeviceCloudDeviceGroups>();
    /**
     * Key and host of the last Bitbar credential check that succeeded; isUpdatedCredential
     * compares new input with it, so an unchanged pair skips the validation call and, with
     * non-empty lists, the REST fetches.
     */
    private static Map<MobileCloudDeviceDetails, String> bitbarHostNameandAPIKEY = new LinkedHashMap<MobileCloudDeviceDetails, String>();

    /**
     * Assigned in init and null until then; createScreenShotsSection and initValues read it, so
     * init must run before createContents.
     */
    private IPreferenceStore store = null;
    /**
     * Eclipse secure storage. The Bitbar API key lives under "apikey" in this node, the Perfecto
     * security token and the pCloudy API key under their preference names, not in the preference
     * store.
     */
    public static ISecurePreferences root = SecurePreferencesFactory.getDefault();
    /**
     * Every secret read and write in this class goes through this one node, for the page and for
     * the static argument path alike.
     */
    public static ISecurePreferences node = root.node(MOBILE_CLOUD_DEVICE_PASSWORD);

    /**
     * True once the project combo has been filled from a fetch; cleared whenever the Bitbar box,
     * host, key or project selection changes, so the next mouse event on the combo fetches again.
     */
    public static boolean projectActionTaken = false;
    /**
     * Same guard for the device-group combo; a new project fetch also clears it, since the groups
     * depend on the project's OS type.
     */
    public static boolean deviceActionTaken = false;
    /**
     * Set by the refresh button so the fetch methods ignore their cache checks for that one pass;
     * onClickRefeshBitbarProjectAndDeviceGroup clears it when done.
     */
    public static boolean isRefresh = false;
    /**
     * Last selected combo positions; static so a reopened page reselects the same slots through
     * Combo.select, which ignores a position outside the new item list.
     */
    public static int indexOfProject = 0;
    public static int indexOfDevice = 0;
    private static final String HTTPS = "https://";

    /**
     * Binds the page to the WebUIPlaybackPreferences store, both in the field and in the
     * PreferencePage superclass.
     */
    @Override
    public void init(IWorkbench wb) {
        store = WebUIPlaybackPreferences.instance.getPreferenceStore();
        setPreferenceStore(store);
    }

    @Override
    public String getTitle() {
        return Messages.PLAYBACK_PREFERENCE_TITLE;
    }

    /**
     * Copies saved values into every widget of all five tabs, so createContents calls it only
     * after building them all. Text.setText fires modify listeners, so loading also runs the field
     * checks: a bad saved value can mark the page invalid as soon as it opens, and since all
     * checks share one message, the last one to run decides what is shown.
     */
    private void initValues() {
        // The wouldLog guard keeps the argument array from being built when this log level is off.
        if (PDLog.INSTANCE.wouldLog(PlaybackUIPlugin.getDefault(), 11)) {
            PDLog.INSTANCE.log(PlaybackUIPlugin.getDefault(),
                    "CRRTWW0143I_PLAYBACK_PREFERENCE", 11,
                    new String[] { "init", String.valueOf(store.getBoolean("webui.report.screenshots")),
                            String.valueOf(screenshotStepGroup.getData()),
                            String.valueOf(store.getBoolean("webui.responsetime")),
                            String.valueOf(store.getBoolean("webui.highlight")) });
        }

        // initialize Report section
        screenshotType.setSelection(store.getString("webui.screenshot.type").equals("PAGE"));
        // The type box above is selected only by a stored type of exactly "PAGE"; "DESKTOP", which
        // performOk writes for an unchecked box, or any other text leaves it clear.
        screenshotEnable.setSelection(store.getBoolean("webui.report.screenshots"));
        // setSelection does not fire selection listeners, so the event is sent by hand to make the
        // step radios and type box follow the loaded state.
        screenshotEnable.notifyListeners(SWT.Selection, new Event());
        // The radio whose code equals the group data is selected; a stored step matching none of
        // the five leaves all radios clear while the data keeps that text.
        screenshotAllStep.setSelection("ALL".equals(screenshotStepGroup.getData()));
        screenshotFailedStep.setSelection("ONFAIL".equals(screenshotStepGroup.getData()));
        screenshotVPStep.setSelection("VP".equals(screenshotStepGroup.getData()));
        screenshotVPFailedStep.setSelection("ONVPFAIL".equals(screenshotStepGroup.getData()));
        screenshotVPAndFailedStep.setSelection("ONFAIL_AND_VP".equals(screenshotStepGroup.getData()));
        noPerfData.setSelection(store.getBoolean("webui.responsetime"));
        highlight.setSelection(store.getBoolean("webui.highlight"));

        //initialize Browser Properties section
        firefoxProfileFolder.setText(store.getString("webui.firefox.profile"));
        firefoxUserProfileCheckButton.setSelection(store.getBoolean("webui.firefox.profileselected"));

        // The path text and browse button are enabled only when the stored profile flag is true;
        // the text itself is loaded either way.
        firefoxProfileFolder.setEnabled(store.getBoolean("webui.firefox.profileselected"));
        firefoxBrowserButton.setEnabled(store.getBoolean("webui.firefox.profileselected"));

        firefoxHeadlessModeCheckButton.setSelection(store.getBoolean("webui.firefox.headlessmode.selected"));

        // Chrome's path text is filled here; its enabled state is set further down from
        // "webui.chrome.profileselected".
        chromeProfileFolder.setText(store.getString("webui.chrome.profile"));

        // setText runs verifyChannelCount through the modify listener, so an empty or non-positive
        // stored count flags the page at once.
        channelCount.setText(store.getString("webui.aft.channelcount"));
        recorderAfterPlayback.setSelection(store.getBoolean("webui.recording.playback"));
        considerLocalCompAsAgent.setSelection(store.getBoolean("webui.aft.localcompasagent"));

        // Listeners do not run during loading, so the Chrome profile and device-name boxes each
        // show exactly their saved values.
        chromeUserProfileCheckButton.setSelection(store.getBoolean("webui.chrome.profileselected"));
        chromeBrowserButton.setEnabled(store.getBoolean("webui.chrome.profileselected"));
        chromeProfileFolder.setEnabled(store.getBoolean("webui.chrome.profileselected"));

        chromeHeadlessModeCheckButton.setSelection(store.getBoolean("webui.chrome.headlessmode.selected"));

        // Edge mirrors Firefox: path text, check box, enablement of text and browse button from
        // the same flag, then headless mode.
        edgeProfileFolder.setText(store.getString("webui.edge.profile"));
        edgeUserProfileCheckButton.setSelection(store.getBoolean("webui.edge.profileselected"));

        edgeProfileFolder.setEnabled(store.getBoolean("webui.edge.profileselected"));
        edgeBrowserButton.setEnabled(store.getBoolean("webui.edge.profileselected"));
        edgeHeadlessModeCheckButton.setSelection(store.getBoolean("webui.edge.headlessmode.selected"));

        // Opera has the same profile row but no headless option.
        operaProfileFolder.setText(store.getString("webui.opera.profile"));
        operaUserProfileCheckButton.setSelection(store.getBoolean("webui.opera.profileselected"));

        operaProfileFolder.setEnabled(store.getBoolean("webui.opera.profileselected"));
        operaBrowserButton.setEnabled(store.getBoolean("webui.opera.profileselected"));

        //initialize device properties section
        boolean deviceSelection = store.getBoolean("webui.chrome.devicenameselected");
        // The device-name text is enabled only with its box; its text is loaded regardless.
        chromeDeviceNameCheckButton.setSelection(deviceSelection);
        chromeDeviceNameText.setEnabled(deviceSelection);
        chromeDeviceNameText.setText(store.getString("webui.chrome.devicename"));

        // Appium Device Groups Values

        boolean appiumOptionsSelected = store.getBoolean("webui.appium.options.selected");
        // The Appium box enables both the host and port texts.
        devAppiumURLCheckButton.setSelection(appiumOptionsSelected);
        devAppiumURLText.setEnabled(appiumOptionsSelected);
        String host = store.getString("webui.appium.host");
        if (host == null || host.isEmpty()) {
              devAppiumURLText.setText(DEFAULT_APPIUM_HOST);
        } else {
              devAppiumURLText.setText(host);
        }

        devAppiumPortText.setEnabled(appiumOptionsSelected);
        String port = store.getString("webui.appium.port");
        if (port == null || port.isEmpty()) {
            // Empty stored port: the appiumPort system property wins if set, otherwise "4723"; for
            // example -DappiumPort=4800 shows 4800.
            devAppiumPortText.setText(getReservedAppiumPort(DEFAULT_APPIUM_PORT));
        } else {
            devAppiumPortText.setText(port);
        }

        // Android Device Groups Values
        boolean androidDeviceSelected = store.getBoolean("webui.androiddevice.selected");
        // The Android box drives both the device ID text and the real-device box.
        androidDevIDCheckButton.setSelection(androidDeviceSelected);
        androidDevIDText.setEnabled(androidDeviceSelected);
        androidDevIDText.setText(store.getString("webui.androiddevice.name"));

        // The real-device box keeps its saved check state even while it is disabled.
        androidRealDeviceCheckButton.setSelection(store.getBoolean("webui.androidisrealdevice.selected"));
        androidRealDeviceCheckButton.setEnabled(androidDeviceSelected);

        // IOS Device Groups Values
        boolean iOSDeviceSelected = store.getBoolean("webui.iosdevice.selected");
        // The iOS box drives both the device ID text and the platform version text.
        iOSDevIDCheckButton.setSelection(iOSDeviceSelected);
        iOSDevIDText.setEnabled(iOSDeviceSelected);
        iOSDevIDText.setText(store.getString("webui.iosdevice.name"));

        iOSDevPlatformVersionText.setEnabled(iOSDeviceSelected);
        iOSDevPlatformVersionText.setText(store.getString("webui.iosdevice.platformversion"));

        boolean xcodeIDdetailsSelected = store.getBoolean("webui.xcodeOrgId.selected");
        // The Xcode box drives both xcodeOrgIdText and xcodeSigningId, which are loaded from their
        // own keys.
        xcodeOrgIdCheckButton.setSelection(xcodeIDdetailsSelected);
        xcodeOrgIdText.setEnabled(xcodeIDdetailsSelected);
        xcodeOrgIdText.setText(store.getString("webui.xcodeOrgId.text"));
        xcodeSigningId.setEnabled(xcodeIDdetailsSelected);
        xcodeSigningId.setText(store.getString("webui.xocdeSigningId.text"));
        // Perfceto Device Cloud Groups Values
        boolean perfectoDevCloudOptionsSelected = store.getBoolean("perfecto.selected");
        // The Perfecto box enables the host and token texts.
        perfectoDevCloudCheckButton.setSelection(perfectoDevCloudOptionsSelected);
        perfectoDevCloudURLText.setEnabled(perfectoDevCloudOptionsSelected);
        // The condition holds for a stored host that is non-null and non-empty; otherwise the
        // default host name from Messages is shown.
        if ((store.getString("perfecto.host") != null)
                && (store.getString("perfecto.host") == null
                        || !store.getString("perfecto.host").isEmpty())) {
            perfectoDevCloudURLText.setText(store.getString("perfecto.host"));
        } else {
            perfectoDevCloudURLText.setText(Messages.PLAYBACK_PREFERENCE_PERFECTO_CLOUD_MOBILE_DEFAULT_HOSTNAME);
        }

        perfectoDevCloudUserText.setEnabled(perfectoDevCloudOptionsSelected);
        // The token is read through getSecret: secure storage first, then any value still held in
        // the store.
        perfectoDevCloudUserText.setText(getSecret(store, "perfecto.securitytoken"));

        // pCloudy Device Cloud Groups Values
        boolean pcloudyDevCloudOptionsSelected = store.getBoolean("pcloudy.selected");
        // The pCloudy box enables the host, user name and API key texts.
        pcloudyDevCloudCheckButton.setSelection(pcloudyDevCloudOptionsSelected);
        pcloudyDevCloudURLText.setEnabled(pcloudyDevCloudOptionsSelected);

        // Same host rule as Perfecto: a non-empty stored host, else the pCloudy default from
        // Messages.
        if ((store.getString("pcloudy.host") != null)
                && (store.getString("pcloudy.host") == null
                        || !store.getString("pcloudy.host").isEmpty())) {
            pcloudyDevCloudURLText.setText(store.getString("pcloudy.host"));
        } else {
            pcloudyDevCloudURLText.setText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_CLOUD_MOBILE_DEFAULT_HOSTNAME);
        }

        pcloudyDevCloudUserText.setEnabled(pcloudyDevCloudOptionsSelected);
        // The pCloudy user name stays in the ordinary store; only the API key below goes through
        // secure storage.
        pcloudyDevCloudUserText.setText(store.getString("pcloudy.username"));

        pcloudyDevCloudApiKeyText.setEnabled(pcloudyDevCloudOptionsSelected);
        pcloudyDevCloudApiKeyText.setText(getSecret(store, "pcloudy.apikey"));

        // Bitbar Devie Cloud Groups Values
        boolean bitbarDevCloudOptionsSelected = store.getBoolean("bitbar.selected");
        // The Bitbar box enables host, key, project type, refresh button, test run name and both
        // combos.
        bitbarDevCloudCheckButton.setSelection(bitbarDevCloudOptionsSelected);
        bitbarDevCloudURLText.setEnabled(bitbarDevCloudOptionsSelected);

        if ((store.getString("bitbar.host") != null)
                && (store.getString("bitbar.host") == null
                        || !store.getString("bitbar.host").isEmpty())) {
            bitbarDevCloudURLText.setText(store.getString("bitbar.host"));
        } else {
            bitbarDevCloudURLText.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_DEFAULT_HOSTNAME);
        }

        // The project type label shows the saved OS type even before any project is fetched.
        bitbarDevCloudProjectType.setEnabled(bitbarDevCloudOptionsSelected);
        bitbarDevCloudProjectType.setText(store.getString("bitbar.projecttype"));
        bitbarDevCloudValidateButton.setEnabled(bitbarDevCloudOptionsSelected);
        birbarDevCloudProjectTestRun.setEnabled(bitbarDevCloudOptionsSelected);

        // An empty stored test run name falls back to "runTest".
        if ((store.getString("bitbar.testrun") != null)
                && (store.getString("bitbar.testrun") == null
                        || !store.getString("bitbar.testrun").isEmpty())) {
            birbarDevCloudProjectTestRun.setText(store.getString("bitbar.testrun"));
        } else {
            birbarDevCloudProjectTestRun.setText("runTest");
        }

        bitbarDevCloudAPIKeyText.setEnabled(bitbarDevCloudOptionsSelected);
        String apikey = null;
        try {
            // The Bitbar key is read straight from the node with an empty default; if secure
            // storage throws, the text stays empty rather than showing a store value.
            apikey = node.get(BITBAR_APIKEY, "");
            bitbarDevCloudAPIKeyText.setText(apikey);
        } catch (Exception e) {
            //NoOp
        }
        // Combos follow the Bitbar box; their items are whatever the static lists held when the
        // tab was built.
        projectCombo.setEnabled(bitbarDevCloudOptionsSelected);
        deviceGroupCombo.setEnabled(bitbarDevCloudOptionsSelected);

        //init clear browser data section
        clearCache.setSelection(store.getBoolean("webui.browser.clearcache"));
        // Clear-data boxes read only the "webui.browser." keys, although performOk writes both key
        // pairs.
        clearHistory.setSelection(store.getBoolean("webui.browser.clearhistory"));
    }

    /**
     * Returns the appiumPort system property when it is set, otherwise the given default such as
     * "4723". The property text is returned unchecked; verifyAppiumPort judges it only once it
     * sits in the port field.
     */
    public static String getReservedAppiumPort(String defaultAppiumPort) {
        String portNum = defaultAppiumPort ;
        if(null != System.getProperty(APPIUM_PORT)) {
            portNum = System.getProperty(APPIUM_PORT);
        }
        return portNum;
    }

    /**
     * Builds the tab folder, one tab per builder, then loads values. Tab order is fixed by the
     * call order here: Report, Desktop, Device, Device Cloud, Browser. Each builder returns the
     * composite it set on its tab, which receives that tab's help ID.
     */
    @Override
    protected Control createContents(Composite parent) {
         // The parent and the folder both get horizontal fill with a 100-pixel height hint.
         GridData data = GridDataUtil.createHorizontalFill();
         data.heightHint = 100;
         parent.setLayoutData(data);

         TabFolder tfolder = new TabFolder(parent, SWT.TOP);
         data = GridDataUtil.createHorizontalFill();
         data.heightHint = 100;
         tfolder.setLayoutData(data);

         Composite c = createReportGroup(new TabItem(tfolder, SWT.NONE));
         LT_HelpListener.addHelpListener(c, REPORT_HELP_ID, true);
         c = createDesktopGroup(new TabItem(tfolder, SWT.NONE));
         LT_HelpListener.addHelpListener(c, DESKTOP_HELP_ID, true);
         c = createDeviceGroup(new TabItem(tfolder, SWT.NONE));
         LT_HelpListener.addHelpListener(c, MOBILEDEVICE_HELP_ID, true);
         c = createDeviceCloudGroup(new TabItem(tfolder, SWT.NONE));
         LT_HelpListener.addHelpListener(c, MOBILEDEVICECLOUD_HELP_ID, true);
         c = createBrowserProfileGroup(new TabItem(tfolder, SWT.NONE));
         LT_HelpListener.addHelpListener(c, BROWSER_HELP_ID, true);
         // initValues must come last: it touches widgets from every tab and would fail on any not
         // yet created.
         initValues();
         return tfolder;
    }

    /**
     * Gives a composite horizontal-fill layout data and a GridLayout with the given number of
     * columns of unequal width, 4-pixel spacing and 7-pixel margins.
     */
    private GridLayout setTabLayout(Composite vpGroup, int cols) {
         GridData gridData = GridDataUtil.createHorizontalFill();
         vpGroup.setLayoutData(gridData);

         GridLayout layout = new GridLayout(cols, false);
         layout.horizontalSpacing = 4;
         layout.verticalSpacing = 4;
         layout.marginWidth = 7;
         layout.marginHeight = 7;
         vpGroup.setLayout(layout);
         return layout;
    }

    /**
     * Each tab builder follows one pattern: label the tab, make a composite in the tab's folder,
     * lay it out in one column, fill it with its sections, set it as the tab's control and return
     * it.
     */
    protected Composite createReportGroup(TabItem titem) {
        titem.setText(Messages.WEBUIPLAYBACK_REPORT_TITLE);
        Composite ReportPrefsGroup = new Composite(titem.getParent(), 0);
        setTabLayout(ReportPrefsGroup, 1);
        createScreenShotsSection(ReportPrefsGroup);
        titem.setControl(ReportPrefsGroup);
        return ReportPrefsGroup;
    }

    /**
     * Desktop tab: playback options, browser-data clearing and AFT settings, stacked in that
     * order.
     */
    protected Composite createDesktopGroup(TabItem titem) {
        titem.setText(Messages.WEBUIPLAYBACK_DESKTOP_TITLE);
        Composite DesktopPrefsGroup = new Composite(titem.getParent(), 0);
        setTabLayout(DesktopPrefsGroup, 1);
        PlaybackOptionsSection(DesktopPrefsGroup);
        clearBrowserDataOptionsSection(DesktopPrefsGroup);
        AFTProfileSection(DesktopPrefsGroup);
        titem.setControl(DesktopPrefsGroup);
        return DesktopPrefsGroup;
    }

    /**
     * Browser tab: Chrome first, then Firefox, Edge and Opera.
     */
    protected Composite createBrowserProfileGroup(TabItem titem) {
        titem.setText(Messages.WEBUIPLAYBACK_BROWSER_TITLE);
        Composite browserProfilePrefsGroup = new Composite(titem.getParent(), 0);
        setTabLayout(browserProfilePrefsGroup, 1);
        createChromeBrowserSettingsSection(browserProfilePrefsGroup);
        createFirefoxBrowserSettingsSection(browserProfilePrefsGroup);
        createEdgeBrowserSettingsSection(browserProfilePrefsGroup);
        createOperaBrowserSettingsSection(browserProfilePrefsGroup);
        titem.setControl(browserProfilePrefsGroup);
        return browserProfilePrefsGroup;
    }

    /**
     * Device Cloud tab: pCloudy first, then Perfecto, then Bitbar.
     */
    protected Composite createDeviceCloudGroup(TabItem titem) {
        titem.setText(Messages.WEBUIPLAYBACK_DEVICECLOUD_TITLE);
        Composite devicePrefsGroup = new Composite(titem.getParent(), 0);
        setTabLayout(devicePrefsGroup, 1);
        createPCloudyoMobileCloudSettingsSection(devicePrefsGroup);
        createPerfectoMobileCloudSettingsSection(devicePrefsGroup);
        createBitbarMobileCloudSettingsSection(devicePrefsGroup);
        titem.setControl(devicePrefsGroup);
        return devicePrefsGroup;
    }

    /**
     * Device tab: remote Appium, Android device and iOS device sections.
     */
    protected Composite createDeviceGroup(TabItem titem) {
        titem.setText(Messages.WEBUIPLAYBACK_DEVICE_TITLE);
        Composite DevicePrefsGroup = new Composite(titem.getParent(), 0);
        setTabLayout(DevicePrefsGroup, 1);
        createAppiumSettingsSection(DevicePrefsGroup);
        createAndroidDevSettingsSection(DevicePrefsGroup);
        createiOSDevSettingsSection(DevicePrefsGroup);
        titem.setControl(DevicePrefsGroup);
        return DevicePrefsGroup;
    }

    /**
     * Builds the screenshot section: type and enable boxes, the step radio group fed by the store,
     * and the highlight box.
     */
    private void createScreenShotsSection(Composite parent) {
        screenShotsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(screenShotsGroup, 1);
        screenShotsGroup.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_GROUP);

        // Inner composite with zero side margin, so the boxes line up with the group's other
        // content.
        screenshotGroup = new Composite(screenShotsGroup, SWT.NONE);
        GridLayout ssLayout = new GridLayout();
        ssLayout.marginWidth = 0;
        screenshotGroup.setLayout(ssLayout);
        screenshotGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        screenshotType = new Button(screenshotGroup, SWT.CHECK);
        screenshotType.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_TYPE);
        screenshotType.setToolTipText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_TYPE_TOOLTIP);
        screenshotType.setLayoutData(new GridData(1, 1, false, false));
        screenshotEnable = new Button(screenshotGroup, SWT.CHECK);
        screenshotEnable.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_PLAYBACK);
        screenshotEnable.setToolTipText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_PLAYBACK_TOOLTIP);
        screenshotEnable.setLayoutData(new GridData(1, 1, false, false));

        // Enabling screenshots enables the type box, the step group and all five radios; disabling
        // turns them all off. Radio selection and group data are untouched either way, so the
        // chosen step survives a toggle.
        screenshotEnable.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                if (event.widget instanceof Button) {
                    Button b = (Button) event.widget;
                    if (!b.getSelection()) {
                        screenshotStepGroup.setEnabled(false);
                        screenshotAllStep.setEnabled(false);
                        screenshotFailedStep.setEnabled(false);
                        screenshotVPStep.setEnabled(false);
                        screenshotVPFailedStep.setEnabled(false);
                        screenshotVPAndFailedStep.setEnabled(false);
                        screenshotType.setEnabled(false);
                    } else {
                        screenshotStepGroup.setEnabled(true);
                        screenshotAllStep.setEnabled(true);
                        screenshotFailedStep.setEnabled(true);
                        screenshotVPStep.setEnabled(true);
                        screenshotVPFailedStep.setEnabled(true);
                        screenshotVPAndFailedStep.setEnabled(true);
                        screenshotType.setEnabled(true);
                    }
                }
            }

            // A default selection is handled like a plain selection.
            public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
            }
        });

        screenshotStepGroup = new Group(screenshotGroup, SWT.NONE);
        screenshotStepGroup.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP);
        GridData gds = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        gds.horizontalIndent = 20;
        screenshotStepGroup.setLayout(new GridLayout());
        screenshotStepGroup.setLayoutData(gds);
        // The group data is seeded from the store before any radio exists; initValues later
        // selects the radio whose code equals it, and performOk saves it.
        screenshotStepGroup.setData(store.getString("webui.screenshot.step"));
        // One stateless listener is shared by all five radios; each radio carries its step code as
        // widget data for setGroupData to copy.
        RadioSelectionListener selectionListener = new RadioSelectionListener();

        screenshotAllStep = new Button(screenshotStepGroup, SWT.RADIO);
        screenshotAllStep.setText(Messages.PLAYBACK_PREFERENCE_ALL_STEPS);
        screenshotAllStep.setData("ALL"); //$NON-NLS-1$
        screenshotAllStep.addSelectionListener(selectionListener);

        screenshotFailedStep = new Button(screenshotStepGroup, SWT.RADIO);
        screenshotFailedStep.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_FAIL);
        screenshotFailedStep.setData("ONFAIL"); //$NON-NLS-1$
        screenshotFailedStep.addSelectionListener(selectionListener);

        screenshotVPStep = new Button(screenshotStepGroup, SWT.RADIO);
        screenshotVPStep.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_VP);
        screenshotVPStep.setData("VP"); //$NON-NLS-1$
        screenshotVPStep.addSelectionListener(selectionListener);

        screenshotVPFailedStep = new Button(screenshotStepGroup, SWT.RADIO);
        screenshotVPFailedStep.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_VP_FAIL);
        screenshotVPFailedStep.setData("ONVPFAIL"); //$NON-NLS-1$
        screenshotVPFailedStep.addSelectionListener(selectionListener);
        screenshotVPFailedStep.setToolTipText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_VP_TOOLTIP);

        screenshotVPAndFailedStep = new Button(screenshotStepGroup, SWT.RADIO);
        screenshotVPAndFailedStep.setText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_FAIL_AND_VP);
        screenshotVPAndFailedStep.setData("ONFAIL_AND_VP"); //$NON-NLS-1$
        screenshotVPAndFailedStep.addSelectionListener(selectionListener);
        screenshotVPAndFailedStep.setToolTipText(Messages.PLAYBACK_PREFERENCE_SCREENSHOT_STEP_VP_TOOLTIP);

        // The highlight box hangs off the outer group, and the screenshot enable listener leaves
        // it alone, so it stays usable with screenshots off.
        highlight = new Button(screenShotsGroup, SWT.CHECK);
        highlight.setText(Messages.PLAYBACK_PREFERENCE_HIGHLIGHT);
        highlight.setToolTipText(Messages.PLAYBACK_PREFERENCE_HIGHLIGHT_TOOLTIP);
        highlight.setLayoutData(new GridData(1, 1, false, false));
    }

    /**
     * Builds the Firefox group: the profile row and then the headless box. setTabLayout gives the
     * tab composite the same one-column layout again.
     */
    private void createFirefoxBrowserSettingsSection(Composite parent) {
        firefoxBrowserSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        firefoxBrowserSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_FIREFOX);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        firefoxBrowserSettingseGroup.setLayout(new GridLayout());
        firefoxBrowserSettingseGroup.setLayoutData(gds1);
        createFirefoxBrowserUserProfileEntry(firefoxBrowserSettingseGroup);
        createFirefoxHeadlessModeEntry(firefoxBrowserSettingseGroup);
    }

    /**
     * Three-column row: check box, path text and browse button; the box enables the text and
     * button together.
     */
    private void createFirefoxBrowserUserProfileEntry(Composite parent) {
        firefoxDirComposite = new Composite (parent, 0);
        firefoxDirComposite.setLayout(new GridLayout(3, false));
        firefoxDirComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        firefoxUserProfileCheckButton = new Button(firefoxDirComposite, SWT.CHECK);
        firefoxUserProfileCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        firefoxUserProfileCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_FIREFOX_USERPROFILE);

        firefoxUserProfileCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                firefoxProfileFolder.setEnabled(eventSelection);
                firefoxBrowserButton.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });

        firefoxProfileFolder = new Text(firefoxDirComposite, SWT.SINGLE | SWT.BORDER);
        firefoxProfileFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every edit runs verifyProfileSelection, so a typed path that does not exist marks the
        // page invalid until corrected or emptied.
        firefoxProfileFolder.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                verifyProfileSelection(((Text) event.getSource()).getText());
            }
        });
        firefoxBrowserButton = new Button(firefoxDirComposite, SWT.PUSH);
        firefoxBrowserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        firefoxBrowserButton.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_BROWSE);

        // Opens the folder dialog; a chosen folder lands in this browser's path text.
        firefoxBrowserButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                onProfileFolderBrowse(FIREFOX);
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
                // Not used
            }
        });
    }

    /**
     * Headless box for Firefox; it has no listener, and its state is read only at load and save.
     */
    private void createFirefoxHeadlessModeEntry(Composite parent) {
        firefoxHeadlessModeCheckButton = new Button(parent, SWT.CHECK);
        firefoxHeadlessModeCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        firefoxHeadlessModeCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_FIREFOXHEADLESSMODE);
        firefoxHeadlessModeCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BROWESER_FIREFOXHEADLESSMODE_TOOLTIP);
    }

    /**
     * Device tab section holding the remote Appium row.
     */
    private void createAppiumSettingsSection(Composite parent) {
        appiumSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        appiumSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_APPIUM_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        appiumSettingseGroup.setLayout(new GridLayout());
        appiumSettingseGroup.setLayoutData(gds1);
        addAppiumURLAndPort(appiumSettingseGroup);

    }

    /**
     * Perfecto section: an etched group holding the host and token fields.
     */
    private void createPerfectoMobileCloudSettingsSection(Composite parent) {
        perfectoMobileCloudSettingsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        perfectoMobileCloudSettingsGroup.setText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        perfectoMobileCloudSettingsGroup.setLayout(new GridLayout());
        perfectoMobileCloudSettingsGroup.setLayoutData(gds1);
        addPerfectoDeviceClRoudPreferences(perfectoMobileCloudSettingsGroup);
    }

    /**
     * pCloudy section: an etched group holding the host, user name and API key fields.
     */
    private void createPCloudyoMobileCloudSettingsSection(Composite parent) {
        pcloudyMobileCloudSettingsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        pcloudyMobileCloudSettingsGroup.setText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        pcloudyMobileCloudSettingsGroup.setLayout(new GridLayout());
        pcloudyMobileCloudSettingsGroup.setLayoutData(gds1);
        addPcloudyDeviceClRoudPreferences(pcloudyMobileCloudSettingsGroup);
    }

    /**
     * Bitbar section: an etched group holding every Bitbar row.
     */
    private void createBitbarMobileCloudSettingsSection(Composite parent) {
        bitbarMobileCloudSettingsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        bitbarMobileCloudSettingsGroup.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        bitbarMobileCloudSettingsGroup.setLayout(new GridLayout());
        bitbarMobileCloudSettingsGroup.setLayoutData(gds1);
        addBitbarDeviceCloudPreferences(bitbarMobileCloudSettingsGroup);
    }

    /**
     * Four-column composite for the Appium row; AddRemoteAppiumOptions fills it and also places
     * the port text in it directly.
     */
    private void addAppiumURLAndPort(Composite parent) {
        devAppiumURLComposite = new Composite(parent, 0);
        devAppiumURLComposite.setLayout(new GridLayout(4, false));
        devAppiumURLComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        AddRemoteAppiumOptions(devAppiumURLComposite);
    }

    /**
     * Two-column composite for Perfecto; the fields go into a further nested composite.
     */
    private void addPerfectoDeviceClRoudPreferences(Composite parent) {
        devPerfectoMobileCloudCompisite = new Composite(parent, 0);
        devPerfectoMobileCloudCompisite.setLayout(new GridLayout(2, false));
        devPerfectoMobileCloudCompisite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addPerfectoDeviceCloudUrlAndCredsOptions(devPerfectoMobileCloudCompisite);
    }

    /**
     * Two-column composite for pCloudy; the fields go into a further nested composite.
     */
    private void addPcloudyDeviceClRoudPreferences(Composite parent) {
        devpcloudyMobileCloudCompisite = new Composite(parent, 0);
        devpcloudyMobileCloudCompisite.setLayout(new GridLayout(2, false));
        devpcloudyMobileCloudCompisite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addPCloudyDeviceCloudUrlAndCredsOptions(devpcloudyMobileCloudCompisite);
    }

    /**
     * One-column composite for Bitbar; each Bitbar row below is its own sub-composite stacked in
     * it.
     */
    private void addBitbarDeviceCloudPreferences(Composite parent) {
        devBitbarMobileCloudCompisite = new Composite(parent, 0);
        devBitbarMobileCloudCompisite.setLayout(new GridLayout(1, false));
        devBitbarMobileCloudCompisite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addBitbarDeviceCloudUrlAndCredsOptions(devBitbarMobileCloudCompisite);
    }

    /**
     * Builds the Appium row. The box, host and port all call validateRequiredFields, so the
     * Android and Appium checks rerun together whenever any of them changes.
     */
    private void AddRemoteAppiumOptions(Composite parent) {
        devAppiumURLCheckButton = new Button(parent, SWT.CHECK);
        devAppiumURLCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        devAppiumURLCheckButton.setText(Messages.PLAYBACK_PREFERENCE_APPIUM_URL_TEXT);
        devAppiumURLCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_APPIUM_URL_TOOLTIP);

        // Fields are enabled or disabled before revalidating so validateRequiredFields can drop
        // their error messages, since it skips disabled fields.
        devAppiumURLCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                devAppiumURLText.setEnabled(eventSelection);
                devAppiumPortText.setEnabled(eventSelection);
                validateRequiredFields();
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }

        });
        devAppiumURLText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        devAppiumURLText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        devAppiumURLText.setToolTipText(Messages.PLAYBACK_PREFERENCE_APPIUM_URL_TOOLTIP);
        devAppiumURLText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateRequiredFields();
            }
        });
        addAccessibilityListener(devAppiumURLText, Messages.PLAYBACK_PREFERENCE_APPIUM_URL_TOOLTIP);

        Label appiumPortLabel = new Label(parent, SWT.NONE);
        appiumPortLabel.setText(Messages.PLAYBACK_PREFERENCE_APPIUM_PORT_TEXT);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        appiumPortLabel.setLayoutData(gds1);

        // Parent is devAppiumURLComposite, the same composite this method was given, so the port
        // text follows the label in the fourth column.
        devAppiumPortText = new Text(devAppiumURLComposite, SWT.NONE | SWT.BORDER);
        devAppiumPortText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateRequiredFields();
            }
        });
        // Width hint of 50 pixels with the default height.
        devAppiumPortText.setLayoutData(new GridData(50, -1));
        devAppiumPortText.setToolTipText(Messages.PLAYBACK_PREFERENCE_APPIUM_PORT_TOOLTIP);
        addAccessibilityListener(devAppiumPortText, Messages.PLAYBACK_PREFERENCE_APPIUM_PORT_TEXT);

    }

    /**
     * Builds the Perfecto host and token fields in a two-column composite. Both texts start
     * disabled; initValues or the box enables them.
     */
    private void addPerfectoDeviceCloudUrlAndCredsOptions(Composite outer) {
        Composite parent = new Composite(outer, 1);
        parent.setLayout(new GridLayout(2, false));
        parent.setLayoutData(new GridData(1, SWT.CENTER, true, false));
        perfectoDevCloudCheckButton = new Button(parent, SWT.CHECK);
        perfectoDevCloudCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        perfectoDevCloudCheckButton.setText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_HOSTNAME_TEXT);
        perfectoDevCloudCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_URL_TOOLTIP);
        perfectoDevCloudCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                perfectoDevCloudURLText.setEnabled(eventSelection);
                perfectoDevCloudUserText.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });

        perfectoDevCloudURLText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        perfectoDevCloudURLText.setEnabled(false);
        GridData gdForBitbarURL = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdForBitbarURL.horizontalIndent = 30;
        gdForBitbarURL.widthHint = 200;
        perfectoDevCloudURLText.setLayoutData(gdForBitbarURL);
        perfectoDevCloudURLText.setToolTipText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_URL_TOOLTIP);
        // The host check runs on every edit, enabled or not, but validateField passes anything
        // while the Perfecto box is unchecked; with it checked, an empty host fails.
        perfectoDevCloudURLText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validateField(((Text) event.getSource()).getText())) {
                    setErrorMessage(null);
                    setValid(true);
                } else {
                    setErrorMessage(Messages.PLAYBACK_PREFERENCE_PERFECTO_CLOUD_MOBILE_HOST);
                    setValid(false);
                }
            }
        });
        addAccessibilityListener(perfectoDevCloudURLText, Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_URL_TOOLTIP);

        Label appiumPortLabel = new Label(parent, SWT.NONE);
        appiumPortLabel.setText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_USERNAME_TEXT);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        appiumPortLabel.setLayoutData(gds1);

        // The value typed here is saved by performOk as "perfecto.securitytoken" in secure
        // storage.
        perfectoDevCloudUserText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        perfectoDevCloudUserText.setEnabled(false);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = 150;
        gd.horizontalIndent = 30;
        perfectoDevCloudUserText.setLayoutData(gd);
        perfectoDevCloudUserText.setToolTipText(Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_USERNAME_TOOLTIP);
        // Checked only while enabled, so text set into a disabled field never changes the page's
        // validity.
        perfectoDevCloudUserText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (perfectoDevCloudUserText.isEnabled()) {
                    if (validateField(((Text) event.getSource()).getText())) {
                        setErrorMessage(null);
                        setValid(true);
                    } else {
                        setErrorMessage(Messages.PLAYBACK_PREFERENCE_PERFECTO_CLOUD_MOBILE_USERNAME_ENTER);
                        setValid(false);
                    }
                }
            }
        });
        addAccessibilityListener(perfectoDevCloudUserText, Messages.PLAYBACK_PREFERENCE_PERFECTO_MOBILE_CLOUD_USERNAME_TEXT);

        Composite devMobileCloudPasswdCompisite = new Composite(parent, 1);
        devMobileCloudPasswdCompisite.setLayout(new GridLayout(2, false));
        devMobileCloudPasswdCompisite.setLayoutData(new GridData(1, SWT.CENTER, true, false));
    }

    /**
     * Builds the pCloudy host, user name and API key fields; all three start disabled and are
     * checked with validateFieldForPCloudyDevice.
     */
    private void addPCloudyDeviceCloudUrlAndCredsOptions(Composite outer) {
        Composite parent = new Composite(outer, 1);
        parent.setLayout(new GridLayout(2, false));
        parent.setLayoutData(new GridData(1, SWT.CENTER, true, false));
        pcloudyDevCloudCheckButton = new Button(parent, SWT.CHECK);
        pcloudyDevCloudCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        pcloudyDevCloudCheckButton.setText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_HOSTNAME_TEXT);
        pcloudyDevCloudCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_URL_TOOLTIP);

        // The box enables or disables all three pCloudy texts together.
        pcloudyDevCloudCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                pcloudyDevCloudURLText.setEnabled(eventSelection);
                pcloudyDevCloudUserText.setEnabled(eventSelection);
                pcloudyDevCloudApiKeyText.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });

        pcloudyDevCloudURLText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        pcloudyDevCloudURLText.setEnabled(false);
        GridData gdForBitbarURL = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdForBitbarURL.horizontalIndent = 30;
        gdForBitbarURL.widthHint = 200;
        pcloudyDevCloudURLText.setLayoutData(gdForBitbarURL);
        pcloudyDevCloudURLText.setToolTipText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_URL_TOOLTIP);

        // Like Perfecto's host, this check runs even while the field is disabled, passing anything
        // when the pCloudy box is unchecked.
        pcloudyDevCloudURLText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validateFieldForPCloudyDevice(((Text) event.getSource()).getText())) {
                    setErrorMessage(null);
                    setValid(true);
                } else {
                    setErrorMessage(Messages.PLAYBACK_PREFERENCE_PCLOUDY_CLOUD_MOBILE_HOST);
                    setValid(false);
                }
            }
        });
        addAccessibilityListener(pcloudyDevCloudURLText, Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_URL_TOOLTIP);

        Label appiumPortLabel = new Label(parent, SWT.NONE);
        appiumPortLabel.setText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_USERNAME_TEXT);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        appiumPortLabel.setLayoutData(gds1);
        pcloudyDevCloudUserText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        pcloudyDevCloudUserText.setEnabled(false);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = 150;
        gd.horizontalIndent = 30;
        pcloudyDevCloudUserText.setLayoutData(gd);
        pcloudyDevCloudUserText.setToolTipText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_USERNAME_TOOLTIP);
        // User name and API key are checked only while enabled; an empty value with the box
        // checked marks the page invalid.
        pcloudyDevCloudUserText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (pcloudyDevCloudUserText.isEnabled()) {
                    if (validateFieldForPCloudyDevice(((Text) event.getSource()).getText())) {
                        setErrorMessage(null);
                        setValid(true);
                    } else {
                        setErrorMessage(Messages.PLAYBACK_PREFERENCE_PCLOUDY_CLOUD_MOBILE_USERNAME);
                        setValid(false);
                    }
                }
            }
        });
        addAccessibilityListener(pcloudyDevCloudUserText, Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_USERNAME_TEXT);

        Label pcloudyApiKeyLabel = new Label(parent, SWT.NONE);
        pcloudyApiKeyLabel.setText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_APIKEY_TEXT);
        GridData apiKeyLabelData = new GridData();
        apiKeyLabelData.horizontalIndent = 0;
        pcloudyApiKeyLabel.setLayoutData(apiKeyLabelData);
        // The API key text is saved by performOk through putSecret, not into the store.
        pcloudyDevCloudApiKeyText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        pcloudyDevCloudApiKeyText.setEnabled(false);
        GridData apiKeyTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        apiKeyTextData.widthHint = 150;
        apiKeyTextData.horizontalIndent = 30;
        pcloudyDevCloudApiKeyText.setLayoutData(apiKeyTextData);
        pcloudyDevCloudApiKeyText.setToolTipText(Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_APIKEY_TOOLTIP);
        pcloudyDevCloudApiKeyText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (pcloudyDevCloudApiKeyText.isEnabled()) {
                    if (validateFieldForPCloudyDevice(((Text) event.getSource()).getText())) {
                        setErrorMessage(null);
                        setValid(true);
                    } else {
                        setErrorMessage(Messages.PLAYBACK_PREFERENCE_PCLOUDY_CLOUD_MOBILE_APIKEY);
                        setValid(false);
                    }
                }
            }
        });
        addAccessibilityListener(pcloudyDevCloudApiKeyText, Messages.PLAYBACK_PREFERENCE_PCLOUDY_MOBILE_CLOUD_APIKEY_TEXT);

        Composite devMobileCloudPasswdCompisite = new Composite(parent, 1);
        devMobileCloudPasswdCompisite.setLayout(new GridLayout(2, false));
        devMobileCloudPasswdCompisite.setLayoutData(new GridData(1, SWT.CENTER, true, false));
    }

    /**
     * Builds all Bitbar rows: box and host, key with refresh button, project combo with type
     * label, device-group combo and test run name. Indents are chosen per OS so the fields line
     * up, wider on linux.
     */
    private void addBitbarDeviceCloudUrlAndCredsOptions(Composite parent) {
        String currentOS = Platform.getOS();
        Composite compositeForButton = new Composite(parent, 1);
        compositeForButton.setLayout(new GridLayout(2, false));
        compositeForButton.setLayoutData(new GridData(1 , SWT.CENTER, true, false));

        bitbarDevCloudCheckButton = new Button(compositeForButton, SWT.CHECK);
        bitbarDevCloudCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        bitbarDevCloudCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_HOST);
        bitbarDevCloudCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_URL_TOOLTIP);

        // Toggling the box enables or disables every Bitbar input, clears any error, marks the
        // page valid and resets both fetch flags, so the next combo click fetches with the current
        // credentials.
        bitbarDevCloudCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                bitbarDevCloudURLText.setEnabled(eventSelection);
                bitbarDevCloudAPIKeyText.setEnabled(eventSelection);
                birbarDevCloudProjectTestRun.setEnabled(eventSelection);
                projectCombo.setEnabled(eventSelection);
                deviceGroupCombo.setEnabled(eventSelection);
                setErrorMessage(null);
                setValid(true);
                projectActionTaken = false;
                deviceActionTaken = false;
                bitbarDevCloudValidateButton.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });

        bitbarDevCloudURLText = new Text(compositeForButton, SWT.SINGLE | SWT.BORDER);
        bitbarDevCloudURLText.setEnabled(false);
        GridData gdForBitbarURL = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdForBitbarURL.horizontalIndent = 45;
        gdForBitbarURL.widthHint = 200;
        bitbarDevCloudURLText.setLayoutData(gdForBitbarURL);
        bitbarDevCloudURLText.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_URL_TOOLTIP);

        // Any host edit resets both fetch flags; the next mouse event on a combo refetches with
        // the new host.
        bitbarDevCloudURLText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                projectActionTaken = false;
                deviceActionTaken = false;
            }
        });
        addAccessibilityListener(bitbarDevCloudURLText, Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_URL_TOOLTIP);

        // Three-column row: label, key text in its own composite, and the refresh button.
        Composite compositeForAPIKey = new Composite(parent, 1);
        compositeForAPIKey.setLayout(new GridLayout(3, false));
        compositeForAPIKey.setLayoutData(new GridData(1 , SWT.CENTER, true, false));

        Label mobileCloudapikeyLabel = new Label(compositeForAPIKey, SWT.NONE);
        mobileCloudapikeyLabel.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_APIKEY_TEXT);
        GridData gds2 = new GridData();
        gds2.horizontalIndent = 0;
        mobileCloudapikeyLabel.setLayoutData(gds2);

        Composite devMobileCloudAPiComposite = new Composite(compositeForAPIKey, 1);
        devMobileCloudAPiComposite.setLayout(new GridLayout(2, false));
        devMobileCloudAPiComposite.setLayoutData(new GridData(1, SWT.CENTER, true, false));
        bitbarDevCloudAPIKeyText = new Text(devMobileCloudAPiComposite, SWT.SINGLE | SWT.BORDER);
        bitbarDevCloudAPIKeyText.setEnabled(false);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // On linux the key text is indented 95 pixels, elsewhere 80, to line up with the other
        // Bitbar rows.
        if ("linux".equals(currentOS)) {
            gd.horizontalIndent = 95;
        } else {
            gd.horizontalIndent = 80;
        }
        gd.widthHint = 150;
        bitbarDevCloudAPIKeyText.setLayoutData(gd);
        bitbarDevCloudAPIKeyText.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_APIKEY_TOOLTIP);
        // Editing the key resets both fetch flags; then, while the field is enabled, empty text
        // fails when the Bitbar box is checked.
        bitbarDevCloudAPIKeyText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                projectActionTaken = false;
                deviceActionTaken = false;
                if (bitbarDevCloudAPIKeyText.isEnabled()) {
                    if (validateFieldForBitbarDevice(((Text) event.getSource()).getText())) {
                        setErrorMessage(null);
                        setValid(true);
                    } else {
                        setErrorMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_APIKEY_ENTER);
                        setValid(false);
                    }
                }
            }
        });
        addAccessibilityListener(bitbarDevCloudAPIKeyText, Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_APIKEY_TEXT);

        bitbarDevCloudValidateButton = new Button(compositeForAPIKey, SWT.PUSH);
        bitbarDevCloudValidateButton.setEnabled(false);
        bitbarDevCloudValidateButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));

        // The refresh image is created here and disposed with the button, so each page instance
        // frees its own copy.
        Image image = IMG.GetImageDescriptor("refresh/refresh.ico").createImage();
        bitbarDevCloudValidateButton.setImage(image);
        bitbarDevCloudValidateButton.addDisposeListener(e -> image.dispose());
        bitbarDevCloudValidateButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_DEVICE_CLOUD_PROJECT_AND_DEVICE_GROUP_REFRESH_TOOLTIP);

        // Refresh sets isRefresh first so the fetch methods bypass their cache checks during this
        // pass.
        bitbarDevCloudValidateButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent val) {
                isRefresh = true;
                onClickRefeshBitbarProjectAndDeviceGroup();
            }

            public void widgetDefaultSelected(SelectionEvent arg0) {

            }
        });

        Composite compositeForProjects = new Composite(parent, 1);
        compositeForProjects.setLayout(new GridLayout(2, false));
        compositeForProjects.setLayoutData(new GridData(1 , SWT.CENTER, true, false));

        Label bitbarProjectLabel = new Label(compositeForProjects, SWT.NONE);
        bitbarProjectLabel.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_PROJECT_TEXT);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        bitbarProjectLabel.setLayoutData(gds1);

        // Initial project items come from the static list left by an earlier page; with none, a
        // single "None" item is shown.
        if (bitbarprojectList.size() > 0) {
            int i = 0;
            String[] projectNames = new String[bitbarprojectList.size()];
            for (Entry<Long, DeviceCloudProject> map : bitbarprojectList.entrySet()) {
                projectNames[i] = map.getValue().getName();
                i++;
            }
            createChoiceCombo(compositeForProjects, projectNames, 0, false, Combo.class);
        } else {
            String str[] = {"None"};
            createChoiceCombo(compositeForProjects, str, 0, false, Combo.class);
        }

        Composite bitbarDeviceComposite = new Composite(parent, 1);
        bitbarDeviceComposite.setLayout(new GridLayout(2, false));
        bitbarDeviceComposite.setLayoutData(new GridData(1));
        Label bitbarDeviceDetailsLabel = new Label(bitbarDeviceComposite, SWT.NONE);
        bitbarDeviceDetailsLabel.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_DEVICE_CLOUD_TEXT);
        bitbarDeviceDetailsLabel.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_DEVICE_CLOUD_TOOLTIP);
        GridData deviceLabelData = new GridData();
        gds1.horizontalIndent = 0;
        bitbarDeviceDetailsLabel.setLayoutData(deviceLabelData);

        // Initial device-group items follow the same rule, using display names.
        if (bitbarDeviceGroups.size() > 0) {
            int i = 0;
            String[] deviceGroupNames = new String[bitbarDeviceGroups.size()];
            for (Entry<Long, DeviceCloudDeviceGroups> map : bitbarDeviceGroups.entrySet()) {
                deviceGroupNames[i] = map.getValue().getDisplayName();
                i++;
            }
             createDeviceChoiceCombo(bitbarDeviceComposite, deviceGroupNames, 0, false, new SelectionAdapter() {}, Combo.class);
        } else {
            String str[] = {"None"};
            createDeviceChoiceCombo(bitbarDeviceComposite, str, 0, false, new SelectionAdapter() {}, Combo.class);
        }

        Composite bitbarTestRunComposite = new Composite(parent, 1);
        bitbarTestRunComposite.setLayout(new GridLayout(2, false));
        bitbarTestRunComposite.setLayoutData(new GridData(1 , SWT.CENTER, true, false));

        Label bitbarTestRun = new Label(bitbarTestRunComposite, SWT.NONE);
        bitbarTestRun.setText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_TEST_RUN_NAME_TOOLTIP);
        GridData testRunLabelData = new GridData();
        testRunLabelData.horizontalIndent = 0;
        bitbarTestRun.setLayoutData(testRunLabelData);
        // Test run name text; starts disabled and is enabled by the Bitbar box.
        birbarDevCloudProjectTestRun = new Text(bitbarTestRunComposite, SWT.SINGLE | SWT.BORDER);
        birbarDevCloudProjectTestRun.setEnabled(false);
        birbarDevCloudProjectTestRun.setData("runtest");
        GridData testRunTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A 90-pixel indent on linux, 78 elsewhere, to line up with the key text.
        if ("linux".equals(currentOS)) {
            testRunTextData.horizontalIndent = 90;
        } else {
            testRunTextData.horizontalIndent = 78;
        }
        testRunTextData.widthHint = 150;
        birbarDevCloudProjectTestRun.setLayoutData(testRunTextData);
        birbarDevCloudProjectTestRun.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_TEST_RUN_NAME_TOOLTIP);
        // While enabled: empty text fails when the Bitbar box is checked; otherwise a name of
        // MAX_TEST_RUN_LENGTH or more characters fails with the length message. Example: 252
        // characters is refused, 251 accepted.
        birbarDevCloudProjectTestRun.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (birbarDevCloudProjectTestRun.isEnabled()) {
                    if (validateFieldForBitbarDevice(((Text) event.getSource()).getText())) {
                        if (((Text) event.getSource()).getText().length() >= MAX_TEST_RUN_LENGTH ) {
                            setErrorMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_RESTTEST_LENGTH);
                            setValid(false);
                        } else {
                            setErrorMessage(null);
                            setValid(true);
                        }
                    } else {
                        setErrorMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_APIKEY_ENTER);
                        setValid(false);
                    }
                }
            }
        });
        addAccessibilityListener(birbarDevCloudProjectTestRun, Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_APIKEY_TEXT);
    }

    /**
     * Builds the read-only project combo and the OS-type label beside it in a two-column
     * composite, and returns the combo. Only Combo.class builds a combo; the project flag is reset
     * so the first mouse event fetches.
     */
    public Control createChoiceCombo(Composite parent, String[] contents, int defaultSelection, boolean sort, Class<?> ms_comboType) {
        projectActionTaken = false ;
        if (defaultSelection < 0 || defaultSelection > contents.length-1) {
            defaultSelection = 0 ;
        }
        Composite compositeForProjectsAndOsType = new Composite(parent, 1);
        compositeForProjectsAndOsType.setLayout(new GridLayout(2, false));
        compositeForProjectsAndOsType.setLayoutData(new GridData(1 , SWT.CENTER, true, false));

        if (ms_comboType.equals(Combo.class)) {
            // Read-only drop-down: the user can only pick fetched names, so the combo text equals
            // one of the items or is empty.
            int style =  SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY;
            projectCombo = new Combo(compositeForProjectsAndOsType, style);
            GridData data = new GridData();
            String curr = Platform.getOS();
            // Linux gets a wider, further-indented combo: indent 92 and width 270 pixels, against
            // 82 and 150 elsewhere.
            if ("linux".equals(curr)) {
             data.horizontalIndent = 92;
             data.widthHint = 270;
            } else {
                data.horizontalIndent = 82;
                data.widthHint = 150;
            }
            projectCombo.setLayoutData(data);
            for (int i=0;i<contents.length; i++) {
                projectCombo.add(contents[i]);
            }
            // Any mouse press, release or double click calls actionForProjectEvent. After the
            // first fetch, projectActionTaken stops repeat fetches; the credential check still
            // runs each time, and isUpdatedCredential turns an unchanged pair into a no-op.
            projectCombo.addMouseListener(new MouseListener() {

                @Override
                public void mouseDoubleClick(MouseEvent arg0) {
                    actionForProjectEvent();
                }

                @Override
                public void mouseDown(MouseEvent arg0) {
                    actionForProjectEvent();
                }

                @Override
                public void mouseUp(MouseEvent arg0) {
                    actionForProjectEvent();
                }

            });
            projectCombo.setItems(contents);
            projectCombo.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_PROJECT_TOOLTIP);
            // A new selection records its position, resets both fetch flags and updates the OS
            // type, which may also clear the device groups.
            projectCombo.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    indexOfProject = projectCombo.getSelectionIndex();
                    projectActionTaken = false;
                    deviceActionTaken = false;
                    actionTakenTimeOfProjectSelection();
                }
            });
        }

        // Label showing the selected project's OS type; it sits in the combo's composite, after
        // the combo.
        bitbarDevCloudProjectType = new Label(compositeForProjectsAndOsType, SWT.SHADOW_IN);
        bitbarDevCloudProjectType.setEnabled(true);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        gridData.heightHint = 20;
        bitbarDevCloudProjectType.setLayoutData(gridData);
        bitbarDevCloudProjectType.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_PROJECT_TYPE_TOOPTIP);
        bitbarDevCloudProjectType.setSize(new Point(10, 100));
        // Reselects the static position; Combo.select ignores a position outside the current
        // items.
        projectCombo.select(indexOfProject);
        return projectCombo;
    }

   /**
    * Runs after a project selection. It finds the project whose name matches the combo text,
    * ignoring case, shows its OS type and writes that type to the store at once, before OK. If
    * isUpdatedProjectSelection reports a change, the device groups and their combo are emptied, so
    * groups must be fetched again for the new OS type.
    */
   public void actionTakenTimeOfProjectSelection() {
       // With no items there is nothing to match, and the page's validity is left as it is.
       if (projectCombo.getItems().length <= 0) {
           return;
       }
       for (Entry<Long, DeviceCloudProject> map : bitbarprojectList.entrySet()) {
          DeviceCloudProject deviceCloudProject = map.getValue();
          if (deviceCloudProject.getName().equalsIgnoreCase(projectCombo.getText())) {
              bitbarDevCloudProjectType.setText(deviceCloudProject.getOsType());
              store.setValue("bitbar.projecttype", deviceCloudProject.getOsType());
              if (isUpdatedProjectSelection()) {
                  bitbarDeviceGroups.clear();
                  deviceGroupCombo.removeAll();
                  deviceGroupCombo.setEnabled(true);
              }
          }
       }
       // The error message is cleared and the page marked valid whether or not a project matched.
       setErrorMessage(null);
       setValid(true);
    }

    /**
     * Builds the read-only device-group combo directly in the given composite and returns it; the
     * device flag is reset so the first mouse event fetches.
     */
    public Control createDeviceChoiceCombo(Composite parent, String[] contents, int defaultSelection, boolean sort, SelectionListener selectionListener, Class<?> ms_comboType) {
        deviceActionTaken = false ;
        if (defaultSelection < 0 || defaultSelection > contents.length-1) {
            defaultSelection = 0 ;
        }
        if (ms_comboType.equals(Combo.class)) {
            int style =  SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY;
            deviceGroupCombo = new Combo(parent, style);
            GridData data = new GridData();
            String curr = Platform.getOS();
            if ("linux".equals(curr)) {
                data.horizontalIndent = 58;
                data.widthHint = 270;
            } else {
                data.horizontalIndent = 53;
                data.widthHint = 150;
            }
            deviceGroupCombo.setLayoutData(data);
            for (int i=0;i<contents.length; i++) {
                deviceGroupCombo.add(contents[i]);
            }
            // Any mouse event calls actionForDeviceEvent; deviceActionTaken limits the fetch to
            // once until the flag is reset.
            deviceGroupCombo.addMouseListener(new MouseListener() {

                @Override
                public void mouseDoubleClick(MouseEvent arg0) {
                    actionForDeviceEvent();
                }

                @Override
                public void mouseDown(MouseEvent arg0) {
                   actionForDeviceEvent();
                }

                @Override
                public void mouseUp(MouseEvent arg0) {
                    actionForDeviceEvent();
                }

            });
            deviceGroupCombo.setItems(contents);
            deviceGroupCombo.setToolTipText(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_DEVICE_CLOUD_TOOLTIP);
            // A selection stores its position and writes the id of the group whose display name
            // matches, ignoring case, to "bitbar.devicecloud.devicegroup.id" right away. If two
            // groups share a name, the last one in map order wins.
            deviceGroupCombo.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    indexOfDevice = deviceGroupCombo.getSelectionIndex();
                    bitbarDeviceGroups.forEach((key, val) -> {
                        if (val.getDisplayName().equalsIgnoreCase(deviceGroupCombo.getText())) {
                            store.setValue("bitbar.devicecloud.devicegroup.id", key.longValue());
                        }
                    });
                    setErrorMessage(null);
                    setValid(true);
                }
            });
        }
        deviceGroupCombo.select(indexOfDevice);
        return deviceGroupCombo;
    }

    /**
     * Host check: any non-empty text passes, with no format check. On failure it sets its message
     * and invalidates the page; on success it clears the message only if it is its own, so another
     * field's error stays.
     */
    private void verifyAppiumURL(String url) {

        // Verify Host address

        boolean isValidUrl = false;
        if (!url.isEmpty()) {
            isValidUrl = true;
        }
        if (!isValidUrl) {
            setErrorMessage(Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_HOST_TOOLTIP);
            setValid(false);
            return;
        }
        if (Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_HOST_TOOLTIP.equals(getErrorMessage())) {
            removeErrorMessage();
        }

    }

    /**
     * Port check: the text must parse as an int above zero. Examples: "4723" passes, while "0",
     * "-5", "abc" and "" fail; any value above zero passes, such as 70000. On success it clears
     * only its own message.
     */
    private void verifyAppiumPort(String port) {

        // Verify port for validity

        boolean validPort = false;

        if (!port.isEmpty()) {
            try {
                // A parse failure is swallowed and simply leaves validPort false.
                int portNum = new Integer(port);
                if (portNum > 0) {
                    validPort = true;
                }
            } catch (Exception e) {
            }
        }

        if (!validPort) {
            setErrorMessage(Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_TOOLTIP);
            setValid(false);
            return;
        }

        if (Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_TOOLTIP.equals(getErrorMessage())) {
            removeErrorMessage();
        }

    }

    /**
     * Android section; its row is built by addAndroidDeviceID.
     */
    private void createAndroidDevSettingsSection(Composite parent) {
        androidDevSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        androidDevSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_ANDROIDDEV_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        androidDevSettingseGroup.setLayout(new GridLayout());
        androidDevSettingseGroup.setLayoutData(gds1);
        addAndroidDeviceID(androidDevSettingseGroup);
    }

    /**
     * Four-column Android row: device box, device ID text and real-device box.
     */
    private void addAndroidDeviceID(Composite parent) {
        androidDevComposite = new Composite(parent, 0);
        androidDevComposite.setLayout(new GridLayout(4, false));
        androidDevComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        androidDevIDCheckButton = new Button(androidDevComposite, SWT.CHECK);
        androidDevIDCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        androidDevIDCheckButton.setText(Messages.PLAYBACK_PREFERENCE_ANDROIDDEID_TEXT);
        androidDevIDCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_ANDROIDDEID_TOOLTIP);
        // The device box enables the ID text and the real-device box, then revalidates, so
        // unchecking removes a pending empty-ID error.
        androidDevIDCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                androidDevIDText.setEnabled(eventSelection);
                androidRealDeviceCheckButton.setEnabled(eventSelection);
                validateRequiredFields();
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });
        androidDevIDText = new Text(androidDevComposite, SWT.SINGLE | SWT.BORDER);
        androidDevIDText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        androidDevIDText.setToolTipText(Messages.PLAYBACK_PREFERENCE_ANDROIDDEID_TOOLTIP);

        androidDevIDText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateRequiredFields();
            }
        });
        addAccessibilityListener(androidDevIDText, Messages.PLAYBACK_PREFERENCE_ANDROIDDEID_TEXT);

        androidRealDeviceCheckButton = new Button(androidDevComposite, SWT.CHECK);
        androidRealDeviceCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        androidRealDeviceCheckButton.setText(Messages.PLAYBACK_PREFERENCE_ISANDROIDREALDEV_SETTING);
        androidRealDeviceCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_ISANDROIDREALDEV_SETTING_TOOLTIP);

    }

    /**
     * Device ID check: non-empty passes; on success it clears only its own message, like the
     * Appium checks.
     */
    private void verifyAndroidDeviceID(String deviceID) {

        // Verify device name

        boolean validDeviceID = false;

        if (!deviceID.isEmpty()) {
            validDeviceID = true;
        }

        if (!validDeviceID) {
            setErrorMessage(Messages.PLAYBACK_PREFERENCE_ANDROIDDENAME_TOOLTIP);
            setValid(false);
            return;
        }

        if (Messages.PLAYBACK_PREFERENCE_ANDROIDDENAME_TOOLTIP.equals(getErrorMessage())) {
            removeErrorMessage();
        }

    }

    /**
     * Runs three required-field checks in order: Android device ID, Appium port, Appium host. Each
     * runs only while its field is enabled; otherwise it removes only its own message. All share
     * one message slot, so a later failure replaces an earlier one: with an empty device ID and an
     * empty port, the port message shows, and the page is invalid either way.
     */
    private void validateRequiredFields() {

        // The real-device box, not the ID text, is the enabled-state signal for the Android check.
        if (androidRealDeviceCheckButton.isEnabled()) {
            verifyAndroidDeviceID(androidDevIDText.getText());

        } else {
            if (Messages.PLAYBACK_PREFERENCE_ANDROIDDENAME_TOOLTIP.equals(getErrorMessage())) {
                removeErrorMessage();
            }
        }
        if (devAppiumPortText.isEnabled()) {
            verifyAppiumPort(devAppiumPortText.getText());
        } else {
             if (Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_TOOLTIP.equals(getErrorMessage())) {
                 removeErrorMessage();
             }
        }
        if (devAppiumURLText.isEnabled()) {
            verifyAppiumURL(devAppiumURLText.getText());
        } else {
             if (Messages.PLAYBACK_PREFERENCE_LOCALAPPIUM_HOST_TOOLTIP.equals(getErrorMessage())) {
                 removeErrorMessage();
             }
        }
    }

    /**
     * Clears the message and marks the page valid; every caller first checks that the current
     * message is its own.
     */
    private void removeErrorMessage() {
        setErrorMessage(null);
        setValid(true);
    }

    /**
     * iOS section; its row is built by addiOSDeviceID.
     */
    private void createiOSDevSettingsSection(Composite parent) {
        iOSDevSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        iOSDevSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_IOSDEVICE_SETTING);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        iOSDevSettingseGroup.setLayout(new GridLayout());
        iOSDevSettingseGroup.setLayoutData(gds1);
        addiOSDeviceID(iOSDevSettingseGroup);
    }

    /**
     * Four-column iOS row: device box, ID text, platform version label and text, followed by the
     * Xcode fields from addiOSDevelopCreds in the same grid, so they wrap onto the next row.
     */
    private void addiOSDeviceID(Composite parent) {
        iOSDevComposite = new Composite(parent, 0);
        iOSDevComposite.setLayout(new GridLayout(4, false));
        iOSDevComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        iOSDevIDCheckButton = new Button(iOSDevComposite, SWT.CHECK);
        iOSDevIDCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        iOSDevIDCheckButton.setText(Messages.PLAYBACK_PREFERENCE_IOSDEVICEID_TEXT);
        iOSDevIDCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_IOSDEVICEID_TOOLTIP);
        iOSDevIDCheckButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                 iOSDevIDText.setEnabled(eventSelection);
                 iOSDevPlatformVersionText.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });

        iOSDevIDText = new Text(iOSDevComposite, SWT.SINGLE | SWT.BORDER);
        iOSDevIDText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        iOSDevIDText.setToolTipText(Messages.PLAYBACK_PREFERENCE_IOSDEVICEID_TOOLTIP);

        iOSDevIDText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                verifyiOSDeviceID(((Text) event.getSource()).getText());
            }
        });
        addAccessibilityListener(iOSDevIDText, Messages.PLAYBACK_PREFERENCE_IOSDEVICEID_TEXT);

        Label iOSVersionLabel = new Label(iOSDevComposite, SWT.NONE);
        iOSVersionLabel.setText(Messages.PLAYBACK_PREFERENCE_DEVICE_PLATFORMVERSION_TEXT);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        iOSVersionLabel.setLayoutData(gds1);

        iOSDevPlatformVersionText = new Text(iOSDevComposite, SWT.NONE | SWT.BORDER);
        iOSDevPlatformVersionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
            }
        });
        iOSDevPlatformVersionText.setLayoutData(new GridData(50, -1));
        iOSDevPlatformVersionText.setToolTipText(Messages.PLAYBACK_PREFERENCE_DEVICE_PLATFORMVERSION_TOOLTIP);
        addAccessibilityListener(iOSDevPlatformVersionText, Messages.PLAYBACK_PREFERENCE_DEVICE_PLATFORMVERSION_TEXT);

        addiOSDevelopCreds(iOSDevComposite);



    }

    private void verifyiOSDeviceID(String port) {
    }

    /**
     * Adds the Xcode box, xcodeOrgIdText, a signing ID label and xcodeSigningId to the iOS grid;
     * the box enables both texts.
     */
    private void addiOSDevelopCreds(Composite parent) {
        xcodeOrgIdCheckButton = new Button(parent, SWT.CHECK);
        xcodeOrgIdCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        xcodeOrgIdCheckButton.setText(Messages.PLAYBACK_PREFERENCE_XCODEORGID);
        xcodeOrgIdCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_XCODEORGID_TOOLTIP);

        xcodeOrgIdCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                xcodeOrgIdText.setEnabled(eventSelection);
                xcodeSigningId.setEnabled(eventSelection);
            }

            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });
        xcodeOrgIdText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        xcodeOrgIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        xcodeOrgIdText.setToolTipText(Messages.PLAYBACK_PREFERENCE_XCODEORGID_TOOLTIP);
        xcodeOrgIdText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                verifyiOSDeviceID(((Text) event.getSource()).getText());
            }
        });
        addAccessibilityListener(xcodeOrgIdText, Messages.PLAYBACK_PREFERENCE_XCODEORGID);

        Label xcodeSigningIdLabel = new Label(parent, SWT.NONE);
        xcodeSigningIdLabel.setText(Messages.PLAYBACK_PREFERENCE_XCODESIGNINGID);
        GridData gds1 = new GridData();
        gds1.horizontalIndent = 0;
        xcodeSigningIdLabel.setLayoutData(gds1);

        xcodeSigningId = new Text(parent,  SWT.NONE | SWT.BORDER);
        xcodeSigningId.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
            }
        });
        xcodeSigningId.setLayoutData(new GridData(50, -1));
        xcodeSigningId.setToolTipText(Messages.PLAYBACK_PREFERENCE_XCODESIGNINGID_TOOLTIP);
        addAccessibilityListener(xcodeSigningId, Messages.PLAYBACK_PREFERENCE_XCODESIGNINGID);
    }

    /**
     * Chrome section on the Browser tab; createChromeBrowserProfileSection fills it.
     */
    private void createChromeBrowserSettingsSection(Composite parent) {
        chromeBrowserSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        chromeBrowserSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_CHROME);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        chromeBrowserSettingseGroup.setLayout(new GridLayout());
        chromeBrowserSettingseGroup.setLayoutData(gds1);
        createChromeBrowserProfileSection(chromeBrowserSettingseGroup);
    }

    /**
     * Chrome headless box in its own three-column composite; read only at load and save.
     */
    private void createChromeHeadlessModeEntry(Composite parent) {
        chromeHeadlessComposite = new Composite (parent, 0);
        chromeHeadlessComposite.setLayout(new GridLayout(3, false));
        chromeHeadlessComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        chromeHeadlessModeCheckButton = new Button(chromeHeadlessComposite, SWT.CHECK);
        chromeHeadlessModeCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        chromeHeadlessModeCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_CHROMEHEADLESSMODE);
        chromeHeadlessModeCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BROWESER_CHROMEHEADLESSMODE_TOOLTIP);
    }

    /**
     * Chrome rows in order: profile, device name, headless.
     */
    private void createChromeBrowserProfileSection(Composite parent) {
        createChromeBrowserUserProfileEntry(parent);
        createChromeBrowserDeviceNameEntry(parent);
        createChromeHeadlessModeEntry(parent);
    }

    /**
     * Chrome profile row; unlike the other browsers, its box also drives the device-name row.
     */
    private void createChromeBrowserUserProfileEntry(Composite parent) {
        chromeDirComposite = new Composite (parent, 0);
        chromeDirComposite.setLayout(new GridLayout(3, false));
        chromeDirComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        chromeUserProfileCheckButton = new Button(chromeDirComposite, SWT.CHECK);
        chromeUserProfileCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        chromeUserProfileCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_CHROME_USERPROFILE);

        // Checking the profile box enables the path and browse button and unchecks and disables
        // the device-name option; unchecking disables only the profile widgets and leaves the
        // device-name option as it was.
        chromeUserProfileCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                if (eventSelection) {
                    chromeProfileFolder.setEnabled(eventSelection);
                    chromeBrowserButton.setEnabled(eventSelection);
                    chromeDeviceNameCheckButton.setSelection(!eventSelection);
                    chromeDeviceNameText. setEnabled(!eventSelection);
                } else {
                    chromeUserProfileCheckButton.setSelection(false);
                    chromeProfileFolder.setEnabled(false);
                    chromeBrowserButton.setEnabled(false);
                }
            }
            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });
        chromeProfileFolder = new Text(chromeDirComposite, SWT.SINGLE | SWT.BORDER);
        chromeProfileFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Every edit runs verifyProfileSelection, as for the other browsers.
        chromeProfileFolder.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                verifyProfileSelection(((Text) event.getSource()).getText());
            }
        });

        chromeBrowserButton = new Button(chromeDirComposite, SWT.PUSH);
        chromeBrowserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        chromeBrowserButton.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_BROWSE);

        chromeBrowserButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent arg0) {
                onProfileFolderBrowse(CHROME);
            }
            public void widgetDefaultSelected(SelectionEvent arg0) {
                // Not used
            }
        });
    }

    /**
     * Chrome device-name row: box and name text, with no check on the name.
     */
    private void createChromeBrowserDeviceNameEntry(Composite parent) {
        chromeDeviceNameComposite= new Composite(parent, 0);
        chromeDeviceNameComposite.setLayout(new GridLayout(3, false));
        chromeDeviceNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        chromeDeviceNameCheckButton = new Button(chromeDeviceNameComposite, SWT.CHECK);
        chromeDeviceNameCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
        chromeDeviceNameCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_DEVICENAME);
        chromeDeviceNameCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BROWESER_DEVICENAME_TOOLTIP);

        // Checking enables the name and unchecks the profile box, disabling its path and browse
        // button; unchecking only disables the name.
        chromeDeviceNameCheckButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
                boolean eventSelection =  ((Button)event.widget).getSelection();
                if (eventSelection) {
                    chromeDeviceNameText.setEnabled(eventSelection);
                    chromeBrowserButton.setEnabled(!eventSelection);
                    chromeUserProfileCheckButton.setSelection(!eventSelection);
                    chromeProfileFolder.setEnabled(!eventSelection);
                } else {
                    chromeDeviceNameCheckButton.setSelection(false);
                    chromeDeviceNameText.setEnabled(false);
                }
            }
            public void widgetSelected(SelectionEvent event) {
                widgetDefaultSelected(event);
            }
        });
        chromeDeviceNameText = new Text(chromeDeviceNameComposite, SWT.SINGLE | SWT.BORDER);
        chromeDeviceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        chromeDeviceNameText.setToolTipText(Messages.PLAYBACK_PREFERENCE_BROWESER_DEVICENAME_TOOLTIP);
        chromeDeviceNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
            }
        });
        addAccessibilityListener(chromeDeviceNameText, Messages.PLAYBACK_PREFERENCE_BROWESER_DEVICENAME_TOOLTIP);
    }

    /**
     * Desktop playback options: record-after-playback and the box saved as "webui.responsetime".
     */
    private void PlaybackOptionsSection(Composite parent) {
        PlaybackProfileGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(PlaybackProfileGroup, 1);
        PlaybackProfileGroup.setText(Messages.PLAYBACK_PREFERENCE_OPTIONS_GROUP);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        PlaybackProfileGroup.setLayout(new GridLayout());
        PlaybackProfileGroup.setLayoutData(gds1);
        Composite playbackOptionsParent = new Composite(PlaybackProfileGroup, 0);
        playbackOptionsParent.setLayout(new GridLayout(1,false));
        recorderAfterPlayback = new Button(playbackOptionsParent,SWT.CHECK);
        recorderAfterPlayback.setLayoutData(new GridData());
        recorderAfterPlayback.setText(Messages.PLAYBACK_PREFERENCE_RECORD_AFTER_PLAYBACK);
        recorderAfterPlayback.setToolTipText(Messages.PLAYBACK_PREFERENCE_RECORD_AFTER_PLAYBACK_DESCRIPTION);
        gds1 = new GridData();
        recorderAfterPlayback.setLayoutData(gds1);

        noPerfData = new Button(playbackOptionsParent,SWT.CHECK);
        noPerfData.setText(Messages.PLAYBACK_PREFERENCE_COLLECT_PERFORMANCE_DATA);
        noPerfData.setToolTipText(Messages.PLAYBACK_PREFERENCE_COLLECT_PERFORMANCE_DATA_TOOLTIP);
        noPerfData.setLayoutData(new GridData(1, 1, false, false));

    }

    /**
     * Browser-data clearing options: clear cache and clear history boxes, read only at load and
     * save.
     */
    private void clearBrowserDataOptionsSection(Composite parent) {
        clearBrowserDataGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(clearBrowserDataGroup, 1);
        clearBrowserDataGroup.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_OPTIONS_GROUP);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        clearBrowserDataGroup.setLayout(new GridLayout());
        clearBrowserDataGroup.setLayoutData(gds1);
        Composite clearBrowserDataOptionsParent = new Composite(clearBrowserDataGroup, 0);
        clearBrowserDataOptionsParent.setLayout(new GridLayout(1,false));
        clearCache = new Button(clearBrowserDataOptionsParent,SWT.CHECK);
        clearCache.setLayoutData(new GridData());
        clearCache.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE);
        clearCache.setToolTipText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE_DESCRIPTION);
        clearCache.setLayoutData(new GridData(1, 1, false, false));

        clearHistory = new Button(clearBrowserDataOptionsParent,SWT.CHECK);
        clearHistory.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY);
        clearHistory.setToolTipText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY_DESCRIPTION);
        clearHistory.setLayoutData(new GridData(1, 1, false, false));

    }

    /**
     * AFT section: channel count text and the local-computer-as-agent box, in a two-column grid.
     */
    private void AFTProfileSection(Composite parent){
        AFTProfileGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        setTabLayout(parent, 1);
        AFTProfileGroup.setText(Messages.PLAYBACK_PREFERENCE_AFT_GROUP);
        GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        AFTProfileGroup.setLayout(new GridLayout());
        AFTProfileGroup.setLayoutData(gds1);

        Composite aftParent = new Composite(AFTProfileGroup, 0);
        aftParent.setLayout(new GridLayout(2,false));

        Label channelCountLabel = new Label(aftParent, SWT.NONE);
        channelCountLabel.setText(Messages.PLAYBACK_PREFERENCE_AFT_CHANNEL_COUNT);
        gds1 = new GridData();
        gds1.horizontalIndent = 0;
        channelCountLabel.setLayoutData(gds1);

        channelCount = new Text(aftParent, SWT.NONE | SWT.BORDER);
        channelCount.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                verifyChannelCount(((Text) event.getSource()).getText());
            }
        });

        channelCount.setLayoutData(new GridData(50, -1));
        addAccessibilityListener(channelCount, Messages.PLAYBACK_PREFERENCE_AFT_CHANNEL_COUNT);

        considerLocalCompAsAgent = new Button(aftParent, SWT.CHECK);
        considerLocalCompAsAgent.setLayoutData(new GridData());
        considerLocalCompAsAgent.setText(Messages.PLAYBACK_PREFERENCE_AFT_CONSIDER_LOCALCOMPOUTER_ASAGENT);
        gds1 = new GridData();
        considerLocalCompAsAgent.setLayoutData(gds1);

    }

    /**
     * Channel count check: a whole number above zero passes, such as "5"; "", "0" and "x" fail.
     * Unlike the Appium checks, success clears any error message, including one set by another
     * field.
     */
    private void verifyChannelCount(String countStr) {
        boolean validChannelCount = false;

        if (!countStr.isEmpty()) {
            try {
                int count = new Integer(countStr);
                if (count > 0)
                    validChannelCount = true;
            } catch (Exception e) {
            }
        }

        if (!validChannelCount) {
            setErrorMessage(Messages.PLAYBACK_PREFERENCE_AFT_INVALID_CHANNEL_COUNT_ERRMESSAGE);
            setValid(false);
            return;
        }

        setErrorMessage(null);
        setValid(true);
    }

    /**
     * Gives screen readers the given text as the control's accessible name; the key is already a
     * display text from Messages.
     */
    private void addAccessibilityListener(Control control, final String key) {
        control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = key;
            }
        });
    }



    /**
     * Saves every widget in a fixed order: report, browsers, AFT, Chrome extras, devices,
     * Perfecto, pCloudy, browser-data clearing, then Bitbar, followed by the Bitbar and pCloudy
     * checks. A false return keeps the page open, but everything written before that point stays
     * in the store.
     */
    @Override
    public boolean performOk() {
        if (PDLog.INSTANCE.wouldLog(PlaybackUIPlugin.getDefault(), 11)) {
            PDLog.INSTANCE.log(PlaybackUIPlugin.getDefault(),
                    "CRRTWW0143I_PLAYBACK_PREFERENCE", 11,
                    new String[] { "ok", String.valueOf(screenshotEnable.getSelection()),
                            //$NON-NLS-1$
                            String.valueOf(screenshotStepGroup.getData()), String.valueOf(noPerfData.getSelection()),
                            String.valueOf(highlight.getSelection()) }); // log message
        }

        // store Report Properties
        store.setValue("webui.screenshot.type", screenshotType.getSelection() ? "PAGE" : "DESKTOP");
        // Screenshot enable and step are saved separately; the step comes from the group data,
        // which holds a code even while screenshots are off.
        store.setValue("webui.report.screenshots", screenshotEnable.getSelection());
        store.setValue("webui.screenshot.step", screenshotStepGroup.getData().toString());
        store.setValue("webui.responsetime", noPerfData.getSelection());
        store.setValue("webui.highlight", highlight.getSelection());
        // The execution plugin's store gets a step of "NONE" while screenshots are off, and
        // highlight as the text "true" or "false".
        LTExecutionPlugin.getInstance().getPreferenceStore().setValue("webui.screenshot.step", screenshotEnable.getSelection() ? screenshotStepGroup.getData().toString(): "NONE");
        LTExecutionPlugin.getInstance().getPreferenceStore().setValue("webui.highlight", String.valueOf(highlight.getSelection()));

        // store Browser Settings Properties
        store.setValue("webui.firefox.profileselected", firefoxUserProfileCheckButton.getSelection());
        // Firefox's profile text is saved whether or not its box is checked, so the path survives
        // unchecking.
        store.setValue("webui.firefox.profile", firefoxProfileFolder.getText());
        store.setValue("webui.firefox.headlessmode.selected", firefoxHeadlessModeCheckButton.getSelection());
        store.setValue("webui.chrome.profile", chromeProfileFolder.getText());
        store.setValue("webui.edge.profileselected", edgeUserProfileCheckButton.getSelection());
        store.setValue("webui.edge.profile", edgeProfileFolder.getText());
        store.setValue("webui.edge.headlessmode.selected", edgeHeadlessModeCheckButton.getSelection());
        store.setValue("webui.opera.profileselected", operaUserProfileCheckButton.getSelection());
        store.setValue("webui.opera.profile", operaProfileFolder.getText());

        //store AFT Profile
        store.setValue("webui.aft.channelcount", channelCount.getText());
        // Record-after-playback and local-agent boxes are saved next to the channel count.
        store.setValue("webui.recording.playback", recorderAfterPlayback.getSelection());
        store.setValue("webui.aft.localcompasagent", considerLocalCompAsAgent.getSelection());

        // store additional options;
        store.setValue("webui.chrome.profileselected", chromeUserProfileCheckButton.getSelection());
        // Both Chrome options are saved as they stand; the listeners keep at most one of them
        // checked through the UI.
        store.setValue("webui.chrome.devicenameselected", chromeDeviceNameCheckButton.getSelection());
        store.setValue("webui.chrome.devicename", chromeDeviceNameText.getText());
        store.setValue("webui.chrome.headlessmode.selected", chromeHeadlessModeCheckButton.getSelection());

        // store Device Settings section properties
        store.setValue("webui.appium.options.selected", devAppiumURLCheckButton.getSelection());
        store.setValue("webui.appium.host", devAppiumURLText.getText());
        // Host and port are saved even when the Appium box is unchecked.
        store.setValue("webui.appium.port", devAppiumPortText.getText());

        store.setValue("webui.androiddevice.selected", androidDevIDCheckButton.getSelection());
        store.setValue("webui.androiddevice.name", androidDevIDText.getText());

        // The real-device flag is saved even while its box is disabled.
        store.setValue("webui.androidisrealdevice.selected", androidRealDeviceCheckButton.getSelection());
        store.setValue("webui.iosdevice.selected", iOSDevIDCheckButton.getSelection());
        store.setValue("webui.iosdevice.name", iOSDevIDText.getText());

        store.setValue("webui.iosdevice.platformversion", iOSDevPlatformVersionText.getText());

        store.setValue("webui.xcodeOrgId.selected", xcodeOrgIdCheckButton.getSelection());
        store.setValue("webui.xocdeSigningId.text", xcodeSigningId.getText());
        store.setValue("webui.xcodeOrgId.text", xcodeOrgIdText.getText());

        // store additional Perfecto Mobile Cloud Device group Settings

        store.setValue("perfecto.selected", perfectoDevCloudCheckButton.getSelection());
        String perfectoURL  = perfectoDevCloudURLText.getText();
        // A changed host is saved and triggers a Perfecto browser-list refresh; an unchanged host
        // does nothing.
        if (perfectoURL != null && !perfectoURL.equals(store.getString("perfecto.host"))) {
            store.setValue("perfecto.host", perfectoURL);
            updatePerfectoDeviceList();
        }
        // The token field's text is what goes into secure storage as "perfecto.securitytoken".
        String perfectoUsername = perfectoDevCloudUserText.getText();
        // A token that an earlier version saved in the store moves to secure storage too.
        if (perfectoUsername != null && (!perfectoUsername.equals(getSecret(store, "perfecto.securitytoken"))
                || !store.isDefault("perfecto.securitytoken"))) {
            // A failed secure write returns false here, before pCloudy, browser-clearing and
            // Bitbar values are saved.
            if (!putSecret("perfecto.securitytoken", perfectoUsername)) {
                return false;
            }
            // updatePerfectoDeviceList reloads at most once while the provider's flag stays set,
            // so a host and token change together cost one reload.
            updatePerfectoDeviceList();
        }

        //store additional pCloudy Device group Settings
        store.setValue("pcloudy.selected", pcloudyDevCloudCheckButton.getSelection());
        // pCloudy host and user name go to the store only when changed.
        String pCloudyURL  = pcloudyDevCloudURLText.getText();
        if ((pCloudyURL != null && !pCloudyURL.equals(store.getString("pcloudy.host")))) {
            store.setValue("pcloudy.host", pCloudyURL);
        }
        String  pCLoudyUsername = pcloudyDevCloudUserText.getText();
        if ((pCLoudyUsername != null && !pCLoudyUsername.equals(store.getString("pcloudy.username")))) {
            store.setValue("pcloudy.username", pCLoudyUsername);
        }
        String  pCLoudyApiKey = pcloudyDevCloudApiKeyText.getText();
        // Written when it differs from the current secret or the store still holds a copy;
        // putSecret then drops that copy, so later saves see the default and skip the write unless
        // the key changes.
        if ((pCLoudyApiKey != null && (!pCLoudyApiKey.equals(getSecret(store, "pcloudy.apikey")) || !store.isDefault("pcloudy.apikey")))) {
            if (!putSecret("pcloudy.apikey", pCLoudyApiKey)) {
                return false;
            }
        }

        //store clear browser data settings
        store.setValue("webui.browser.clearcache", clearCache.getSelection());
        store.setValue("webui.browser.clearhistory", clearHistory.getSelection());

        // The same two choices are also saved under the unprefixed keys; addPlaybackPreference
        // passes both pairs.
        store.setValue("browser.clearcache", clearCache.getSelection());
        store.setValue("browser.clearhistory", clearHistory.getSelection());

        // store additional Bitbar Device group Settings
        store.setValue("bitbar.selected", bitbarDevCloudCheckButton.getSelection());

        // store Bitbar Host address
        String bitbarURL  = bitbarDevCloudURLText.getText();
        if ((bitbarURL != null && !bitbarURL.equals(store.getString("bitbar.host")))) {
            store.setValue("bitbar.host", bitbarURL);
            // A new Bitbar host is saved and the Bitbar browser list reloaded.
            updateBitbarDeviceList();
        }

        //store BitbarTestRun name
        String runTest = birbarDevCloudProjectTestRun.getText();
        // The test run name is saved only when it changed.
        if ((runTest != null && !runTest.equals(store.getString("bitbar.testrun")))) {
            store.setValue("bitbar.testrun", runTest);
        }

        //store api key in secured manner
        String changedAPIKey = bitbarDevCloudAPIKeyText.getText();
        String previousAPIKey = null;
        try {
             // The node's current key is the comparison point, so an unchanged key costs no write
             // and no reload.
             previousAPIKey = node.get(BITBAR_APIKEY, "");
            if (changedAPIKey != null && !changedAPIKey.equals(previousAPIKey)) {
                node.put(BITBAR_APIKEY_KEY, changedAPIKey, true);
                updateBitbarDeviceList();
            }
        } catch (Exception e) {
            // A failed read is ignored; a failed write of the changed key keeps the page open.
            if (previousAPIKey != null) {
                setErrorMessage(e.toString());
                setValid(false);
                return false;
            }
        }

        // update project name and project os type
        String bitbarProject = "";
        // Only an enabled combo contributes a project; with the Bitbar box off the name stays
        // empty and the stored project is left alone.
        if (projectCombo.isEnabled() && projectCombo != null) {
             bitbarProject = projectCombo.getText();
        }
        // A newly chosen project is saved, the project list refetched if the credentials changed,
        // and the browser list reloaded.
        if ((bitbarProject != null && !bitbarProject.isEmpty() &&  !bitbarProject.equals(store.getString("bitbar.project")))) {
            store.setValue("bitbar.project", bitbarProject);
            addBirBarProjects(bitbarprojectList);
            updateBitbarDeviceList();
        }

        // actionTakenTimeOfProjectSelection already wrote the type when the project was picked, so
        // this usually finds the two equal.
        String bitbarProjectType = bitbarDevCloudProjectType.getText();
        if ((bitbarProjectType != null && !bitbarProjectType.equals(store.getString("bitbar.projecttype")))) {
            store.setValue("bitbar.projecttype", bitbarProjectType);
            updateBitbarDeviceList();
        }

        // update device group name and id
        if (bitbarDeviceGroups != null && !bitbarDeviceGroups.isEmpty()) {
            // With groups loaded, the id of the first group whose display name matches the combo
            // text, ignoring case, is saved; the combo must be enabled for a match.
            updateBitbarDeviceList();
            for (Entry<Long, DeviceCloudDeviceGroups> map : bitbarDeviceGroups.entrySet()) {
                  DeviceCloudDeviceGroups deviceCloudDeviceGroup = map.getValue();
                  if (deviceGroupCombo.isEnabled() && deviceGroupCombo != null) {
                      if (deviceCloudDeviceGroup.getDisplayName().equalsIgnoreCase(deviceGroupCombo.getText())) {
                          store.setValue("bitbar.devicecloud.devicegroup.id", map.getKey().longValue());
                          break;
                      }
                  }
            }
        }

        // Fetches projects again only when the credentials changed since the last successful
        // check, the list is empty, or a refresh is running.
        addBirBarProjects(bitbarprojectList);

        // Bitbar checks run after saving: an empty project or device-group combo text fails. A
        // shown "None" placeholder is non-empty, so it passes.
        boolean bitbarDevCloudOptionsSelected = store.getBoolean("bitbar.selected");
        if (bitbarDevCloudOptionsSelected) {
            if (projectCombo.getText().isEmpty()) {
                setErrorMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_TEST_PROJECT_SELECTION_IS_MISSING);
                setValid(false);
                return false;
            }
            if (deviceGroupCombo.getText().isEmpty()) {
                setErrorMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_MOBILE_CLOUD_TEST_DEVICE_GROUP_SELECTION_IS_MISSING);
                setValid(false);
                return false;
            }
        }

        // If the user select any device cloud in preference then need to validate the credential.
        boolean pcloudyDevCloudOptionsSelected = store.getBoolean("pcloudy.selected");

        // With pCloudy checked, the key, host and user name just read from the fields go to
        // ValidateCredential; a false answer keeps the page open with the pCloudy validation
        // message.
        if (pcloudyDevCloudOptionsSelected) {
            Map<MobileCloudDeviceDetails , String> map = new HashMap<MobileCloudDeviceDetails, String>();
            map.put(MobileCloudDeviceDetails.APIKEY, pCLoudyApiKey);
            map.put(MobileCloudDeviceDetails.HOSTNAME, pCloudyURL);
            map.put(MobileCloudDeviceDetails.USERNAME, pCLoudyUsername);

            if (!ValidateCredential.validateDeviceCloudCredentialForPCloudy(map)) {
                setErrorMessage(Messages.bind(Messages.PLAYBACK_PREFERENCE_CLOUD_MOBILE_VALIDATION, new Object[] { "pCloudy" }));
                setValid(false);
                return false;
            }
        }

        // Reached only when every secure write and check passed.
        return true;
    }

    /**
     * Resets widgets to their defaults without touching the store; nothing is saved until OK.
     * Screenshots on with PAGE type and all steps, highlight on, channel count 5 and local agent
     * on; all browser options off. Device and device-cloud fields keep their current values. The
     * setText calls fire their listeners, so this also clears an error left by a profile path or
     * the channel count.
     */
    @Override
    protected void performDefaults() {
        screenshotType.setSelection(true);

        screenshotEnable.setSelection(true);
        // Sent by hand so the step radios and type box become enabled to match.
        screenshotEnable.notifyListeners(SWT.Selection, new Event());

        screenshotAllStep.setSelection(true);
        // setSelection fires no listener, so the group data is set to ALL directly.
        setGroupData(screenshotAllStep);
        screenshotFailedStep.setSelection(false);
        screenshotVPStep.setSelection(false);
        screenshotVPFailedStep.setSelection(false);
        screenshotVPAndFailedStep.setSelection(false);

        noPerfData.setSelection(false);

        highlight.setSelection(true);

        // Firefox: box off, path cleared, text and browse button disabled, headless off.
        firefoxUserProfileCheckButton.setSelection(false);
        firefoxProfileFolder.setText("");
        firefoxProfileFolder.setEnabled(false);
        firefoxBrowserButton.setEnabled(false);
        firefoxHeadlessModeCheckButton.setSelection(false);

        chromeProfileFolder.setText("");
        chromeBrowserButton.setEnabled(false);

        edgeUserProfileCheckButton.setSelection(false);
        edgeProfileFolder.setText("");
        edgeProfileFolder.setEnabled(false);
        edgeBrowserButton.setEnabled(false);
        edgeHeadlessModeCheckButton.setSelection(false);

        operaUserProfileCheckButton.setSelection(false);
        operaProfileFolder.setText("");
        operaProfileFolder.setEnabled(false);
        operaBrowserButton.setEnabled(false);

        // The default "5" passes verifyChannelCount when its listener runs.
        channelCount.setText("5");
        recorderAfterPlayback.setSelection(false);
        considerLocalCompAsAgent.setSelection(true);

        chromeUserProfileCheckButton.setSelection(false);
        chromeProfileFolder.setEnabled(false);
        chromeDeviceNameCheckButton.setSelection(false);
        chromeDeviceNameText.setEnabled(false);
        chromeHeadlessModeCheckButton.setSelection(false);

        clearCache.setSelection(false);
        clearHistory.setSelection(false);
    }

    /**
     * Shared by all five screenshot radios; it holds no state and only forwards the radio that
     * fired to setGroupData.
     */
    private static class RadioSelectionListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent event) {
            widgetSelected(event);
        }

        public void widgetSelected(SelectionEvent event) {
            if (event.widget instanceof Button) {
                setGroupData((Button) event.widget);
            }
        }
    }

    /**
     * Copies a radio's code into its parent group only when that radio is now selected. SWT also
     * sends a selection event to the radio being unchecked, and that one is ignored, so the group
     * ends with the code of the checked radio.
     */
    private static void setGroupData(Button button) {
        if (button.getSelection()) {
            button.getParent().setData(button.getData());
        }
    }

    /**
     * Parses "key=value" pairs separated by ";" into a map, trimming both sides and removing
     * double quotes from values. Example: a=1; b="x y" gives a to 1 and b to x y. A pair with no
     * "=" or more than one "=" (so url=h?x=1 is dropped), or an empty value like "k=", is skipped;
     * a repeated key keeps its last value. Null or blank input gives an empty map.
     */
    private static HashMap<String, String> getProtocolInputMap(String protocolInputs) {
        HashMap<String, String> piMap = new HashMap<String, String>();
        if (protocolInputs != null && !protocolInputs.trim().equals("")) { //$NON-NLS-1$
            String[] params = protocolInputs.split(";"); //$NON-NLS-1$
            for (String p : params) {
                if (p != null && !p.trim().equals("") && p.contains("=")) { //$NON-NLS-1$ //$NON-NLS-2$
                    String[] param = p.split("="); //$NON-NLS-1$
                    if (param.length == 2) {
                        piMap.put(param[0].trim(), param[1].trim().replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
            return piMap;
        }
        return piMap;
    }

    /**
     * Fills args with playback settings for a run, using no widgets. Each key takes, in order of
     * precedence, the protocol input, then a system property of the same name, then the saved
     * value, read through secure storage for secrets. A null args does nothing.
     */
    public static void addPlaybackPreference(Hashtable<String, String> args, String protocolInputs) {
        if (args != null) {
            HashMap<String, String> piMap = getProtocolInputMap(protocolInputs);

            IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();
            // Screenshots become one composed argument such as "PAGE_ONFAIL" or "DISABLE"; see
            // getScreenshotPreference.
            storeScreenshotPreference(store, args, piMap, "webui.report.screenshots");
            storeBooleanValue(store, args, piMap, "webui.highlight");
            storeBooleanValue(store, args, piMap, "webui.recording.playback");
            storeBooleanValue(store, args, piMap, "webui.responsetime");
            storeWithEncoded(store, args, piMap, "webui.aft.channelcount");
            storeBooleanValue(store, args, piMap, "webui.aft.localcompasagent");
            storeBooleanValue(store, args, piMap, "webui.firefox.profileselected");
            storeBooleanValue(store, args, piMap, "webui.firefox.headlessmode.selected");
            storeWithAppendedQuotes(store, args, piMap, "webui.firefox.profile");

            storeBooleanValue(store, args, piMap, "webui.chrome.profileselected");
            storeWithAppendedQuotes(store, args, piMap, "webui.chrome.profile");
            storeBooleanValue(store, args, piMap, "webui.chrome.devicenameselected");
            // The input "webui.chrome.devicename.selected" overrides the
            // "webui.chrome.devicenameselected" argument just set, but only when it is non-empty.
            storeBooleanCmdLineValue(store, args, piMap, "webui.chrome.devicename.selected", "webui.chrome.devicenameselected");
            storeWithEncoded(store, args, piMap, "webui.chrome.devicename");
            storeBooleanValue(store, args, piMap, "webui.chrome.headlessmode.selected");

            storeBooleanValue(store, args, piMap, "webui.edge.profileselected");
            storeWithAppendedQuotes(store, args, piMap, "webui.edge.profile");
            storeBooleanValue(store, args, piMap, "webui.edge.headlessmode.selected");

            storeBooleanValue(store, args, piMap, "webui.opera.profileselected");
            storeWithAppendedQuotes(store, args, piMap, "webui.opera.profile");

            storeBooleanValue(store, args, piMap, "webui.appium.options.selected");
            storeWithEncoded(store, args, piMap, "webui.appium.host");
            storeWithEncoded(store, args, piMap, "webui.appium.port");

            storeBooleanValue(store, args, piMap, "webui.appium.localoptions.selected");
            storeWithEncoded(store, args, piMap, "webui.appium.localport");

            storeBooleanValue(store, args, piMap, "webui.androiddevice.selected");
            storeWithAppendedQuotes(store, args, piMap, "webui.androiddevice.name");
            storeBooleanValue(store, args, piMap, "webui.androidisrealdevice.selected");

            storeBooleanValue(store, args, piMap, "webui.iosdevice.selected");
            storeWithAppendedQuotes(store, args, piMap, "webui.iosdevice.name");
            storeWithEncoded(store, args, piMap, "webui.iosdevice.platformversion");

            storeBooleanValue(store, args, piMap, "webui.xcodeOrgId.selected");
            storeWithEncoded(store, args, piMap, "webui.xocdeSigningId.text");
            storeWithAppendedQuotes(store, args, piMap, "webui.xcodeOrgId.text");

            storeBooleanValue(store, args, piMap, "perfecto.selected");
            storeWithEncoded(store, args, piMap, "perfecto.host");
            // Read through getSecret, so the saved token comes from secure storage, then is
            // URL-encoded and quoted like the other values.
            storeWithEncoded(store, args, piMap, "perfecto.securitytoken");

            storeBooleanValue(store, args, piMap, "bitbar.selected");
            storeWithEncoded(store, args, piMap, "bitbar.host");
            storeWithEncoded(store, args, piMap, "bitbar.project");
            storeWithEncoded(store, args, piMap, "bitbar.testrun");
            // The Bitbar key has no protocol-input or system-property override: it comes only from
            // the secure node.
            setDeviceCloudAPIKey(args);

            storeBooleanValue(store, args, piMap, "pcloudy.selected");
            storeWithEncoded(store, args, piMap, "pcloudy.host");
            storeWithEncoded(store, args, piMap, "pcloudy.username");
            storeWithEncoded(store, args, piMap, "pcloudy.apikey");

            storeBooleanValue(store, args, piMap, "webui.browser.clearcache");
            storeBooleanValue(store, args, piMap, "webui.browser.clearhistory");
            storeBooleanValue(store, args, piMap, "webui.browser.driver.autoupdate");

            storeBooleanValue(store, args, piMap, "browser.clearcache");
            storeBooleanValue(store, args, piMap, "browser.clearhistory");
            storeBooleanValue(store, args, piMap, "resourcemonitoring.selected");
            storeWithEncoded(store, args, piMap, "resourcemonitoring.polling.interval");

            if (PDLog.INSTANCE.wouldLog(PlaybackUIPlugin.getDefault(), 11)) {
                // mask credentials before logging
                Hashtable<String, String> loggedArgs = new Hashtable<String, String>(args);
                // Only the copy is masked; args keeps the real values for the caller, and a secret
                // that is absent stays absent.
                for (String secretKey : new String[] { "bitbar.apikey", "pcloudy.apikey", "perfecto.securitytoken" }) {
                    if (loggedArgs.containsKey(secretKey)) {
                        loggedArgs.put(secretKey, "****");
                    }
                }
                PDLog.INSTANCE.log(PlaybackUIPlugin.getDefault(), "CRRTWW0142I_PLAYBACK_PARAMS", 11, new String[] { loggedArgs.toString() });
            }
        }
    }

    /**
     * Screenshot argument: the protocol input, else a system property, else the string composed
     * from the store.
     */
    private static void storeScreenshotPreference(IPreferenceStore store, Hashtable<String, String> args, HashMap<String, String> protocolInputs, String key) {
        String value = protocolInputs.containsKey(key) ? protocolInputs.get(key) : System.getProperty(key, getScreenshotPreference(store));
        args.put(key, value);
    }

    /**
     * Composes the screenshot argument from the stored type and step: PAGE with ALL gives "PAGE",
     * PAGE with ONFAIL gives "PAGE_ONFAIL", DESKTOP with VP gives "DESKTOP_VP"; with screenshots
     * disabled the result is "DISABLE".
     */
    private static String getScreenshotPreference(IPreferenceStore store) {
        boolean enabled = store.getBoolean("webui.report.screenshots");
        if (enabled) {
            StringBuilder screenshotArg = new StringBuilder();
            screenshotArg.append(store.getString("webui.screenshot.type"));
            String step = store.getString("webui.screenshot.step");
            if (!"ALL".equals(step)) { //$NON-NLS-1$
                screenshotArg.append('_');
                screenshotArg.append(step);
            }
            return screenshotArg.toString();
        }
        return "DISABLE"; //$NON-NLS-1$
    }

    /**
     * The value is passed as given; a protocol input such as "yes" is not turned into a boolean
     * here.
     */
    private static void storeBooleanValue(IPreferenceStore store, Hashtable<String, String> args, HashMap<String, String> protocolInputs, String key) {
        String value = protocolInputs.containsKey(key) ? protocolInputs.get(key) : System.getProperty(key, Boolean.toString(store.getBoolean(key)));
        args.put(key, value);
    }

    /**
     * Copies a value read under one name into args under another, only when the value is
     * non-empty; the store is not consulted.
     */
    private static void storeBooleanCmdLineValue(IPreferenceStore store, Hashtable<String, String> args, HashMap<String, String> protocolInputs, String CmdLineKey,
            String key) {
        String value = protocolInputs.containsKey(CmdLineKey) ? protocolInputs.get(CmdLineKey) : System.getProperty(CmdLineKey, "");
        if (!value.equals("")) {
        args.put(key, value);
        }
    }
    
    /**
     * Passes a value URL-encoded in UTF-8 and wrapped in double quotes, so my host becomes
     * "my+host". Empty values add nothing. For keys absent from the secure node, getSecret falls
     * through to the store value.
     */
    private static void storeWithEncoded(IPreferenceStore store, Hashtable<String, String> args, HashMap<String, String> protocolInputs, String key) {
        // The saved value of a secret is read from secure storage.
        String value = protocolInputs.containsKey(key) ? protocolInputs.get(key) : System.getProperty(key, getSecret(store, key));
        if (value != null && !value.isEmpty()) {
            try {
                // If encoding throws, the stack trace is printed and the raw value is still quoted
                // and added.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            args.put(key, "\"" + value + "\"");
        }
    }

    /**
     * Wraps a path in double quotes without encoding, so spaces and backslashes pass through:
     * C:\My Profile becomes "C:\My Profile". Empty values add nothing.
     */
    private static void storeWithAppendedQuotes(IPreferenceStore store, Hashtable<String, String> args, HashMap<String, String> protocolInputs, String key) {
        String directory = protocolInputs.containsKey(key) ? protocolInputs.get(key) : System.getProperty(key, store.getString(key));
        if (directory != null && !directory.isEmpty()) {
            args.put(key, "\"" + directory + "\"");
        }
    }

    // Prompt user for profile folder
    private void onProfileFolderBrowse(String browserType) {
        // Start the directory browse dialog box
        DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
        directoryDialog.setMessage(Messages.PLAYBACK_PREFERENCE_BROWSER_SELECT_FOLDER);

        // Get the full profile folder path string.
        String directory = directoryDialog.open();

        // Cancelling the dialog returns null and changes nothing. A chosen folder is checked, then
        // written to the text for the given browser, whose modify listener checks it once more; an
        // unknown browser tag only checks it.
        if (directory != null && browserType != null) {
            verifyProfileSelection(directory);
            if (browserType.compareTo(FIREFOX) == 0) {
                firefoxProfileFolder.setText(directory);
            } else if (browserType.compareTo(CHROME) == 0) {
                chromeProfileFolder.setText(directory);
            } else if (browserType.compareTo(EDGE) == 0) {
                edgeProfileFolder.setText(directory);
            } else if (browserType.compareTo(OPERA) == 0) {
                operaProfileFolder.setText(directory);
            }
        }
    }

    /**
     * Strips any run of double quotes from both ends and requires the folder to exist, so a quoted
     * "C:\prof" is checked as C:\prof. Empty text passes. Success clears any error message,
     * including one set by another field.
     */
    private void verifyProfileSelection(String directory) {
        if (!directory.isEmpty()) {
            // Check if the directory selected is valid
            String profilePath = directory.replaceAll("^\"+|\"+$", "");
            File folder = new File(profilePath);
            if (!folder.exists()) {
                setErrorMessage(Messages.PLAYBACK_PREFEREBCE_BROWSER_INVALID_FOLDER);
                setValid(false);
                return;
            }
        }

        setErrorMessage(null);
        setValid(true);
    }

    /**
     * Perfecto field check: everything passes while the Perfecto box is unchecked; otherwise the
     * text must be non-empty.
     */
    private boolean validateField(String input) {
        if (!isDevCloudselected()) {
            return true;
        }
        return input != null && !input.isEmpty();
    }

    /**
     * Bitbar field check: passes while the Bitbar box is unchecked; otherwise the text must be
     * non-empty.
     */
    private boolean validateFieldForBitbarDevice(String input) {
        if (!isBirbarDevCloudSelected()) {
            return true;
        }
        return input != null && !input.isEmpty();
    }

    /**
     * pCloudy field check: passes while the pCloudy box is unchecked; otherwise the text must be
     * non-empty.
     */
    private boolean validateFieldForPCloudyDevice(String input) {
        if (!isPCloudyDevCloudSelected()) {
            return true;
        }
        return input != null && !input.isEmpty();
    }

    /**
     * Selection state of the Perfecto box; the Bitbar and pCloudy versions below read their own
     * boxes.
     */
    boolean isDevCloudselected() {
        return perfectoDevCloudCheckButton.getSelection();
    }

    boolean isBirbarDevCloudSelected() {
        return bitbarDevCloudCheckButton.getSelection();
    }

    boolean isPCloudyDevCloudSelected() {
        return pcloudyDevCloudCheckButton.getSelection();
    }


    /**
     * True only when both Perfecto texts, host and token, are non-empty; the box state is not
     * considered.
     */
    boolean isHostnameAndUsernameFiledValid() {
        if (perfectoDevCloudURLText.getText() != null
                && !perfectoDevCloudURLText.getText().isEmpty()
                && perfectoDevCloudUserText.getText() != null
                && !perfectoDevCloudUserText.getText().isEmpty()) {
             return true;
        }
        return false;
   }

    /**
     * Reloads Perfecto browsers through a new WebGuiBrowserProvider at most once while the
     * provider's static flag is set; this class only sets the flag, so once set, further calls
     * return at once.
     */
    public static void updatePerfectoDeviceList() {
        if (WebGuiBrowserProvider.perfectoCredentialChanged) {
            return;
        }
        // Set before the reload, so a call made during the reload also returns at once.
        WebGuiBrowserProvider.perfectoCredentialChanged = true;
        WebGuiBrowserProvider webGuiBrowserProvider = new WebGuiBrowserProvider();
        webGuiBrowserProvider.addPerfectoBrowser();
    }


    //Reloads the Bitbar browser list once until the provider's change flag is reset.
    public static void updateBitbarDeviceList() {
        if (WebGuiBrowserProvider.bitbarCredentialChanged) {
            return;
        }
        WebGuiBrowserProvider.bitbarCredentialChanged = true;
        WebGuiBrowserProvider webGuiBrowserProvider = new WebGuiBrowserProvider();
        webGuiBrowserProvider.addBitbarBrowser();
   }

    /**
     * A value the page keeps in secure storage; one saved in the store, or a store default, until the
     * page saves it there, and on a secure-storage error.
     */
    public static String getSecret(IPreferenceStore store, String key) {
        try {
            return node.get(key, store.getString(key));
        } catch (StorageException e) {
            return store.getString(key);
        }
    }

    /**
     * Writes the value encrypted to secure storage and drops any copy saved in the store. A failed
     * write keeps the page open with the error.
     */
    private boolean putSecret(String key, String value) {
        try {
            node.put(key, value, true);
            // The store copy is dropped only after the secure write succeeded, so a failed write
            // never loses the only saved value.
            store.setToDefault(key);
            return true;
        } catch (StorageException e) {
            setErrorMessage(e.toString());
            setValid(false);
            return false;
        }
    }

    /**
     * Adds the Bitbar key from the secure node as a quoted argument, without URL encoding; an
     * empty key adds nothing and a storage error is ignored.
     */
    private static void setDeviceCloudAPIKey(Hashtable<String, String> args) {
        try {
            String value = node.get(BITBAR_APIKEY, "");
            if (!"".equals(value)) {
                args.put("bitbar.apikey", "\"" + value + "\"");
            }
        } catch (Exception e) {
            //No-OP
        }
    }

    /**
     * Checks the Bitbar key and host before a fetch. An empty host fails at once. An unchanged
     * pair that already passed returns without a network call and leaves messages alone. Otherwise
     * ValidateCredential decides: success shows an information message and caches the pair;
     * failure invalidates the page and empties both static lists and the type label.
     */
    private void onClickValidateBitbarCredential() {
        Map<MobileCloudDeviceDetails, String> map = new HashMap<MobileCloudDeviceDetails, String>();
        String apikey = bitbarDevCloudAPIKeyText.getText().toString();
        String hostname = bitbarDevCloudURLText.getText().toString();

        // Text.getText does not return null, so this fails on an empty host; an empty key goes on
        // to the cache and network checks.
        if (apikey == null || ( bitbarDevCloudURLText.getText() == null || bitbarDevCloudURLText.getText().isEmpty())) {
            setErrorMessage(Messages.bind(Messages.PLAYBACK_PREFERENCE_CLOUD_MOBILE_VALIDATION, new Object[] { "Bitbar" }));
            setValid(false);
            return;
        }

        // Returning here keeps repeated mouse events from repeating the network check.
        if (!isUpdatedCredential(apikey, hostname)) {
            return;
        }

        map.put(MobileCloudDeviceDetails.APIKEY, apikey);
        map.put(MobileCloudDeviceDetails.HOSTNAME, hostname);

        // On success the texts are read again from the fields and cached as the last validated
        // pair.
        if (ValidateCredential.validateDeviceCloudCredentialForBitBar(map)) {
            setMessage(Messages.PLAYBACK_PREFERENCE_BITBAR_CLOUD_MOBILE_IS_CONNECTED, PreferencePage.INFORMATION);
            setErrorMessage(null);
            setValid(true);
            bitbarHostNameandAPIKEY.put(MobileCloudDeviceDetails.APIKEY, bitbarDevCloudAPIKeyText.getText());
            bitbarHostNameandAPIKEY.put(MobileCloudDeviceDetails.HOSTNAME, bitbarDevCloudURLText.getText());
        } else {
            setErrorMessage(Messages.bind(Messages.PLAYBACK_PREFERENCE_CLOUD_MOBILE_VALIDATION, new Object[] { "Bitbar" }));
            setValid(false);

            if (bitbarDeviceGroups != null && !bitbarDeviceGroups.isEmpty()) {
               bitbarDeviceGroups.clear();
            }
            if (bitbarprojectList != null && !bitbarprojectList.isEmpty()) {
               bitbarprojectList.clear();
            }
            if (bitbarDevCloudProjectType != null) {
                bitbarDevCloudProjectType.setText("");
            }
        }
    }

    /**
     * True when the given pair differs from the last validated one, ignoring case, or when nothing
     * is cached yet. Example: cached key ABC and input abc count as the same. Any exception, such
     * as an absent cached entry, also counts as changed.
     */
    private boolean isUpdatedCredential(String apikey, String hostname) {
        try {
            if (bitbarHostNameandAPIKEY==null || bitbarHostNameandAPIKEY.isEmpty() || !bitbarHostNameandAPIKEY.get(MobileCloudDeviceDetails.APIKEY).equalsIgnoreCase(apikey)
                    || !bitbarHostNameandAPIKEY.get(MobileCloudDeviceDetails.HOSTNAME).equalsIgnoreCase(hostname)) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the account's projects into the given map, which callers pass as the static list. It
     * skips the call when the credentials are unchanged, the list already has entries and no
     * refresh is running. A null reply or any exception leaves the list empty; otherwise it is
     * rebuilt from the reply's "data" array with URL-decoded names and OS types, keeping the first
     * entry for a repeated id.
     */
    private void addBirBarProjects(Map<Long, DeviceCloudProject> bitbarprojectList ) {
      try {
          String apikey = bitbarDevCloudAPIKeyText.getText().toString();
          String hostname = bitbarDevCloudURLText.getText();
          if (!isUpdatedCredential(apikey, hostname) && bitbarprojectList !=null && !bitbarprojectList.isEmpty() && !isRefresh) {
              return;
          }
          Map<String, Object> inputMap = new HashMap<String, Object>();
          inputMap.put("apiKey", apikey);
          inputMap.put("hostName", hostname);
          Map<String, Object> immutableMap = getImmutableMap(inputMap);
          Object  bitbarlist = RestUtils.makeRestCallWithHttpURLConnection(immutableMap, URLPurpose.GETBITBARPROJECTS);
          if (bitbarlist == null) {
              if (bitbarprojectList !=null) {
                  bitbarprojectList.clear();
              }
              return ;
          }
          JSONObject devicesList = JSONObject.parse(new StringReader(bitbarlist.toString()));
          JSONArray devices = (JSONArray) devicesList.get("data");
          Iterator iter = devices.iterator();
          // The old list is cleared only after the reply parsed; a failed parse lands in the catch
          // block, which clears it too.
          if (bitbarprojectList !=null) {
              bitbarprojectList.clear();
          }
          if (iter == null) {
              return;
          }
          while (iter.hasNext()) {
              JSONObject device = (JSONObject) iter.next();
              long id = (Long) device.get("id");
              String name = URLDecoder.decode((String) device.get("name"), "UTF-8");
              String platformName = (String) device.get("osType");
              DeviceCloudProject deviceCloudProjects = new DeviceCloudProject(id, name, platformName);
              if (bitbarprojectList != null && !bitbarprojectList.containsKey(id)) {
                  bitbarprojectList.put(id, deviceCloudProjects);
              }
          }
              return ;
      } catch (Exception e) {
          if (bitbarprojectList !=null) {
              bitbarprojectList.clear();
          }
      }
    }

    /**
     * Fetches device groups into the given map, filtered by the saved project OS type when one is
     * set. It returns early when key and host are both empty, or when credentials and project are
     * unchanged, groups are loaded and no refresh is running. A null reply clears the map; a later
     * exception is swallowed and leaves whatever the map held then. A repeated id keeps its last
     * entry.
     */
    private void addBirBarDevicesGroup(Map<Long, DeviceCloudDeviceGroups> bitbarDeviceGroups) {
       try {
           String apikey = bitbarDevCloudAPIKeyText.getText();
           String hostname = bitbarDevCloudURLText.getText();
           String osType = store.getString("bitbar.projecttype") != null ?store.getString("bitbar.projecttype") : "";
           // Only both texts empty stops here; one empty value still reaches the cache check and
           // the request.
           if ((apikey == null || apikey.isEmpty())  && (hostname == null || hostname.isEmpty())) {
               return;
           }

           if (!isUpdatedCredential(apikey, hostname) && bitbarDeviceGroups != null && !bitbarDeviceGroups.isEmpty() && !isUpdatedProjectSelection() && !isRefresh) {
               return;
           }

           Map<String, Object> inputMap = new HashMap<String, Object>();
           inputMap.put("apiKey", apikey);
           inputMap.put("hostName", hostname);
           // osType is sent only when the project type is non-empty; with no project type saved,
           // the request carries no osType.
           if (!osType.isEmpty() && !osType.equalsIgnoreCase("")) {
               inputMap.put("osType", osType);
           }

           Map<String, Object> immutableMap = getImmutableMap(inputMap);

           Object bitbarDeviceList = RestUtils.makeRestCallWithHttpURLConnection(immutableMap, URLPurpose.GETBITBARDEVICEGROUPS);
           if (bitbarDeviceList == null) {
               if (bitbarDeviceGroups != null) {
                   bitbarDeviceGroups.clear();
               }
               return;
           }
           JSONObject devicesList = JSONObject.parse(new StringReader(bitbarDeviceList.toString()));
           JSONArray devices = (JSONArray) devicesList.get("data");
           if (bitbarDeviceGroups != null) {
               bitbarDeviceGroups.clear();
           }
           Iterator iter = devices.iterator();
           if (iter == null) {
               return;
           }
           while (iter.hasNext()) {
                JSONObject device = (JSONObject) iter.next();
                long id = (Long) device.get("id");
                String displayName = URLDecoder.decode((String) device.get("displayName"), "UTF-8");
                String os = (String) device.get("osType");
                DeviceCloudDeviceGroups deviceCloudDeviceGroups = new DeviceCloudDeviceGroups(Long.valueOf(id), displayName);
                deviceCloudDeviceGroups.setOsType(os);
                bitbarDeviceGroups.put(id, deviceCloudDeviceGroups);
           }
       } catch (Exception e) {
         /* NoOp*/
       }
    }

    /**
     * Reports whether the loaded device groups no longer fit the chosen project. With groups
     * loaded, it is true when no group id is saved yet (0, the store's numeric default) or any
     * group's OS type differs, ignoring case, from the saved project type; for example type
     * ANDROID with one IOS group gives true. With no groups loaded it is false; an exception gives
     * true.
     */
    private boolean isUpdatedProjectSelection() {
        try {
            String selectedOSType = store.getString("bitbar.projecttype");
             if (bitbarDeviceGroups != null && !bitbarDeviceGroups.isEmpty()) {
                 long deviceId = store.getLong("bitbar.devicecloud.devicegroup.id");
                 if (deviceId == 0) { // no device group stored yet
                     return true;
                }
                 for (Entry<Long, DeviceCloudDeviceGroups> map : bitbarDeviceGroups.entrySet()) {
                     if (!map.getValue().getOsType().equalsIgnoreCase(selectedOSType)) {
                         return true;
                    }
                 }
             }
        } catch (Exception e) {
            /* NoOp*/
            return true;
        }
        return false;
    }


    /**
     * Wraps a non-empty map in an unmodifiable view; null or empty input gives null, which the
     * Bitbar callers do not hit since they always put key and host.
     */
    public static Map<String, Object> getImmutableMap(Map<String, Object> map) {
       try {
           if (map == null || map.isEmpty()) {
               return null;
           }
           return Collections.unmodifiableMap(map);
       } catch (Exception e) {
           //NoOp
       }
       return map;
   }

   /**
    * Runs on project-combo mouse events: checks credentials every time, then fetches projects once
    * until projectActionTaken is reset and refills the combo in map order. A project fetch also
    * resets the device flag, so the next device-combo event fetches groups again.
    */
   public void  actionForProjectEvent() {
       onClickValidateBitbarCredential();
       if (projectActionTaken) {
           return;
       }
       addBirBarProjects(bitbarprojectList);
       int i = 0;
       String[] projectNames = new String[bitbarprojectList.size()];
       for (Entry<Long, DeviceCloudProject> map : bitbarprojectList.entrySet()) {
           projectNames[i] = map.getValue().getName();
           i++;
       }
       // The combo gets exactly the fetched names, or no items if the fetch left the list empty.
       projectCombo.setItems(projectNames);
       projectActionTaken = true;
       deviceActionTaken = false;
   }

   /**
    * Device-combo counterpart: credential check, a single fetch until deviceActionTaken is reset,
    * and combo items rebuilt from the map's display names.
    */
   public void actionForDeviceEvent() {
       onClickValidateBitbarCredential();
       if (deviceActionTaken) {
           return;
       }
       addBirBarDevicesGroup(bitbarDeviceGroups);
       int i = 0;
       String[] deviceGroupNames = new String[bitbarDeviceGroups.size()];
       for (Entry<Long, DeviceCloudDeviceGroups> map : bitbarDeviceGroups.entrySet()) {
           deviceGroupNames[i] = map.getValue().getDisplayName();
           i++;
       }
       deviceGroupCombo.setItems(deviceGroupNames);
       deviceActionTaken = true;
    }

   /**
    * Refetches only lists that already have entries; an empty list waits for the next combo click.
    * isRefresh is cleared afterwards so later fetches follow the cache rules again.
    */
   private void onClickRefeshBitbarProjectAndDeviceGroup() {
      if (bitbarprojectList != null && !bitbarprojectList.isEmpty()) {
           projectActionTaken = false;
           actionForProjectEvent();
      }
      if (bitbarDeviceGroups != null && !bitbarDeviceGroups.isEmpty()) {
           deviceActionTaken = false;
           actionForDeviceEvent();
      }
      isRefresh = false;
   }

   /**
    * Builds the Edge group: the profile row and then the headless box, laid out like Firefox.
    */
   private void createEdgeBrowserSettingsSection(Composite parent) {
       edgeBrowserSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
       setTabLayout(parent, 1);
       edgeBrowserSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_EDGE);
       GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
       edgeBrowserSettingseGroup.setLayout(new GridLayout());
       edgeBrowserSettingseGroup.setLayoutData(gds1);
       createEdgeBrowserUserProfileEntry(edgeBrowserSettingseGroup);
       createEdgeHeadlessModeEntry(edgeBrowserSettingseGroup);
   }

   /**
    * Three-column Edge row: check box, path text and browse button; the box enables the text and
    * button together.
    */
   private void createEdgeBrowserUserProfileEntry(Composite parent) {
       edgeDirComposite = new Composite (parent, 0);
       edgeDirComposite.setLayout(new GridLayout(3, false));
       edgeDirComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
       edgeUserProfileCheckButton = new Button(edgeDirComposite, SWT.CHECK);
       edgeUserProfileCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
       edgeUserProfileCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_EDGE_USERPROFILE);

       edgeUserProfileCheckButton.addSelectionListener(new SelectionListener() {
           public void widgetDefaultSelected(SelectionEvent event) {
               boolean eventSelection =  ((Button)event.widget).getSelection();
               edgeProfileFolder.setEnabled(eventSelection);
               edgeBrowserButton.setEnabled(eventSelection);
           }

           public void widgetSelected(SelectionEvent event) {
               widgetDefaultSelected(event);
           }
       });

       edgeProfileFolder = new Text(edgeDirComposite, SWT.SINGLE | SWT.BORDER);
       edgeProfileFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
       // Every edit runs verifyProfileSelection, so a path that does not exist marks the page
       // invalid.
       edgeProfileFolder.addModifyListener(new ModifyListener() {
           public void modifyText(ModifyEvent event) {
               verifyProfileSelection(((Text) event.getSource()).getText());
           }
       });
       edgeBrowserButton = new Button(edgeDirComposite, SWT.PUSH);
       edgeBrowserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
       edgeBrowserButton.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_BROWSE);

       // Opens the folder dialog; a chosen folder lands in the Edge path text.
       edgeBrowserButton.addSelectionListener(new SelectionListener() {
           public void widgetSelected(SelectionEvent arg0) {
               onProfileFolderBrowse(EDGE);
           }
           public void widgetDefaultSelected(SelectionEvent arg0) {
               // Not used
           }
       });
   }

   /**
    * Headless box for Edge; it has no listener and is read only at load and save.
    */
   private void createEdgeHeadlessModeEntry(Composite parent) {
       edgeHeadlessModeCheckButton = new Button(parent, SWT.CHECK);
       edgeHeadlessModeCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
       edgeHeadlessModeCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_EDGEHEADLESSMODE);
       edgeHeadlessModeCheckButton.setToolTipText(Messages.PLAYBACK_PREFERENCE_BROWESER_EDGEHEADLESSMODE_TOOLTIP);
   }

   /**
    * Builds the Opera group, which holds only the profile row.
    */
   private void createOperaBrowserSettingsSection(Composite parent) {
       operaBrowserSettingseGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
       setTabLayout(parent, 1);
       operaBrowserSettingseGroup.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_OPERA);
       GridData gds1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
       operaBrowserSettingseGroup.setLayout(new GridLayout());
       operaBrowserSettingseGroup.setLayoutData(gds1);
       createOperaBrowserUserProfileEntry(operaBrowserSettingseGroup);
   }

   /**
    * Three-column Opera row: check box, path text checked on every edit, and a browse button that
    * fills the Opera path.
    */
   private void createOperaBrowserUserProfileEntry(Composite parent) {
       operaDirComposite = new Composite (parent, 0);
       operaDirComposite.setLayout(new GridLayout(3, false));
       operaDirComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
       operaUserProfileCheckButton = new Button(operaDirComposite, SWT.CHECK);
       operaUserProfileCheckButton.setLayoutData(new GridData(1, SWT.CENTER, false, false));
       operaUserProfileCheckButton.setText(Messages.PLAYBACK_PREFERENCE_BROWESER_OPERA_USERPROFILE);

       operaUserProfileCheckButton.addSelectionListener(new SelectionListener() {
           public void widgetDefaultSelected(SelectionEvent event) {
               boolean eventSelection =  ((Button)event.widget).getSelection();
               operaProfileFolder.setEnabled(eventSelection);
               operaBrowserButton.setEnabled(eventSelection);
           }

           public void widgetSelected(SelectionEvent event) {
               widgetDefaultSelected(event);
           }
       });

       operaProfileFolder = new Text(operaDirComposite, SWT.SINGLE | SWT.BORDER);
       operaProfileFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
       operaProfileFolder.addModifyListener(new ModifyListener() {
           public void modifyText(ModifyEvent event) {
               verifyProfileSelection(((Text) event.getSource()).getText());
           }
       });
       operaBrowserButton = new Button(operaDirComposite, SWT.PUSH);
       operaBrowserButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
       operaBrowserButton.setText(Messages.PLAYBACK_PREFERENCE_BROWSER_BROWSE);

       operaBrowserButton.addSelectionListener(new SelectionListener() {
           public void widgetSelected(SelectionEvent arg0) {
               onProfileFolderBrowse(OPERA);
           }
           public void widgetDefaultSelected(SelectionEvent arg0) {
               // Not used
           }
       });
   }

}
