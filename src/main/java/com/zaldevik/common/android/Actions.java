package com.zaldevik.common.android;

/**
 * Intents used for all parts of the android ui app.
 */
public class Actions
        {

    /**
     * Protected rather than private, so subclasses can still be created. Every constant is static,
     * so no instance is needed to read them.
     */
    protected Actions()
    {
    }

    /**
     * Null until the first getInstance call creates the shared object.
     */
    private static Actions instance = null;
    /**
     * Senders and receivers match on the exact string, so changing any value here breaks
     * everything that still uses the old one.
     */
    public static final String STOP_INTENT      = "com.zaldevik.common.android.action.STOP";


    /**
     * App digest data can be updated by request from the home page UI.
     * No data args needed.
     */
    public static final String UPDATE_REPORT_DATA_INTENT = "com.zaldevik.common.android.action.UPDATE_REPORT_DATA_INTENT";


    /**
     * Updates from the ClientApi reporting service.
     */
    public static final String NOTIFY_REPORT_DATA_UPDATED_INTENT = "com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_UPDATED_INTENT";

    /**
     * Upon first load after install, we have a slow process to get valid account data loaded.
     * This uses a different type of UI feedback.
     */
    public static final String NOTIFY_REPORT_DATA_SLOW = "com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_SLOW";

    /**
     * Used just to stagger the timing of data api calls a little bit.
     */
    public static final String NOTIFY_REPORT_DATA_NONE = "com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_NONE";


    /**
     * Check for config and authenticate once.
     */
    public static final String ACTIVATION_CHECK_ONCE_INTENT = "com.zaldevik.common.android.action.ACTIVATION_CHECK_ONCE_INTENT";

    /**
     * ClientApiReportService is ready to tell us about an activation attempt.
     */
    public static final String NOTIFY_ACTIVATION_STATUS_INTENT = "com.zaldevik.common.android.action.NOTIFY_ACTIVATION_STATUS_INTENT";

    /**
     * A browser should be open to the activation page.
     */
    public static final String NOTIFY_ACTIVATION_BROWSER_INTENT = "com.zaldevik.common.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT";

    /**
     * ClientAPIReportService is telling us that a new user is ready for install
     * such as when a new account has been chosen.
     */
    public static final String NOTIFY_ACTIVATION_NEW_USER_INTENT = "com.zaldevik.common.android.action.NOTIFY_ACTIVATION_NEW_USER_INTENT";

    /**
     * ClientApiReportService has completed a user:taken notification.
     */
    public static final String NOTIFY_USER_TAKEN = "user:taken";

    /**
     * ClientApiReportService has completed a user_machine:conflict notification.
     */
    public static final String NOTIFY_ACCOUNT_DEVICE_CONFLICT = "user_machine:conflict";

    /**
     * ClientApiReportService has completed a user:not_found notification.
     */
    public static final String NOTIFY_USER_NOT_FOUND = "user:not_found";

    /**
     * ClientApiReportService has completed a user:error notification.
     */
    public static final String NOTIFY_USER_ERROR = "user:error";

    /**
     * ClientApiReportService has completed a server:error notification.
     */
    public static final String NOTIFY_SERVER_ERROR = "server:error";

    /**
     * ClientApiReportService has completed a activation:complete notification.
     */
    public static final String NOTIFY_ACTIVATION_COMPLETE = "activation:complete";

    /**
     * ClientAPIReportService has gotten to an activation timeout warning and is trying to do retries
     * a few more times before the dialog really goes away.
     */
    public static final String NOTIFY_ACTIVATION_RETRY = "com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY";


    /**
     * UI request to start usage scan now rather than waiting for cycle.
     */
    public static final String USAGE_SCAN_INTENT = "com.zaldevik.common.android.action.USAGE_SCAN_INTENT";


    /**
     * Passing config changes to background service
     */
    public static final String UPDATE_CONFIG_INTENT = "com.zaldevik.common.android.action.UPDATE_CONFIG_INTENT";
    /**
     * Each research topic has a NOTIFY_ and an UPDATE_ action with different strings, so a
     * receiver gets only the one it registers for.
     */
    public static final String NOTIFY_RESEARCH_OPT_IN_INTENT = "com.zaldevik.common.android.action.NOTIFY_RESEARCH_OPT_IN_INTENT";
    public static final String NOTIFY_RESEARCH_OPT_OUT_INTENT = "com.zaldevik.common.android.action.NOTIFY_RESEARCH_OPT_OUT_INTENT";
    public static final String NOTIFY_RESEARCH_MEMBERSHIPS_INTENT = "com.zaldevik.common.android.action.NOTIFY_RESEARCH_MEMBERSHIPS_INTENT";
    public static final String UPDATE_RESEARCH_OPT_IN_INTENT ="com.zaldevik.common.android.action.UPDATE_RESEARCH_OPT_IN_INTENT"; 
    public static final String UPDATE_RESEARCH_OPT_OUT_INTENT ="com.zaldevik.common.android.action.UPDATE_RESEARCH_OPT_OUT_INTENT";
    public static final String UPDATE_RESEARCH_MEMBERSHIPS_INTENT = "com.zaldevik.common.android.action.UPDATE_RESEARCH_MEMBERSHIPS_INTENT";

    /**
     * Pause/unpause usage scans - these should not affect the ui
     */
    public static final String PAUSE_SCANNING_INTENT = "com.zaldevik.common.android.action.PAUSE_SCAN_INTENT";
    /**
     * The value ends in UNPAUSE_SCAN_INTENT, not the constant's name. Matching happens on the
     * value.
     */
    public static final String UNPAUSE_SCANNING_INTENT = "com.zaldevik.common.android.action.UNPAUSE_SCAN_INTENT";

    /**
     * Explicit start/stop of usage scanner
     * Affects start toggle button in ui
     */
    public static final String START_SCANNING_INTENT = "com.zaldevik.common.android.action.START_SCANNING_INTENT";
    /**
     * This value is separate from STOP_INTENT and PAUSE_SCANNING_INTENT, so receiving one does not
     * deliver the others.
     */
    public static final String STOP_SCANNING_INTENT = "com.zaldevik.common.android.action.STOP_SCANNING_INTENT";

    /**
     * Request to exit the app.
     */
    public static final String NOTIFY_EXIT_APP = "com.zaldevik.common.android.action.EXIT_APP";

    /*
     * Debug log scheduling
     */
    public static final String START_LOG_PUSH_INTENT = "com.zaldevik.common.android.action.START_LOG_SENDING";
    public static final String STOP_LOG_PUSH_INTENT = "com.zaldevik.common.android.action.STOP_LOG_SENDING";
    /**
     * The value is SEND_LOG_AND_RESET, which differs from the constant's name.
     */
    public static final String RESET_LOG_SCHEDULE_INTENT = "com.zaldevik.common.android.action.SEND_LOG_AND_RESET";
    /**
     * This is an extra key, not an action. It is the start action's string with ":start_time"
     * appended.
     */
    public static final String SCHEDULED_LOG_START_TIME = "com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT:start_time";
	public static final String SCHEDULED_LOG_START_INTENT = "com.zaldevik.common.android.action.SCHEDULED_LOG_START_INTENT";
	/**
	 * This is an extra key made the same way, with ":stop_time" appended to the stop action.
	 */
	public static final String SCHEDULED_LOG_STOP_TIME = "com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time";
	public static final String SCHEDULED_LOG_STOP_INTENT = "com.zaldevik.common.android.action.SCHEDULED_LOG_STOP_INTENT";

	public static final String DISABLE_DETAILS_SCANNING_INTENT = "com.zaldevik.common.android.action.DISABLE_DETAILS_SCANNING_INTENT";
	/**
	 * The value has no _INTENT suffix.
	 */
	public static final String AUTO_ACTIVATE_INTENT = "com.zaldevik.common.android.action.AUTO_ACTIVATE";
	/**
	 * The value ends in PUSH_MESSAGE_UPGRADE, which differs from the constant's name.
	 */
	public static final String PUSH_MESSAGE_INTENT = "com.zaldevik.common.android.action.PUSH_MESSAGE_UPGRADE";
	public static final String NOTIFY_LOG_SENT_INTENT = "com.zaldevik.common.android.action.NOTIFY_LOG_SENT_INTENT";

	/**
	* Google Cloud Messaging
	*/
	public static final String REFRESH_GCM_INTENT = "com.zaldevik.common.android.action.REFRESH_GCM_INTENT";

	/**
	*  Callback actions for cloud notification
	*/
	public static final String NOTIFICATION_TO_HOME = "com.zaldevik.common.android.action.NOTIFICATION_TO_HOME";
	/**
	 * CloudNotification sets this on intents to PreferencesActivity. NOTIFICATION_TO_HOME goes on
	 * intents to HomeActivity.
	 */
	public static final String NOTIFICATION_TO_SETTINGS = "com.zaldevik.common.android.action.NOTIFICATION_TO_SETTINGS";
	public static final String NOTIFICATION_TO_TRACK = "com.zaldevik.common.android.action.NOTIFICATION_TO_TRACK";

	/**
	* System intents for boot, etc
	*/
	public static final String ONBOOT_INTENT = "com.zaldevik.common.android.action.ON_BOOT";
	/**
	 * The value is ON_RESUME_HOME, which is shorter than the constant's name.
	 */
	public static final String ONRESUME_HOME_UPDATES_INTENT = "com.zaldevik.common.android.action.ON_RESUME_HOME";
	public static final String ONWAKE_INTENT = "com.zaldevik.common.android.action.ON_WAKE";
	public static final String ONUPGRADE_INTENT = "com.zaldevik.common.android.action.ON_UPGRADE";

    /**
     * This is an instance method, so a caller must already hold an Actions object. It returns the
     * shared instance and creates it on the first call.
     */
    public synchronized Actions getInstance()
    {
        if (instance == null)
        {
            instance = new Actions();
        }
        return instance;
    }

}
