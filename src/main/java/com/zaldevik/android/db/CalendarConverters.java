package com.zaldevik.android.db;

import androidx.room.TypeConverter;

import java.util.Calendar;

/**
 * Stores a Calendar as its epoch milliseconds. Null maps to null both ways.
 */
public class CalendarConverters {

    @TypeConverter
    public Long fromCalendar(Calendar value) {
        return value == null ? null : value.getTimeInMillis();
    }

    @TypeConverter
    public Calendar fromLong(Long value) {
        if (value == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        return calendar;
    }
}
