package com.hcl.test.qs.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static field from the bundle named after this class. A field name must
 * match its key exactly, and keys missing from the bundle leave placeholder text.
 */
public class Messages extends NLS {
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

    static {
        // initialize resource bundle
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }

    /**
     * This class holds only static fields and is never instantiated.
     */
    private Messages() {}
}
