/*
 * Declares the translatable UI strings of this package as public static String fields, which the
 * static initializer fills from a resource bundle named after the class through Eclipse NLS.
 * Callers read the fields directly, for example Messages.NEW_SERVER_TITLE in the new-server
 * dialog. Each field name is looked up as a bundle key, so a field and its key must always be
 * renamed together.
 */
package com.hcl.test.qs.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that NLS.initializeMessages can assign the fields reflectively when the class is
 * first loaded, which is why the fields are not final.
 */
public class Messages extends NLS {
    /**
     * Each name below is used verbatim as a key. A field whose key is absent from the bundle gets
     * a missing-message placeholder from NLS rather than null, so a mismatch shows up as odd text
     * in the UI, not as an exception.
     */
    public static String PUBLISH_AWLAYS;
    public static String PUBLISH_DESC;
    public static String PUBLISH_ERROR;
    public static String PUBLISH_NEVER;
    public static String PUBLISH_NEW_PROJECT;
    public static String PUBLISH_PROMPT;
    public static String PUBLISH_TITLE;
    public static String SERVER_HOST;
    public static String PROJECT_NAME;
    public static String RESULT_NAME;
    public static String TAGS_INSTRUCTION;
    public static String TAGS_NAME;
    public static String TASK_CHECK_SERVER;
    public static String TASK_RETRIEVE_PROJECTS;
    public static String TRY_CONNECTION;
    public static String NEW_PROJECT;
    public static String CHANGE_SERVER;
    public static String NEW_SERVER_TITLE;

    public static String NEW_SERVER_MESSAGE;

    public static String NEW_PROJECT_TITLE;

    public static String NEW_PROJECT_MESSAGE;
    public static String PROJECT_PROMPT;
    public static String PROJECT_NAME_ALREADY_USED;
    public static String NEW_VALUE;
    public static String NEW_RESULT_MESSAGE;

    public static String OVERRIDE;
    public static String REQUEST_OVERRIDE;

    public static String COPY_IDS_BUTTON_MSG;
    public static String HIDE_IDS_BUTTON_MSG;
    public static String SHOW_IDS_BUTTON_MSG;
    public static String MULTI_PUBLISH_ADD_LABELS;
    public static String MULTI_PUBLISH_ADD_LABELS_PROMPT;
    public static String MULTI_PUBLISH_ADD_LABELS_TITLE;
    public static String MULTI_PUBLISH_ALL_OVERWRITABLE;
    public static String MULTI_PUBLISH_COL_DATE;
    public static String MULTI_PUBLISH_COL_LABELS;
    public static String MULTI_PUBLISH_COL_RESULT;
    public static String MULTI_PUBLISH_COL_TEST;
    public static String MULTI_PUBLISH_DESC;
    public static String MULTI_PUBLISH_EMPTY_SELECTION;
    public static String MULTI_PUBLISH_NO_LABEL;
    public static String MULTI_PUBLISH_RESULTS;
    public static String MULTI_PUBLISH_RESULTS_SCRRDR;
    public static String MULTI_PUBLISH_SELECT_ALL;
    public static String MULTI_PUBLISH_UNSELECT_ALL;
    public static String MULTI_PUBLISH_SEL_FULL_INFO;
    public static String MULTI_PUBLISH_SEL_INFO;
    public static String MULTI_PUBLISH_SOME_OVERWRITABLE_PL;
    public static String MULTI_PUBLISH_SOME_OVERWRITABLE_SG;
    public static String MULTI_PUBLISH_SOME_OVERWRITTEN_PL;
    public static String MULTI_PUBLISH_SOME_OVERWRITTEN_SG;
    public static String MULTI_PUBLISH_TITLE;
    public static String NEW_SERVER;
    public static String TEST_SERVER;
    public static String OFFLINE_TOKEN_PROMPT_EMPTY_ERROR;
    public static String OFFLINE_TOKEN_PROMPT_MESSAGE;
    public static String OFFLINE_TOKEN_PROMPT_TITLE;
    public static String PROJECT_NONE;
    public static String PROJECT_NONE_AVAILABLE;
    public static String PUBLISH_SERVER_VERSION_TOO_HIGH;
    public static String PUBLISH_SERVER_VERSION_TOO_LOW;
    public static String PUBLISH_SPECIFY_SERVER;
    public static String PUBLISH_WIAZRD_CANCEL_LABEL;
    public static String PUBLISH_WIAZRD_FINISH_LABEL;
    public static String REPORTS_NAME;
    public static String RESULTS_URL_PLURAL;
    public static String RESULTS_URL_SINGULAR;

    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * strings.
     */
    private Messages() {}
}
