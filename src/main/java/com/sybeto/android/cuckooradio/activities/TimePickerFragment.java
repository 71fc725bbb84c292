/*
 * Shows a time picker seeded from the fragment's arguments and reports the chosen time back
 * through the Handler given to the constructor. The message carries a bundle with the same
 * "time_hour" and "time_minute" keys the arguments use, so the receiver reads it in the same
 * shape.
 */
package com.sybeto.android.cuckooradio.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment {
    private int hour;
    private int minute;
    private Handler handler;

    public TimePickerFragment(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown; if none were set, getArguments returns
        // null and this throws. A missing key reads as 0.
        Bundle bundle = getArguments();
        hour = bundle.getInt("time_hour");
        minute = bundle.getInt("time_minute");

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;

                Bundle timeBundle = new Bundle();
                timeBundle.putInt("time_hour", hour);
                timeBundle.putInt("time_minute", minute);
                // The message has no what code, so the handler has to read the time from the data
                // bundle alone.
                Message message = new Message();
                message.setData(timeBundle);
                handler.sendMessage(message);
            }
        };
        // The false argument gives a 12-hour display; hourOfDay in the callback is still 0 to 23.
        return new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, false);
    }
}
