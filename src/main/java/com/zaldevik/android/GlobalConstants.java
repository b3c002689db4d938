package com.zaldevik.android;

import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;

public final class GlobalConstants {

    /**
     * The type of an entity in ZaldeVik
     */
    public enum ENTITY_TYPE {
        MOBILE_APP(3),
        CALL_ENTITY(4),
        OFFLINE_ENTITY(5);

        /**
         * Numeric type id of the entity. The enum order does not matter.
         */
        public final long id;

        ENTITY_TYPE(int id) {
            this.id = id;
        }
    }

    /**
     * Where a recorded activity comes from.
     */
    public enum SOURCE {

        BROADCAST,

        CALL,

        APP_DETAIL,

        BROWSER_URL,

        RUNNING_TASK_INFO,

        SCAN,

        MANUAL_TRACKER,

        USAGE_EVENT,

        /**
         * Used when the source cannot be identified.
         */
        UNKNOWN,
    }

    /**
     * POSIX-style date format, formatted with the US locale
     */
    public static final String POSIX_ISO_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Locale.US keeps the digits in ASCII whatever the device locale. FastDateFormat instances can
     * be shared between threads.
     */
    public static final FastDateFormat POSIX_DATE_FORMATTER = FastDateFormat.getInstance(POSIX_ISO_DATE_FORMAT, Locale.US);

    /**
     * A list of phone app activities.
     */
    public static final String[] DIALER_ACTIVITIES = new String[] {
        "com.android.incallui.InCallActivity"
    };

    /**
     * ZaldeVik productivity levels. The range is -2 to 2,
     * with -2 corresponding to Very Distracting, and 2 corresponding to
     * Very Productive.
     */
    public enum PRODUCTIVITY {

        /**
         * The number field, not the ordinal, carries the -2 to 2 level.
         */
        VERY_PRODUCTIVE(2, "very productive"),
        PRODUCTIVE(1, "productive"),
        NEUTRAL(0, "neutral"),
        DISTRACTING(-1, "distracting"),
        VERY_DISTRACTING(-2, "very distracting");

        public final int number;
        public final String displayName;

        PRODUCTIVITY(int number, String displayName) {
            this.number = number;
            this.displayName = displayName;
        }
    }

    /**
     * Maximum entity duration in milliseconds
     */
    public static final long ENT_DURATION_MAX = 14400000L; // 4 * 3600 * 1000

    /**
     * Entity name used for call log records
     */
    public static final String PHONE_LOG_ENTITY_NAME = "com.zaldevik.android.CALL_LOG_RECORD";
}
