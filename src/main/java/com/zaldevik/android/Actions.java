/*
 * Shared string keys for intents and notifications. Most are action names under the
 * "com.zaldevik.android.action" prefix. Two are request parameters under that same prefix, and two
 * are time extras made by adding ":start_time" or ":stop_time" to a scheduled-log action. A final
 * group are short colon-separated codes without the prefix.
 */
package com.zaldevik.android;

public class Actions {
    public final static String NOTIFICATION_TO_SETTINGS = "com.zaldevik.android.action.NOTIFICATION_TO_SETTINGS";
    public final static String NOTIFICATION_TO_TRACK = "com.zaldevik.android.action.NOTIFICATION_TO_TRACK";
    public final static String NOTIFICATION_TO_HOME = "com.zaldevik.android.action.NOTIFICATION_TO_HOME";
    public final static String NOTIFICATION_TO_WEB = "com.zaldevik.android.action.NOTIFICATION_TO_WEB";
    public final static String STOP_SCANNING_INTENT = "com.zaldevik.android.action.STOP_SCANNING_INTENT";
    public final static String START_SCANNING_INTENT = "com.zaldevik.android.action.START_SCANNING_INTENT";
    /**
     * The value ends in "STOP", not "STOP_INTENT", so always match on the constant, not a name
     * pattern.
     */
    public final static String STOP_INTENT = "com.zaldevik.android.action.STOP";
    public final static String DELEGATED_REQUEST_INTENT = "com.zaldevik.android.action.DELEGATED_REQUEST_INTENT";
    public final static String ACTIVATION_CHECK_ONCE_INTENT = "com.zaldevik.android.action.ACTIVATION_CHECK_ONCE_INTENT";
    /**
     * The value drops the "_INTENT" suffix that the constant name carries.
     */
    public final static String AUTO_ACTIVATE_INTENT = "com.zaldevik.android.action.AUTO_ACTIVATE";
    public final static String NOTIFY_NEW_WEB_NOTIFICATIONS = "com.zaldevik.android.action.NOTIFY_NEW_WEB_NOTIFICATIONS";
    public final static String PARAM_REQUEST_TYPE = "com.zaldevik.android.action.paramRequestType";
    public final static String PARAM_REPEATING_INTERVAL = "com.zaldevik.android.action.paramRepeatingInterval";
    /**
     * The value says "PAUSE_SCAN", not "PAUSE_SCANNING". The unpause action below follows the same
     * pattern.
     */
    public final static String PAUSE_SCANNING_INTENT = "com.zaldevik.android.action.PAUSE_SCAN_INTENT";
    public final static String UNPAUSE_SCANNING_INTENT = "com.zaldevik.android.action.UNPAUSE_SCAN_INTENT";
    public final static String SCHEDULED_LOG_START_INTENT = "com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT";
    /**
     * Built from the start action's string plus ":start_time", so changing that action without
     * also changing this key would leave the two out of step.
     */
    public final static String SCHEDULED_LOG_START_TIME = "com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT:start_time";
    public final static String SCHEDULED_LOG_STOP_INTENT = "com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT";
    /**
     * Built from the stop action's string plus ":stop_time", in the same way.
     */
    public final static String SCHEDULED_LOG_STOP_TIME = "com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time";
    public final static String NOTIFY_LOG_SENT_INTENT = "com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT";
    public final static String NOTIFY_ACTIVATION_STATUS_INTENT = "com.zaldevik.android.action.NOTIFY_ACTIVATION_STATUS_INTENT";
    public final static String NOTIFY_ACTIVATION_BROWSER_INTENT = "com.zaldevik.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT";
    public final static String NOTIFY_ACTIVATION_RETRY = "com.zaldevik.android.action.NOTIFY_ACTIVATION_RETRY";
    public final static String NOTIFY_ACTIVATION_NEW_USER_INTENT = "com.zaldevik.android.action.NOTIFY_ACTIVATION_NEW_USER_INTENT";
    /**
     * The value is "EXIT_APP", with no "NOTIFY_" part.
     */
    public final static String NOTIFY_EXIT_APP = "com.zaldevik.android.action.EXIT_APP";
    public final static String UPDATE_CONFIG_INTENT = "com.zaldevik.android.action.UPDATE_CONFIG_INTENT";
    /**
     * From here on, the codes use an "entity:condition" form and have no package prefix.
     */
    public final static String NOTIFY_ACCOUNT_DEVICE_CONFLICT = "user_machine:conflict";

    public final static String NOTIFY_USER_NOT_FOUND = "user:not_found";
    public final static String NOTIFY_USER_LOGIN_REQUIRES_2FA = "user:2fa_required";
    public final static String NOTIFY_USER_ERROR = "user:error";
    public final static String NOTIFY_SERVER_ERROR = "server:error";
    public final static String NOTIFY_USER_TAKEN = "user:taken";
    /**
     * Returns to the prefixed action form.
     */
    public final static String REFRESH_GCM_INTENT = "com.zaldevik.android.action.REFRESH_GCM_INTENT";
}
