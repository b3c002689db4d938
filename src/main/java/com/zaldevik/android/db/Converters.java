/*
 * Lets Room store a Gson JsonArray as JSON text and rebuild it on read, as a pair of static type
 * converters.
 */
package com.zaldevik.android.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Converters {

    @TypeConverter
    public static String fromJsonArray(JsonArray value) {
        // A new Gson instance is made on every call; nothing is cached between conversions.
        return new Gson().toJson(value);
    }

    @TypeConverter
    public static JsonArray fromString(String value) {
        // The TypeToken carries the target type JsonArray to Gson.
        Type listType = new TypeToken<JsonArray>() {}.getType();

        return new Gson().fromJson(value, listType);
    }
}
