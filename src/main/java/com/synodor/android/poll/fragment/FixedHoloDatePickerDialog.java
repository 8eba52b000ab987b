package com.synodor.android.poll.fragment;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker that PollCreateFragment shows on Android N, in the theme of the given context
 * (the poll date dialog theme).
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {

    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
