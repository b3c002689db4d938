/*
 * Gson serializer that writes a notification as a JSON object holding only read_at, formatted with
 * the deserializer's pattern so that both directions share one format.
 */
package com.zaldevik.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zaldevik.android.util.UiUtils;

import java.lang.reflect.Type;
import java.util.Calendar;

public class WebNotificationSerializer implements JsonSerializer<WebNotification> {
	@Override
	public JsonElement serialize(final WebNotification src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject json = new JsonObject();

		// Only read_at is serialized, in server time
		final Calendar serverTime = UiUtils.currentServerTime();
		// The server-time Calendar is reused, but its current time is replaced by readAt, so
		// readAt must be set.
		serverTime.setTimeInMillis(src.readAt);

		// The Calendar's Date is formatted with DATETIME_FORMAT.
		json.add("read_at", new JsonPrimitive(WebNotificationDeserializer.DATETIME_FORMAT.format(serverTime.getTime())));

		return json;
	}
}
