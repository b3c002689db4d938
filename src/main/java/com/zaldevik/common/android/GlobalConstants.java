package com.zaldevik.common.android;

/**
 * System-wide constants holding arrays and or individual values globally applicable, that
 * can then be looked up, cached, or compared against.
 */
final public class GlobalConstants {
    // These are package names to check for when looking for a "Dialer" app
    public static final String[] DIALER_APPS = {
            "com.android.dialer",
            "com.android.phone",
            "com.google.android.dialer",
            "com.sec.android.app.dialertab", // Samsung
            "com.android.htcdialer", // HTC
            "com.modoohut.dialer",
    };

    // These are activity names to check for when looking for a "Dialer" app
    public static final String[] DIALER_ACTIVITIES = {
            "com.android.incallui.InCallActivity",
    };

    // These are the productivity keys
    public static final String[] PRODUCTIVITY_KEYS = {
            "very_productive",
            "productive",
            "neutral",
            "distracting",
            "very_distracting",
    };

    // cross-module permission request codes
    public static final int PERMIT_READ_PHONE_STATE=3;
    /**
     * Request codes must differ from each other, because the permission-result callback tells
     * requests apart only by this number.
     */
    public static final int PERMIT_READ_CALL_LOG=4;
    public static final int PERMIT_READ_CONTACTS=5;

}
