package com.galsaren.saladrecipes.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Prompts user for the desired date
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The host activity must implement this, or onCreateDialog throws.
     */
    public interface OnDateSelectedListener {

        void onDateSelected (String date);
    }

    Context activity;
    OnDateSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        // Inform user if the hosting activity does not implement the listener
        if (!(activity instanceof OnDateSelectedListener)){
            // This fails when the dialog is created, instead of later in onDateSet when the result
            // is sent.
            throw new RuntimeException(activity.toString()
                    + " must implement OnDateSelectedListener");
        } else listener = (OnDateSelectedListener) activity;

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Return result to the activity
        String strMonth = Integer.toString(month + 1);
        String strDay = Integer.toString(day);
        // DatePicker months are zero-based, hence the +1. Month and day are zero-padded, so the
        // result is the year followed by a two-digit month and a two-digit day: eight characters
        // for a four-digit year.
        if (month + 1 < 10) strMonth = "0" + Integer.toString(month + 1);
        if (day < 10) strDay = "0" + Integer.toString(day);
        listener.onDateSelected(Integer.toString((year)) +
                strMonth + strDay);
    }
}
