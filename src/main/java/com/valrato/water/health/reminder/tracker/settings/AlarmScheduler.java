/*
 * Manages drink reminders stored as rows of the SQLite "alert" table and turns each enabled one
 * into a system alarm that broadcasts to AlarmReceiver. saveAlert and deleteAlert update the
 * table, schedule or cancel the matching alarm, then refresh the sorted alerts cache. An alert's
 * alarm is keyed by its row id, so scheduling and cancelling must use the same id. buildAlertList
 * makes an hourly day plan from wake and sleep times, and computeNextAlarm moves a past time to
 * the next allowed day.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.util.AppLog;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlarmScheduler {
    private static AlarmScheduler instance;
    private static final String TAG = "b";
    private Context context;
    private AlarmManager alarmManager;
    public List<AlertRecord> alerts;
    private WaterLogRepository logRepository;
    public WaterDatabase database;

    private AlarmScheduler(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to the
        // Activity or Service that created it first.
        this.context = context.getApplicationContext();
        database = new WaterDatabase(this.context);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        logRepository = WaterLogRepository.getInstance(this.context);
        alerts = loadAlerts();
    }

    /**
     * The same id always produces an equal PendingIntent, because the request code and target
     * match. As a result, FLAG_UPDATE_CURRENT replaces the earlier extras, and cancelAlarm can
     * cancel exactly the alarm that scheduleAlarm set.
     */
    private static PendingIntent createPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_ALARM_ID, id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }

        return instance;
    }

    private static AlertRecord createAlert(int hour, int minute) {
        AlertRecord alertRecord = new AlertRecord();
        alertRecord.setEnabled(true);
        alertRecord.repeat = "SunMonTueWedThuFriSat";
        alertRecord.hour = hour;
        alertRecord.minute = minute;
        alertRecord.second = 0;
        return alertRecord;
    }


    /*
    根据：起床时间，起床时间调整，就寝时间，就睡时间调整 设置  提醒闹钟List
    @params   startHour: 起床时间 (精确到小时)
              startMinute: 起床时间调整(精确到分钟)
              sleepHour：就寝时间(精确到小时)
              sleepMinute：就寝时间调整 (精确到分钟)

    @return   List<AlertRecord> alertList: 一天内闹钟设置的列表
    */
    public static List<AlertRecord> buildAlertList(int startHour, int startMinute, int sleepHour, int sleepMinute) {
        // Example with wake 8:30 and sleep 22:15, passed as (8, 30, 22, 15): hours 8 to 21 get
        // minute 30 and hour 22 gets minute 15, which gives 15 alerts from 8:30 to 22:15.
        List<AlertRecord> alertList = new ArrayList<>();
        if (startHour < sleepHour) {
            for (int h = startHour; h <= sleepHour; h++) {
                if (h == sleepHour) {
                    alertList.add(createAlert(h, sleepMinute));
                } else {
                    alertList.add(createAlert(h, startMinute));
                }
            }
        } else if (startHour > sleepHour) {
            // Handles a sleep time past midnight. For wake 22:00 and sleep 2:30, the list is 0:00,
            // 1:00 and 2:30 first, followed by 22:00 and 23:00, so it stays in clock order.
            for (int h = 0; h <= sleepHour; h++) {
                if (h == sleepHour) {
                    alertList.add(createAlert(h, sleepMinute));
                } else {
                    alertList.add(createAlert(h, startMinute));
                }
            }
            for (int h = startHour; h < 24; h++) {
                alertList.add(createAlert(h, startMinute));
            }
        } else if (startHour == sleepHour) {
            //起床时间和就寝时间一样，则默认未加睡眠时长，睡眠默认时长加入判断，12小时
            if (startHour == 0 || startHour > 12) {
                // Equal hours mean no sleep length was given. For hour 0 or hours 13 to 23, the
                // code builds a full day of 24 alerts: hour 0 uses the sleep minute and every
                // other hour uses the wake minute.
                for (int h = 0; h < 24; h++) {
                    if (h == 0) {
                        alertList.add(createAlert(h, sleepMinute));
                    } else {
                        alertList.add(createAlert(h, startMinute));
                    }
                }
            } else {  //01-12
                // For wake hours 1 to 12, there are twelve waking hours followed by one alert 12
                // hours later. Wake 7 gives hours 7 to 18 plus 19 at the sleep minute. Wake 12
                // gives 12 to 23 plus 0, because 24 is not a valid hour.
                for (int h = startHour; h < startHour + 12; h++) {
                    alertList.add(createAlert(h, startMinute));
                }
                if (startHour + 12 == 24) {
                    alertList.add(createAlert(0, sleepMinute));
                } else {
                    alertList.add(createAlert(sleepHour + 12, sleepMinute));
                }
            }
        }

        // 去掉后时间相同, 前时间相同的闹钟
        for (int position1 = alertList.size() - 1; position1 >= 0; position1--) {
            AlertRecord alertRecord1 = alertList.get(position1);
            for (int position2 = position1 - 1; position2 >= 0; position2--) {
                AlertRecord alertRecord2 = alertList.get(position2);
                // The scan runs from the end, and a later alert with the same hour and minute as
                // an earlier one is removed, so the earliest occurrence stays.
                if (alertRecord1.hour == alertRecord2.hour
                        && alertRecord1.minute == alertRecord2.minute) {
                    alertList.remove(position1);
                }
            }
        }
        return alertList;
    }

    /**
     * Every alarm is cancelled before only the enabled alerts are rescheduled, so disabled alerts
     * end up with no pending alarm.
     */
    public void reloadAlerts() {
        alerts = this.loadAlerts();
        for (AlertRecord alertRecord : alerts) {
            this.cancelAlarm((int) alertRecord.id);
            if (alertRecord.isEnabled()) {
                this.scheduleAlarm(alertRecord);
            }
        }

    }

    /**
     * Returns null unless the alert is enabled and repeats. An every-day alert moves one day
     * ahead. Other repeats step forward one day at a time until the time is in the future and that
     * weekday's code appears in repeat.
     */
    public static Calendar computeNextAlarm(AlertRecord alert) {
        String repeat = alert.repeat;
        if (alert.isEnabled() && alert.hasRepeat()) {
            Calendar calendar = alert.getAlertTime();
            Calendar now = Calendar.getInstance();
            AppLog.debug(TAG, "NOW TIME: " + UnitConverter.formatTime(now.getTimeInMillis()));
            if (!"SunMonTueWedThuFriSat".equals(alert.repeat)) {
                while (true) {
                    // DAY_OF_WEEK runs 1-7 from Sunday, so subtracting 1 gives a 0-6 index into
                    // DAY_CODES.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    // Example: 08:00 on a Tuesday has already passed and repeat holds only
                    // Thursday's code. Wednesday fails the weekday check, while Thursday 08:00
                    // passes both checks and is returned.
                    if (calendar.getTimeInMillis() > now.getTimeInMillis()
                            && repeat.contains(UnitConverter.DAY_CODES[dayOfWeek])) {
                        AppLog.debug(TAG, "NEXT ALARM: " + UnitConverter.formatTime(calendar.getTimeInMillis()));
                        break;
                    }
                    calendar.add(Calendar.DATE, 1);
                }
            } else {
                calendar.add(Calendar.DATE, 1);
                AppLog.debug(TAG, "NEXT ALARM (EVERYDAY): " + UnitConverter.formatTime(calendar.getTimeInMillis()));
            }

            return calendar;
        }

        return null;
    }

    public final void cancelAlarm(int id) {
        this.alarmManager.cancel(createPendingIntent(this.context, id));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
            intent.putExtra("alarmSet", false);
            this.context.sendBroadcast(intent);
        }

    }

    public final void deleteAlert(long id) {
        this.database.getWritableDatabase().delete("alert",
                "_id = ?", new String[]{String.valueOf(id)});
        this.cancelAlarm((int) id);
        this.alerts = this.loadAlerts();
    }

    /**
     * Starts from the alert's time today, or from the next repeat time if today's time is not in
     * the future. If today's weekday is not in repeat, the time is recomputed. A null result
     * cancels the alarm instead of scheduling one.
     */
    public final void scheduleAlarm(AlertRecord alert) {
        if (!alert.isEnabled()) {
            this.cancelAlarm((int) alert.id);
        } else {
            Calendar now = Calendar.getInstance();
            long nowMillis = now.getTimeInMillis();

            Calendar calendar = alert.getAlertTime();
            if (calendar.getTimeInMillis() <= nowMillis) {
                calendar = computeNextAlarm(alert);
            }

            if (calendar == null) {
                this.cancelAlarm((int) alert.id);
                return;
            }

            int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
            String today = UnitConverter.DAY_CODES[dayOfWeek];
            if (!alert.repeat.contains(today)) {
                calendar.add(Calendar.DATE, 1);
                calendar = computeNextAlarm(alert);
            }

            if (calendar == null) {
                this.cancelAlarm((int) alert.id);
            } else {
                long alarmMillis = calendar.getTimeInMillis();
                AppLog.debug(TAG, "SET ALARM: " + UnitConverter.formatTime(alarmMillis)
                        + " REPEAT: " + alert.repeat);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAlarmClock fires at the exact time even when the device is idle, and the
                    // system shows it as an upcoming alarm. Tapping that alarm info opens
                    // MainActivity.
                    this.alarmManager.setAlarmClock(
                            new AlarmManager.AlarmClockInfo(alarmMillis, PendingIntent.getActivity(
                                    context, 0, new Intent(context, MainActivity.class), 0)),
                            createPendingIntent(context, (int) alert.id));
                } else {
                    // From API 19, plain set() may be delayed and batched, so setExact keeps the
                    // reminder on time. Before API 19, set() is already exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmMillis,
                                createPendingIntent(context, (int) alert.id));
                    } else {
                        this.alarmManager.set(AlarmManager.RTC_WAKEUP, alarmMillis,
                                createPendingIntent(context, (int) alert.id));
                    }

                    Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
                    alarmChanged.putExtra("alarmSet", true);
                    context.sendBroadcast(alarmChanged);
                }

            }
        }
    }

    /**
     * Returns the absolute millis of the soonest enabled alert, or 0 if no alert is enabled. Each
     * alert's calendar is first moved forward the same way as in scheduleAlarm, and minTime 0
     * means none has been chosen yet. Example: at 10:00 with alerts at 11:00 and 14:00, the gaps
     * are 1 h and 4 h, so 11:00 is returned.
     */
    public final long getNextAlarmTime() {
        AlertRecord useAlert = null;
        long minTime = 0L;
        long timeNowMillis = System.currentTimeMillis();

        for (AlertRecord alert : this.alerts) {
            if (alert.isEnabled()) {
                if (alert.getAlertTime().getTimeInMillis() <= timeNowMillis) {
                    alert.calendar = computeNextAlarm(alert);
                }

                Calendar now = Calendar.getInstance();

                int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
                String today = UnitConverter.DAY_CODES[dayOfWeek];
                if (!alert.repeat.contains(today)) {
                    Calendar alertTime = alert.getAlertTime();
                    alertTime.add(Calendar.DATE, 1);
                    alert.calendar = computeNextAlarm(alert);
                }

                if (minTime == 0
                        || alert.getAlertTime().getTimeInMillis() - timeNowMillis < minTime) {
                    minTime = alert.getAlertTime().getTimeInMillis() - timeNowMillis;
                    useAlert = alert;
                }
            }
        }

        return useAlert == null ? 0L : useAlert.getAlertTime().getTimeInMillis();
    }

    public final List<AlertRecord> loadAlerts() {
        List<AlertRecord> alerts = this.database.getAlerts();
        Collections.sort(alerts);
        return alerts;
    }

    public final void saveAlert(AlertRecord alert) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("repeat", alert.repeat);
        values.put("time", alert.timeMillis);
        values.put("hour", alert.hour);
        values.put("minute", alert.minute);
        values.put("second", alert.second);
        values.put("enable", alert.isEnabled() ? 1 : 0);
        values.put("lastshow", alert.lastShown);
        // insert always adds a new row. The returned row id, or -1 if the insert fails, becomes
        // the alert id before scheduling, because the alarm's PendingIntent is keyed by that id.
        alert.id = db.insert("alert", null, values);
        this.scheduleAlarm(alert);
        this.alerts = this.loadAlerts();
    }

    /**
     * Deletes every stored alert one at a time and cancels each alarm. Each deletion reloads the
     * cache, so both the table and alerts end up empty.
     */
    public final void rescheduleAll() {
        List<AlertRecord> alerts = this.loadAlerts();

        for (AlertRecord alertRecord : alerts) {
            this.deleteAlert(alertRecord.id);
        }

    }
}
