/*
 * Stateless UI helpers: calendars in a fixed zone or the device's, dip-to-pixel conversion,
 * localized date and time strings, dark-mode detection and theme choice, and switching off item
 * shifting in a bottom navigation bar. setTheme relies on isDarkModeEnabled, and currentServerTime
 * on serverTimeZone.
 */
package com.zaldevik.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.zaldevik.android.R;

import java.lang.reflect.Field;
import java.text.Format;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class UiUtils {
    public static GregorianCalendar currentServerTime() {
        // The calendar holds the current instant, with its fields read in serverTimeZone's zone
        // rather than the device's.
        return new GregorianCalendar(serverTimeZone());
    }

    public static int dipsToPixels(int dips, View v) {
        // Scales by the display density of v's resources and rounds: 16 dips at density 2.625 is
        // 42.0, giving 42; at density 1.5 it gives 24.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dips,
                v.getResources().getDisplayMetrics()));
    }

    public static String formatAsLocalizedDateWithTime(Context context, long epochMillis) {
        Format dateFormat = DateFormat.getLongDateFormat(context);
        Format timeFormat = DateFormat.getTimeFormat(context);
        // Both formats follow the context's locale and its 12- or 24-hour setting; the result is
        // the long date, a space, then the time.
        return dateFormat.format(epochMillis) + " " + timeFormat.format(epochMillis);
    }

    public static String formatAsLocalizedTimeOnly(Context context, long epochMillis) {
        Format timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(epochMillis);
    }

    public static boolean isDarkModeEnabled(Activity a) {
        // Keeps only the night-mode bits of uiMode; an undefined mode counts as not dark.
        int nightModeFlags =
                a.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return false;
        }
    }

    public static GregorianCalendar midnightToday() {
        // Starts from the device's default zone, unlike currentServerTime, so this is local
        // midnight of the current day.
        GregorianCalendar midnight = new GregorianCalendar();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    @SuppressLint("RestrictedApi")
    public static void removeShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Looks up a private field by name through reflection; if it is missing, the error is
            // logged, and because the loop is in the same try, no item is changed.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                NavigationBarItemView item =
                        (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }

    public static TimeZone serverTimeZone() {
        // A fixed zone ID, whatever the device's own zone setting is.
        return TimeZone.getTimeZone("America/Los_Angeles");
    }

    public static void setTheme(Activity a) {
        // As with any Activity.setTheme call, this must run before the activity inflates its views
        // for the theme to take effect.
        a.setTheme(isDarkModeEnabled(a) ? R.style.ZaldeVikDark : R.style.ZaldeVikLight);
    }
}
