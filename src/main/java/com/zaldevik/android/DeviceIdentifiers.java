/*
 * Builds a snapshot of device and account identifiers for one context. forContext reads the stored
 * account preferences, the secure Android ID, telephony support and Build fields, replaces missing
 * values with UNKNOWN, and then derives a username and a computer name. getUUID generates a random
 * identifier once, persists it in the default preferences and caches it in a static field shared
 * by every instance. fakeOSUsername copies that cached value, so getUUID must have run first, or
 * new String(null) throws. paramsForActivate flattens selected fields into alternating key and
 * value strings.
 */
package com.zaldevik.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Random;
import java.util.TimeZone;

public class DeviceIdentifiers {

	public static final String TAG = "rt:DeviceIdentifiers.java";
	public static final String UNKNOWN = "(unknown)";

	public String android_id;
	public String tele_id;
	public String tele_number;
	public String computer_name;
	public String os_username;
	public String brand;
	public String make;
	public String model;
	public String android_version;
	public int android_version_code;
	public Boolean emulator;

	private String uuid;

	public static String my_uuid;

	public String client_email;
	public String account_key;

	/**
	 * With a null context the instance comes back untouched: every String field is null, emulator
	 * is null and android_version_code is 0.
	 */
	public static DeviceIdentifiers forContext(android.content.Context context) {
		DeviceIdentifiers ids = new DeviceIdentifiers();

		if(context == null){
			return(ids);
		}

		SharedPreferences p =PreferenceManager.getDefaultSharedPreferences(context);
		PackageManager pm = context.getPackageManager();

		// Always use our UUID
		ids.uuid = getUUID(context);

		ids.client_email = p.getString("pref_acct_email", null);

		ids.account_key = p.getString("pref_acct_key", null);

		ids.android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Without the telephony feature both telephone fields stay null here, and the defaults
		// below turn them into UNKNOWN.
		if(pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			ids.tele_id = "android_phone";
            ids.tele_number = "android_phone";
		}


		ids.brand = Build.BRAND;
		ids.make = Build.MANUFACTURER;
		ids.model = Build.MODEL;
		ids.android_version = Build.VERSION.RELEASE;
		ids.android_version_code = Build.VERSION.SDK_INT;

		// Defaults are applied only after every read has finished. android_version gets no default
		// and can stay null.
		if(ids.android_id == null) {ids.android_id = UNKNOWN;}
        if(ids.tele_id == null) {ids.tele_id = UNKNOWN;}
        if(ids.tele_number == null) {ids.tele_number = UNKNOWN;}

        if(ids.brand == null) {ids.brand = UNKNOWN;}
        if(ids.make == null) {ids.make = UNKNOWN;}
        if(ids.model == null) {ids.model = UNKNOWN;}

        // These run after the defaults, so a missing brand gives a computer name such as "android
        // - (unknown) - Acme - X1".
        ids.fakeOSUsername();
        ids.fakeComputerName();

        // Only a model that is exactly "sdk" counts as an emulator.
        ids.emulator = Build.MODEL.equals("sdk") ? true : false;
		return ids;
	}

	public static final String UUID_KEYSPACE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Synchronized, so that concurrent first calls cannot each generate and store a different
     * identifier. After the first call the cached value is returned and the context is ignored.
     */
    public static synchronized String getUUID(Context context) {
		if (my_uuid == null) {
			final String uuid_key = "pref_uuid";
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
			String current_uuid = p.getString(uuid_key, null);
			if (current_uuid == null) {
				StringBuilder builder = new StringBuilder();
				Random r = new Random();
				// Draws 16 characters from the 62-character keyspace and adds a hyphen after the
				// 4th, 8th and 12th, giving a 19-character value shaped like aB3x-9QzK-m2Lp-7tRw.
				for (int i = 0; i < 16; i++) {
					builder.append(UUID_KEYSPACE.charAt(r.nextInt(UUID_KEYSPACE.length())));
					if (((i + 1) % 4 == 0) && (i+1 < 16)) {builder.append('-');}
				}
				current_uuid = builder.toString();
				SharedPreferences.Editor edit = p.edit();
				edit.putString(uuid_key, current_uuid);
				// commit writes synchronously, so the value is stored before it is cached.
				edit.commit();
			}
			my_uuid = current_uuid;
		}
		return my_uuid;
    }

	public String fakeComputerName() {
		// For example, brand "google", make "Google" and model "Pixel" give "android - google -
		// Google - Pixel".
		this.computer_name = "android" + " - " + this.brand + " - " + this.make + " - " + this.model;
		return this.computer_name;
	}

	public String fakeOSUsername() {
		this.os_username = new String(my_uuid);
		return this.os_username;
	}

	/**
	 * Even indices hold keys and odd indices hold values. The tz_offset key carries the zone ID,
	 * and the pair after it marks the value as an ID.
	 */
	public String[] paramsForActivate() {

        TimeZone tz = TimeZone.getDefault();

		return new String[] {
			"android[tele_id]", (this.tele_number == null ? this.tele_id : this.tele_number),
			"android[brand]", this.brand,
			"android[make]", this.make,
			"android[model]", this.model,
			"android[platform_version]", this.android_version,
			"tz_offset",tz.getID(),
			"tz_offset_really_tz_id","true",
			"checked_signup_terms", "true"
		};
	}

}
