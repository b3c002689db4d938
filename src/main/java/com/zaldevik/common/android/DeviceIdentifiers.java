/*
 * Builds a snapshot of this device's identity for account activation. forContext reads the account
 * email and key from default shared preferences, reads the Android ID, the telephony IDs where the
 * device has telephony, and the Build fields, then replaces any missing value with UNKNOWN.
 * getUUID creates a random alphanumeric ID once, stores it under "pref_uuid" and caches it in a
 * static field, which fakeOSUsername then copies. paramsForActivate flattens the collected fields
 * into key/value pairs for the web API.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Random;
import java.util.TimeZone;

/**
 * A DeviceIdentifiers instance holds typed metadata about the device
 * and state relating to this ZaldeVik client-account on the
 * current Android device
 */
public class DeviceIdentifiers {
    public static final String TAG="rt:DeviceIdentifiers.java";
    /**
     * Placeholder written into any identifier that comes back null, so later string building and
     * request parameters never see null for those fields.
     */
    public static final String UNKNOWN="(unknown)";

    public String uuid;
    public String client_email;  // don't persist this to prefs
    public String account_key; // don't persist this to prefs
    public String android_id;
    public String tele_id;
    public String tele_number;
    public String brand;
    public String make;
    public String model;
    public String android_version;
    public String os_username;
    public String computer_name;
    public int android_version_code;
    public Boolean emulator;

    /**
     * Process-wide cache shared by getUUID and fakeOSUsername; it stays null until getUUID first
     * runs in this process.
     */
    public static String my_uuid=null;
    public static final String UUID_KEYSPACE="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Fills a new instance in a fixed order: the UUID first (so my_uuid is set before
     * fakeOSUsername copies it), then the raw values, then the UNKNOWN fallbacks, then the derived
     * names that are built from those fallbacks.
     */
    public static DeviceIdentifiers forContext( final Context context ) {
        DeviceIdentifiers device_ids=new DeviceIdentifiers();
        Build currentBuild=new Build();
        final SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences( context );
        final PackageManager packageManager=context.getPackageManager();

        device_ids.uuid=getUUID(context);
        Log.d( TAG, "uuid is initilized to: " + device_ids.uuid );
        device_ids.client_email=sp.getString( "pref_acct_email", null );
        device_ids.account_key=sp.getString( "pref_acct_key", null );
        device_ids.android_id=Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

        // Telephony IDs are only read when the device reports the telephony feature; a missing
        // permission is logged and leaves both fields null, and the checks below turn that null
        // into UNKNOWN.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                device_ids.tele_id = manager.getDeviceId();
                device_ids.tele_number = manager.getLine1Number();
            } catch(SecurityException e) {
                Log.e(TAG,"Do not have permission to get device ID");
            }
        }

        device_ids.brand = currentBuild.BRAND;
        device_ids.make = currentBuild.MANUFACTURER;
        device_ids.model = currentBuild.MODEL;
        device_ids.android_version = Build.VERSION.RELEASE;
        device_ids.android_version_code = android.os.Build.VERSION.SDK_INT;

        if (device_ids.android_id == null) {
            device_ids.android_id = UNKNOWN;
        }

        if (device_ids.tele_id == null) {
            device_ids.tele_id = UNKNOWN;
        }

        if (device_ids.tele_number == null) {
            device_ids.tele_number = UNKNOWN;
        }

        if (device_ids.brand == null) {
            device_ids.brand = UNKNOWN;
        }

        if (device_ids.make == null) {
            device_ids.make = UNKNOWN;
        }

        if (device_ids.model == null) {
            device_ids.model = UNKNOWN;
        }

        // Runs after the brand, make and model fallbacks, so a missing field reads as "android -
        // (unknown) - ..." rather than "null".
        device_ids.fakeOSUsername();
        device_ids.fakeComputerName();

        // Only the exact model string "sdk" marks an emulator; any other model, including other
        // emulator images, sets false.
        if(android.os.Build.MODEL.equals("sdk")) {
            device_ids.emulator=true;
        } else {
            device_ids.emulator=false;
        }

        return device_ids;
    }


    /**
     * generate the device's UUID and cache it to shared prefs so that it is stable for
     * the lifetime of the app.
     *
     * @param context to use for looking up the default shared preferences
     * @return the device's UUID (alphanumeric)
     */
    public synchronized static String getUUID( Context context ) {
        // The method is synchronized, so two threads hitting the first call cannot each generate
        // and store a different ID. After the first call the cached static is returned without
        // reading preferences.
        if(null == my_uuid) {
            SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences( context );
            String pref_uuid=sharedPrefs.getString( "pref_uuid", null );

            if ( null == pref_uuid ) {
                // generate a random UUID out of the set of possible characters and segemented with '-'s
                StringBuilder sBuilder=new StringBuilder();
                Random generator = new Random();
                int count=0;
                // Sixteen random characters from the 62-character keyspace, with a dash after
                // every fourth one except the last: at count 3 the test sees 4 % 4 == 0 and 4 <
                // 16, so a dash is added, and at count 15 it sees 16 < 16 as false. The result
                // looks like "aB3d-Xy9z-Qr2s-Tu7v", 19 characters long.
                while ( 16 > count ) {
                    char cc = UUID_KEYSPACE.charAt(generator.nextInt(UUID_KEYSPACE.length()));
                    sBuilder.append( cc );
                    if ( 0 == (count + 1) % 4 && count + 1 < 16 ) {
                        sBuilder.append( '-' );
                    }
                    count++;
                }
                pref_uuid = sBuilder.toString();
                // commit writes synchronously, so the new ID is stored before it is returned and
                // later launches reuse it instead of generating another.
                sharedPrefs.edit().putString( "pref_uuid", pref_uuid ).commit();
            }
            my_uuid = pref_uuid;
        }
        return my_uuid;
    }


    public String fakeOSUsername() {
        // Requires getUUID to have run first in this process, since it copies the static cache
        // rather than reading preferences.
        os_username=new String( my_uuid );
        return os_username;
    }


    public String fakeComputerName() {
        StringBuffer fakename=new StringBuffer();
        fakename.append("android - ");
        fakename.append(this.brand);
        fakename.append(" - ");
        fakename.append(this.make);
        fakename.append(" - ");
        fakename.append(this.model);
        computer_name=fakename.toString();
        return computer_name;
    }


    /**
     * Returns a flat array that alternates parameter name and value, 14 entries for seven pairs.
     */
    public String[] paramsForActivate() {
        // convert us to a param string for our web API call...
        TimeZone tz=TimeZone.getDefault();
        int tz_offset=tz.getOffset( System.currentTimeMillis() );

        // The phone number is sent as the "tele_id" value, and the device ID is used only when
        // tele_number is null. The "tz_offset" slot carries the time zone ID, such as
        // "Europe/Paris", and the following flag tells the server to read it that way.
        String[] params= {
                "android[tele_id]", (tele_number==null)?tele_id:tele_number,
                "android[brand]", brand,
                "android[make]", make,
                "android[model]", model,
                "android[platform_version]", android_version,
                "tz_offset", tz.getID(),
                "tz_offset_really_tz_id", "true",
        };

        return params;
    }
}
