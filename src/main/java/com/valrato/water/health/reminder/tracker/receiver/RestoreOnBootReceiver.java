/*
 * Rebuilds the scheduled alerts through AlarmScheduler.reloadAlerts on any broadcast routed here,
 * because the intent's action is never checked.
 */
package com.valrato.water.health.reminder.tracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrato.water.health.reminder.tracker.util.AppLog;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;

public class RestoreOnBootReceiver extends BroadcastReceiver {
    private static final String TAG = RestoreOnBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info(TAG, "RESTORE ALARM...");
        AlarmScheduler.getInstance(context).reloadAlerts();
    }
}
