/*
 * Turns a day's JSON rows into a list of device types and their summed durations. DESKTOP, MOBILE
 * and OFFLINE always appear, in that order, with zero when no row names them. A row whose
 * device_type.name matches an enum constant, ignoring case, replaces that constant's entry. The
 * result is built on the first call and kept.
 */
package com.zaldevik.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RankedDeviceTypesForDay extends ForDayModel {
	/**
	 * Built lazily by getDeviceTypes and never rebuilt, so later changes to rows are not picked
	 * up; a LinkedHashMap keeps the seeded order first.
	 */
	private Map<DeviceType.Type, DeviceType> deviceTypes;

	public RankedDeviceTypesForDay(String dataKey, String day, JsonArray rows) {
		super(rows, day, dataKey);
	}

	public List<DeviceType> getDeviceTypes() {
		if (deviceTypes == null) {
			deviceTypes = new LinkedHashMap<>();
			deviceTypes.put(DeviceType.Type.DESKTOP, new DeviceType(DeviceType.Type.DESKTOP, 0));
			deviceTypes.put(DeviceType.Type.MOBILE, new DeviceType(DeviceType.Type.MOBILE, 0));
			deviceTypes.put(DeviceType.Type.OFFLINE, new DeviceType(DeviceType.Type.OFFLINE, 0));

			for (JsonElement e : rows) {
				if (e.isJsonObject()) {
					JsonObject entry = e.getAsJsonObject();

					int sumDurations = 0;
					JsonElement jsonSumDurations = entry.get("sum_durations");
					// A sum_durations that is not a primitive leaves the count at 0.
					if (jsonSumDurations.isJsonPrimitive()) {
						sumDurations = jsonSumDurations.getAsInt();
					}

					// A row without a usable name keeps "", which valueOf rejects, so the row is
					// skipped.
					String deviceTypeName = "";
					JsonElement jsonDeviceType = entry.get("device_type");
					if (jsonDeviceType != null && jsonDeviceType.isJsonObject()) {
						JsonElement jsonDeviceTypeName = jsonDeviceType.getAsJsonObject().get("name");
						if (jsonDeviceTypeName != null && jsonDeviceTypeName.isJsonPrimitive()) {
							deviceTypeName = jsonDeviceTypeName.getAsString();
						}
					}

					try {
						// Locale.ENGLISH keeps upper-casing independent of the device locale, so
						// "mobile" always becomes "MOBILE".
						DeviceType.Type deviceType = DeviceType.Type.valueOf(deviceTypeName.toUpperCase(Locale.ENGLISH)); // Will throw IllegalArgumentException if enum is unknown
						// Example: a row with name "mobile" and sum_durations 120 turns MOBILE 0
						// into MOBILE 120; the other two stay at 0.
						deviceTypes.put(deviceType, new DeviceType(deviceType, sumDurations));
					}
					catch (IllegalArgumentException ex) {
						// Ignore
					}
				}
			}
		}
		// Each call returns a new list, so callers may change it without touching the cached map.
		return new ArrayList<>(deviceTypes.values());
	}
}
