package com.zaldevik.common.android;

import android.provider.BaseColumns;

/**
 * Defines the data structures for core data tables in our SQLite embedded db.
 * No application logic, only the table names and column names.
 */
public final class DatabaseContract {

    /** Inner class that defines the table contents */
    public static abstract class BrowserUrlEvent implements BaseColumns {
        /**
         * BaseColumns adds the _ID column to each table; the constants below only name the other
         * columns.
         */
        public static final String TABLE_NAME = "browser_url_events";
        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_EVENT_TIME = "event_time";
        public static final String COLUMN_NAME_LOGGED = "logged";
    }

    /** Inner class that defines the table contents, tracks which app detail was in the foreground at any point in time */
    public static abstract class AppDetailEvent implements BaseColumns {
        public static final String TABLE_NAME = "app_detail_events";
        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_APP_DETAIL = "app_detail";
        public static final String COLUMN_NAME_EVENT_TIME = "event_time";
        public static final String COLUMN_NAME_LOGGED = "logged";
    }

    /** Simple log table for Sentry events */
    public static abstract class SentryLogTable implements BaseColumns {
        /**
         * These constants are package-private, unlike the public ones above, so only code in this
         * package can build SQL against this table.
         */
        static final String TABLE_NAME = "sentry_log";
        static final String COLUMN_NAME_EVENT_TIME = "event_time";
        static final String COLUMN_NAME_MESSAGE = "message";
    }

}
