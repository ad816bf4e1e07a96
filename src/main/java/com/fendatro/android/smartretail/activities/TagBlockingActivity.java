package com.fendatro.android.smartretail.activities;

import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Tag blocking: the tags are read as for a reactivation, and sent with the blocking date chosen.
 */
public class TagBlockingActivity extends TagReactivationActivity {

    @Override
    protected void upload() {
        // DatePicker months are zero-based, hence month + 1. The time part is always 000000, and
        // nothing is sent if no day is chosen.
        Calendar today = Calendar.getInstance();
        // The day chosen goes in the yyyyMMddHHmmss form of the other dates sent to the server
        new DatePickerDialog(this, (view, year, month, day) ->
                uploadTagBlocking(this::onUploaded, epcs, String.format(Locale.US, "%04d%02d%02d000000", year, month + 1, day)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
