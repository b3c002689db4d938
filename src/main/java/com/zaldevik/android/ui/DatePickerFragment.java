/*
 * Shows a date picker dialog whose chosen date is reported straight to the hosting activity.
 * onAttach must run first to capture the activity as the OnDateSetListener, which onCreateDialog
 * then passes to the DatePickerDialog. The picker starts from the stored datePickerDate preference
 * and cannot go past the moment it is created. The class also exposes a fixed yyyy-MM-dd format
 * and a user-facing weekday, month and day format.
 */
package com.zaldevik.android.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;

public class DatePickerFragment extends DialogFragment {

    /**
     * SimpleDateFormat keeps mutable parsing state and is not thread-safe, so this shared instance
     * must be used from one thread at a time; Locale.US keeps the digits and pattern independent
     * of the device locale.
     */
    public static final SimpleDateFormat DATE_FORMAT_INTERNAL = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);

    /**
     * Uses the default locale, so the full weekday and month names follow the device language and
     * the day has no leading zero.
     */
    public static final FastDateFormat DATE_FORMAT_USER_VISIBLE = FastDateFormat.getInstance(
            "EEEE, MMMM d");

    private DatePickerDialog.OnDateSetListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with a descriptive
            // message, instead of later when a date is chosen.
            this.listener = (DatePickerDialog.OnDateSetListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DatePickerDialog.OnDateSetListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new RuntimeException("Null activity??");
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value is in epoch milliseconds; when the preference was never written the
        // picker opens on the current moment.
        long initialDate = preferences.getLong("datePickerDate", new GregorianCalendar().getTimeInMillis());

        final Calendar c = new GregorianCalendar();
        c.setTimeInMillis(initialDate);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value is
        // passed without adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this.listener, year, month, day);

        // Future days cannot be selected because the upper bound is the time the dialog is built.
        datePickerDialog.getDatePicker().setMaxDate(new GregorianCalendar().getTimeInMillis());

        return datePickerDialog;
    }
}
