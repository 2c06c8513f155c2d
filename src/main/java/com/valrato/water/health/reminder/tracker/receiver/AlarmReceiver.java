/*
 * Handles a fired drink alarm. It loads the alert row whose id came in the intent extra and
 * reschedules that alert when it repeats. Then, if reminders are enabled, it shows a notification
 * and opens TipActivity. The tip appears when today's logged volume is below the goal; once the
 * goal is met, it appears only if further reminders are on. The "run" extra is "last" when the
 * hour read from the scheduler's next alarm time differs from this alert's hour. showNotification
 * builds a custom RemoteViews notification whose button and header open MainActivity with
 * different actions.
 */
package com.valrato.water.health.reminder.tracker.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.AppApplication;
import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.activity.TipActivity;
import com.valrato.water.health.reminder.tracker.util.AppLog;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();


    /**
     * This is built when the class loads, so AppApplication.appContext must already be set before
     * the receiver is first used.
     */
    public static final String EXTRA_ALARM_ID = AppApplication.appContext.getPackageName() + "EXTRA_ALARM_ID";
    /**
     * channelId is used by both the builder and the channel created on API 26 and later, so the
     * two must stay identical.
     */
    private static String channelName = "DRINKWATER";
    private static String channelId = "drink_notification_chanel";

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmScheduler alarmScheduler = AlarmScheduler.getInstance(context);
        // A missing extra yields 0, which then selects the row with _id 0.
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
        SQLiteDatabase db = alarmScheduler.database.getReadableDatabase();
        Cursor cursor = db.query("alert",
                new String[]{"_id", "repeat", "time", "hour", "minute", "second", "enable", "lastshow"},
                "_id = ?", new String[]{String.valueOf(alarmId)}, null, null, null);
        AlertRecord alert = new AlertRecord();
        // Each matching row overwrites the same AlertRecord. If no row matches, the fields keep
        // the values set by AlertRecord's constructor.
        while (cursor.moveToNext()) {
            alert.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            alert.timeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            alert.hour = cursor.getInt(cursor.getColumnIndexOrThrow("hour"));
            alert.minute = cursor.getInt(cursor.getColumnIndexOrThrow("minute"));
            alert.second = cursor.getInt(cursor.getColumnIndexOrThrow("second"));
            alert.repeat = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
            alert.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enable")) == 1);
            alert.lastShown = cursor.getLong(cursor.getColumnIndexOrThrow("lastshow"));
        }
        cursor.close();
        // first is read before the repeat reschedule below, so it reflects the schedule as it
        // stood when this alarm fired. second is this alert's own time. Both go through the same
        // conversion before their hours are compared.
        String first = UnitConverter.formatMillis(AlarmScheduler.getInstance(context).getNextAlarmTime());
        first = UnitConverter.formatDate("yyyy-MM-dd HH:mm:ss", first, "MM-dd");
        String second = UnitConverter.formatMillis(alert.getAlertTime().getTimeInMillis());
        second = UnitConverter.formatDate("yyyy-MM-dd HH:mm:ss", second, "MM-dd");

        if (alert.hasRepeat()) {
            // computeNextAlarm sets the alert's calendar to its next occurrence, and scheduleAlarm
            // then registers it. This runs even when reminders are disabled below.
            alert.calendar = AlarmScheduler.computeNextAlarm(alert);
            AppLog.info(TAG, "NEXT ALARM SETTO: " + UnitConverter.formatMillis(alert.getAlertTime().getTimeInMillis()));
            AlarmScheduler.getInstance(context).scheduleAlarm(alert);
        }

        // When the master switch is off, nothing is shown, but a repeating alert has already been
        // rescheduled.
        if (SettingsStore.getInstance().isEnabled()) {
            // For example, logs of 250 and 500 against a goal of 2000 give 750, which is below
            // 2000, so the reminder is shown.
            float amountDrink = sumVolume(WaterLogRepository.getInstance(context).getTodayLogs());
            float goal = SettingsStore.getInstance().getDrinkNum();

            if (amountDrink < goal) {
                // The hours are compared as integers, so "08" and "8" count as the same hour.
                if (Integer.parseInt(UnitConverter.extractHour(first)) != Integer.parseInt(UnitConverter.extractHour(second))) {
                    //last one
                    AlarmReceiver.this.showNotification(context);
                    Intent intent1 = new Intent(context, TipActivity.class);
                    intent1.putExtra("run", "last");
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else {
                    AlarmReceiver.this.showNotification(context);
                    Intent intent2 = new Intent(context, TipActivity.class);
                    intent2.putExtra("run", "run");
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);

                }

            } else if (SettingsStore.getInstance().isFurtherReminder()) {
                // The goal is already met, so this reminder is shown only when further reminders
                // are switched on.
                AlarmReceiver.this.showNotification(context);
                Intent intent3 = new Intent(context, TipActivity.class);
                intent3.putExtra("run", "run");
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);

            }
        }
    }

    /**
     * Adds each log's volume. An empty list gives 0, which counts as below any positive goal.
     */
    private static float sumVolume(List<WaterLog> todayLogs) {
        float total = 0;
        for (int i = 0; i < todayLogs.size(); i++) {
            total += todayLogs.get(i).volume;
        }
        return total;
    }

    private static void showNotification(Context context) {
        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        notificationViews.setTextViewText(R.id.notification_title_des, context.getString(R.string.it_s_time_to_drink));
        notificationViews.setTextViewText(R.id.notification_content_des, context.getString(R.string.drink_water_stay_healthy));
        notificationViews.setTextViewText(R.id.notification_btn, context.getString(R.string.drink));

        Intent bottomIntent = new Intent(context, MainActivity.class);
        bottomIntent.setAction("drink");
        // Both intents use request code 0 but differ by action, so they stay distinct.
        PendingIntent bottomPendingIntent = PendingIntent.getActivity(context, 0, bottomIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_btn, bottomPendingIntent);

        Intent topIntent = new Intent(context, MainActivity.class);
        topIntent.setAction("notification");
        PendingIntent topPendingIntent = PendingIntent.getActivity(context, 0, topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.image, topPendingIntent);
        notificationViews.setOnClickPendingIntent(R.id.title_layout, topPendingIntent);

        // setAutoCancel removes the notification when it is tapped.
        Notification.Builder builder = new Notification.Builder(context, channelId).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.it_s_time_to_drink)).setAutoCancel(true).setCustomContentView(notificationViews);
        builder.setPriority(Notification.PRIORITY_MAX);
        // The sound setting "System" uses the default sound and vibration. Any other value plays a
        // resource URI inside this package, with only vibration taken from the defaults.
        if (SettingsStore.getInstance().getSound().equals("System")) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131427328");
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(soundUri);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating an existing channel again leaves its settings
        // as they are. High importance, as the builder's priority asks, lets the reminder sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Every reminder is posted with the same id, so each new one replaces the previous
        // notification instead of stacking.
        notificationManager.notify(10086, builder.build());
    }
}
