/*
 * Tests reminder editing on ReminderActivity, what a fired alarm does, rescheduling after boot,
 * and the TipActivity buttons. onlyAlert cuts the schedule down to one everyday alert so the
 * shadow AlarmManager holds a single alarm. fire sends that alarm's PendingIntent and reports
 * which tip, if any, it opened. Expected trigger times are built with tomorrowAt from the current
 * clock.
 */
package com.valrato.water.health.reminder.tracker;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.activity.ReminderActivity;
import com.valrato.water.health.reminder.tracker.activity.TipActivity;
import com.valrato.water.health.reminder.tracker.loopview.LoopView;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder list, the alarm, the reboot and the tip screen. */
public class ReminderTest extends AppTest {

    /**
     * Both services come from the Robolectric application, whose shadows record scheduled alarms
     * and posted notifications.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Turns each wheel by its distance from the current item, so the dialog lands on hour:minute
     * wherever it started, then confirms. For example, hours at 8 and a target of 10 gives a turn
     * of 2.
     */
    private static void pick(Dialog time, int hour, int minute) throws InterruptedException {
        LoopView hours = time.findViewById(R.id.loopView_year);
        LoopView minutes = time.findViewById(R.id.loopView_mouth);
        turn(hours, hour - hours.getSelectedItem());
        turn(minutes, minute - minutes.getSelectedItem());
        click(time, R.id.tv_selectOK);
    }

    @Test
    public void remindersAreAddedSwitchedGivenDaysDeletedAndExpandedOneAtATime() throws Exception {
        agree();
        AlarmScheduler scheduler = AlarmScheduler.getInstance(RuntimeEnvironment.getApplication());
        ReminderActivity reminders = start(ReminderActivity.class);
        ExpandableListView list = reminders.findViewById(R.id.alert_list);
        // The fifteen alerts stored by agreeing are the list's groups.
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());

        // 10:30 is added twice, yet the count goes from 15 to only 16, so a duplicate time adds
        // nothing.
        reminders.findViewById(R.id.addtime).performClick();
        pick(dialog(), 10, 30);
        reminders.findViewById(R.id.addtime).performClick();
        pick(dialog(), 10, 30);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(16, adapter.getGroupCount());
        // The new alert sits at index 3 and reads 10:30 AM, every day.
        View group = adapter.getGroupView(3, false, null, list);
        assertEquals("10:30", text(group, R.id.time));
        assertEquals("AM", text(group, R.id.time_unit));
        assertEquals(reminders.getString(R.string.every_day), text(group, R.id.time_date));

        ((CheckBox) group.findViewById(R.id.open)).setChecked(false);
        // Unchecking open disables stored alert 3.
        assertFalse(scheduler.loadAlerts().get(3).isEnabled());
        // Sun and Sat are unchecked and then Sun is checked again. The stored repeat still lists
        // days in week order, not in the order they were checked.
        View days = adapter.getChildView(3, 0, true, null, list);
        ((CheckBox) days.findViewById(R.id.sun)).setChecked(false);
        ((CheckBox) days.findViewById(R.id.sat)).setChecked(false);
        ((CheckBox) days.findViewById(R.id.sun)).setChecked(true);
        assertEquals("SunMonTueWedThuFri", scheduler.loadAlerts().get(3).repeat);
        // The group label shows the same days with spaces between them.
        assertEquals("Sun Mon Tue Wed Thu Fri", text(adapter.getGroupView(3, false, null, list), R.id.time_date));

        // Tapping down on group 0 and then on group 2 leaves only group 2 expanded.
        adapter.getGroupView(0, false, null, list).findViewById(R.id.down).performClick();
        adapter.getGroupView(2, false, null, list).findViewById(R.id.down).performClick();
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));

        // Deletes through the first child row until one alert is left. The last alert's delete is
        // hidden, so the list cannot be emptied.
        while (adapter.getGroupCount() > 1) {
            adapter.getChildView(0, 0, true, null, list).findViewById(R.id.delete).performClick();
        }
        assertEquals(1, scheduler.loadAlerts().size());
        assertEquals(View.INVISIBLE, adapter.getChildView(0, 0, true, null, list).findViewById(R.id.delete).getVisibility());
    }

    /** Keeps one everyday alert, at hour:minute, and returns its scheduled alarm. */
    private static ScheduledAlarm onlyAlert(int hour, int minute) {
        shadowOf(agree()).getNextStartedActivity();
        AlarmScheduler scheduler = AlarmScheduler.getInstance(RuntimeEnvironment.getApplication());
        scheduler.rescheduleAll();
        AlertRecord alert = new AlertRecord();
        alert.setEnabled(true);
        alert.repeat = "SunMonTueWedThuFriSat";
        alert.hour = hour;
        alert.minute = minute;
        scheduler.saveAlert(alert);
        // Exactly one alarm must be pending for the callers to fire.
        List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** Fires the alarm as AlarmManager does and returns the "run" extra of the tip it opened. */
    private static String fire(ScheduledAlarm alarm) throws Exception {
        // send delivers the alarm as AlarmManager would, and idle(0) runs the broadcast. A null
        // result means no tip was started.
        alarm.operation.send();
        idle(0);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (tip == null) {
            return null;
        }
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        return tip.getStringExtra("run");
    }

    @Test
    public void alarmRemindsWhileTheGoalIsUnmetAndReschedulesTheAlert() throws Exception {
        ScheduledAlarm alarm = onlyAlert(23, 59);
        // With sound set to Water, the notification's sound URI must open through the content
        // resolver.
        SettingsStore.getInstance().prefs.edit().putString("sound", "Water").commit();
        assertEquals("run", fire(alarm));
        Notification notification = shadowOf(notifications()).getNotification(10086);
        // The notification must use this channel, and the channel must have high importance.
        assertEquals("drink_notification_chanel", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("drink_notification_chanel").getImportance());
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(notification.sound).close();
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(content.getContext().getString(R.string.it_s_time_to_drink), text(content, R.id.notification_title_des));

        // After firing, one alarm remains, moved to 23:59 tomorrow.
        List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(tomorrowAt(23, 59).getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
    }

    /**
     * Seconds and milliseconds are zeroed so the result equals an exact trigger time.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, hour);
        tomorrow.set(Calendar.MINUTE, minute);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return tomorrow;
    }

    @Test
    public void aReminderOnSomeDaysIsSetForTheFirstChosenDayAhead() {
        onlyAlert(0, 0);
        Calendar tomorrow = tomorrowAt(0, 0);
        ExpandableListView list = start(ReminderActivity.class).findViewById(R.id.alert_list);
        View days = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        int[] dayIds = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
        for (int day = 0; day < 7; day++) {
            // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes dayIds. Only tomorrow's box
            // stays checked.
            if (day != tomorrow.get(Calendar.DAY_OF_WEEK) - 1) {
                ((CheckBox) days.findViewById(dayIds[day])).setChecked(false);
            }
        }
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms()).getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(tomorrow.getTimeInMillis(), AlarmScheduler.getInstance(list.getContext()).getNextAlarmTime());

        // A boot broadcast must schedule the same trigger again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms()).getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void theDaysLastAlertOpensTheNotReachedTip() throws Exception {
        // The single alert at 00:00 must open the tip with run=last, while the same setup at 23:59
        // gives run.
        assertEquals("last", fire(onlyAlert(0, 0)));
    }

    @Test
    public void aMetGoalRemindsOnlyWithFurtherRemindersAndOffRemindsNever() throws Exception {
        ScheduledAlarm alarm = onlyAlert(23, 59);
        SettingsStore store = SettingsStore.getInstance();
        store.setDrinkNum(100f);
        MainActivity main = start(MainActivity.class);
        // The goal of 100 is met by one 300 cup; the drink screen start is dropped so fire sees
        // only the tip.
        main.findViewById(R.id.btn_drink_water).performClick();
        shadowOf(main).getNextStartedActivity();
        // Reminders still fire with the goal met while Further is left as agreeing set it.
        assertEquals("run", fire(alarm));

        // Further 0 stops reminders once the goal is met. cancelAll clears the first notification,
        // so the last check counts only later ones.
        store.prefs.edit().putInt("Further", 0).commit();
        notifications().cancelAll();
        assertNull(fire(alarm));
        store.prefs.edit().putInt("Further", 1).commit();
        // Enable 0 stops every reminder, and no notification is posted.
        store.prefs.edit().putInt("Enable", 0).commit();
        assertNull(fire(alarm));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void rebootSchedulesTheStoredAlertsAgain() {
        shadowOf(agree()).getNextStartedActivity();
        AlarmManager alarms = alarms();
        // Cancels all fifteen scheduled alarms so that only the boot broadcast can bring them
        // back.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(15, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void tipButtonsOpenTheMainScreenOrClose() {
        shadowOf(agree()).getNextStartedActivity();
        Intent run = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("run", "run");
        TipActivity tip = start(TipActivity.class, run);
        // run shows the drink prompt and hides the not-reached one.
        assertEquals(View.VISIBLE, tip.findViewById(R.id.to_drink_dialog).getVisibility());
        assertEquals(View.GONE, tip.findViewById(R.id.not_reach_goal_dialog).getVisibility());
        // drink_now finishes the tip and opens the main screen, which logs one cup within 200 ms.
        tip.findViewById(R.id.drink_now).performClick();
        assertTrue(tip.isFinishing());
        next(tip, MainActivity.class);
        idle(200);
        assertEquals(1, WaterLogRepository.getInstance(tip).getTodayLogs().size());

        tip = start(TipActivity.class, run);
        // close finishes the tip without starting anything.
        tip.findViewById(R.id.close).performClick();
        assertTrue(tip.isFinishing());
        assertNull(shadowOf(tip).getNextStartedActivity());

        Intent last = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("run", "last");
        // last shows the not-reached prompt.
        tip = start(TipActivity.class, last);
        assertEquals(View.VISIBLE, tip.findViewById(R.id.not_reach_goal_dialog).getVisibility());
        // text11 opens the main screen. The count stays at 1, so this path adds no entry.
        tip.findViewById(R.id.text11).performClick();
        next(tip, MainActivity.class);
        idle(200);
        assertEquals(1, WaterLogRepository.getInstance(tip).getTodayLogs().size());
    }
}
