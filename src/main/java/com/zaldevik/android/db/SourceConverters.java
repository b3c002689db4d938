package com.zaldevik.android.db;

import androidx.room.TypeConverter;

import com.zaldevik.android.GlobalConstants.SOURCE;

/**
 * Stores a SOURCE as its name. Null maps to null both ways.
 */
public class SourceConverters {

    @TypeConverter
    public static String fromSource(SOURCE value) {
        return value == null ? null : value.name();
    }

    @TypeConverter
    public static SOURCE fromString(String value) {
        return value == null ? null : SOURCE.valueOf(value);
    }
}
