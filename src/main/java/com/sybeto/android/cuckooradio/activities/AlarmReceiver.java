/*
 * Starts SampleActivity when the alarm broadcast arrives, replacing the incoming intent rather
 * than forwarding it; the new-task flag is needed because a receiver's context is not an activity.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("alarmset", "2");
        intent = new Intent(context, SampleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
