/*
 * Gson deserializer that turns a JSON array of notification objects into WebNotification models.
 * Each object's id and its timestamp strings, parsed with DATETIME_FORMAT into epoch milliseconds,
 * are copied across, along with body_html_safe as the body. The subject, icon and call-to-action
 * fields are read from a nested content object. Fields that are missing or not primitives stay
 * null.
 */
package com.zaldevik.android.model;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zaldevik.android.util.Versions;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebNotificationDeserializer implements JsonDeserializer<List<WebNotification>> {
	// The pattern letters XXX read "-08:00" and "Z" on the JVM and Android 24+; older Android
	// lacks X, and its ZZZZZ reads them.
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat DATETIME_FORMAT= new SimpleDateFormat(Versions.isAndroid24OrNewer() ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);

	@Override
	public List<WebNotification> deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context ) throws JsonParseException {
		// Input that is not an array gives an empty list, not an exception.
		final List<WebNotification> notifications = new ArrayList<>();

		if (json.isJsonArray()) {
			final JsonArray jsonNotifications = json.getAsJsonArray();

			for (int i = 0; i < jsonNotifications.size(); i++) {
				final JsonElement rawNotification = jsonNotifications.get(i);

				// Elements that are not objects are skipped without a placeholder, so the output
				// can be shorter than the input.
				if (rawNotification.isJsonObject()) {
					final WebNotification model = new WebNotification();
					JsonObject jsonModel = rawNotification.getAsJsonObject();
					// The id is read with no null or type check, unlike the other fields.
					model.id = jsonModel.get("id").getAsLong();

					// Each date is parsed and stored in turn. The first ParseException ends the
					// block, so later dates and the body stay null while earlier ones are kept.
					try {
						if (jsonModel.get("read_at") != null && jsonModel.get("read_at").isJsonPrimitive()) {
							final Date readAt = DATETIME_FORMAT.parse(jsonModel.get("read_at").getAsString());
							model.readAt = readAt.getTime();
						}

						if (jsonModel.get("dismissed_at") != null && jsonModel.get("dismissed_at").isJsonPrimitive()) {
							final Date dismissedAt = DATETIME_FORMAT.parse(jsonModel.get("dismissed_at").getAsString());
							model.dismissedAt = dismissedAt.getTime();
						}

						if (jsonModel.get("expires_at") != null && jsonModel.get("expires_at").isJsonPrimitive()) {
							final Date expiresAt = DATETIME_FORMAT.parse(jsonModel.get("expires_at").getAsString());
							model.expiresAt = expiresAt.getTime();
						}

						if (jsonModel.get("created_at") != null && jsonModel.get("created_at").isJsonPrimitive()) {
							final Date createdAt = DATETIME_FORMAT.parse(jsonModel.get("created_at").getAsString());
							model.createdAt = createdAt.getTime();
						}

						// The body comes from body_html_safe, not from a "body" key.
						if (jsonModel.get("body_html_safe") != null && jsonModel.get("body_html_safe").isJsonPrimitive()) {
							model.body = jsonModel.get("body_html_safe").getAsString();
						}
					}
					catch (final ParseException e) {
						// The whole object is logged for context, and the model is still kept.
						Log.i("WebNotification", "Error parsing dates. Field: " + jsonModel.toString(), e);
					}

					// Content is read even when a date failed to parse.
					final JsonElement content = jsonModel.get("content");
					if (content != null && content.isJsonObject()) {
						final JsonObject jsonContent = content.getAsJsonObject();

						if (jsonContent.get("subject") != null && jsonContent.get("subject").isJsonPrimitive()) {
							model.subject = jsonContent.get("subject").getAsString();
						}

						if (jsonContent.get("icon") != null && jsonContent.get("icon").isJsonPrimitive()) {
							model.icon = jsonContent.get("icon").getAsString();
						}

						if (jsonContent.get("cta_url") != null && jsonContent.get("cta_url").isJsonPrimitive()) {
							model.ctaURL = jsonContent.get("cta_url").getAsString();
						}

						if (jsonContent.get("cta_text") != null && jsonContent.get("cta_text").isJsonPrimitive()) {
							model.ctaText = jsonContent.get("cta_text").getAsString();
						}
					}

					// updatedAt and dataKey are never set here and stay null.
					notifications.add(model);
				}
			}
		}
		return notifications;
	}
}
