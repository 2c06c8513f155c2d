/*
 * Checks the scheduling and goal rules through the app's own classes. It checks which hourly alert
 * times AlarmScheduler builds between two times of day, on which day and hour the next alarm of a
 * weekly alert falls, which alert the scheduler reports as soonest, and the goal SettingsStore
 * derives from a weight in each unit.
 */
package com.valrato.water.health.reminder.tracker;

import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the reminders and the goal rest on. */
public class RulesTest extends AppTest {

    /**
     * Renders each alert as hour:minute with no zero padding, so seven o'clock reads "7:0".
     */
    private static List<String> times(List<AlertRecord> alerts) {
        List<String> times = new ArrayList<>();
        for (AlertRecord alert : alerts) {
            times.add(alert.hour + ":" + alert.minute);
        }
        return times;
    }

    @Test
    public void alertListSpansTheWakingHours() {
        // From 22:30 to 6:15 the alerts step hourly on the half hour across midnight, and the end
        // time 6:15 itself closes the list, which comes out ordered by time of day.
        assertEquals(Arrays.asList("0:30", "1:30", "2:30", "3:30", "4:30", "5:30", "6:15", "22:30", "23:30"),
                times(AlarmScheduler.buildAlertList(22, 30, 6, 15)));
        // Equal times mean 12 waking hours from 1 to 12, a whole day otherwise.
        assertEquals(Arrays.asList("7:0", "8:0", "9:0", "10:0", "11:0", "12:0", "13:0", "14:0", "15:0",
                "16:0", "17:0", "18:0", "19:10"), times(AlarmScheduler.buildAlertList(7, 0, 7, 10)));
        // Noon to noon gives 13 entries with "0:0" as the thirteenth, while 18:00 to 18:00 falls
        // outside 1 to 12 and gives one alert per hour of the day.
        List<String> noon = times(AlarmScheduler.buildAlertList(12, 0, 12, 0));
        assertEquals(13, noon.size());
        assertEquals("0:0", noon.get(12));
        assertEquals(24, AlarmScheduler.buildAlertList(18, 0, 18, 0).size());
    }

    /**
     * Builds an enabled alert at the given hour, minute 0, with the repeat string of day codes.
     */
    private static AlertRecord alert(int hour, String repeat) {
        AlertRecord alert = new AlertRecord();
        alert.setEnabled(true);
        alert.hour = hour;
        alert.repeat = repeat;
        return alert;
    }

    @Test
    public void nextAlarmFallsOnTheNextRepeatDay() {
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes DAY_CODES from 0.
        String day = UnitConverter.DAY_CODES[inTwoDays.get(Calendar.DAY_OF_WEEK) - 1];
        Calendar next = AlarmScheduler.computeNextAlarm(alert(10, day));
        assertEquals(inTwoDays.get(Calendar.DATE), next.get(Calendar.DATE));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        // A repeat string with no day codes yields no next alarm at all.
        assertNull(AlarmScheduler.computeNextAlarm(alert(10, "")));

        // The soonest enabled alert wins; none enabled gives 0.
        agree();
        AlarmScheduler scheduler = AlarmScheduler.getInstance(RuntimeEnvironment.getApplication());
        // The final assert shows that rescheduleAll leaves no enabled alert, so calling it first
        // makes the two saved alerts the only candidates.
        scheduler.rescheduleAll();
        scheduler.saveAlert(alert(10, day));
        // Hour 0 on every day falls at midnight tonight, which is sooner than 10:00 two days away,
        // so it wins until deleted.
        AlertRecord tomorrow = alert(0, "SunMonTueWedThuFriSat");
        scheduler.saveAlert(tomorrow);
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        assertEquals(midnight.get(Calendar.DATE), dateOf(scheduler.getNextAlarmTime()));
        scheduler.deleteAlert(tomorrow.id);
        assertEquals(inTwoDays.get(Calendar.DATE), dateOf(scheduler.getNextAlarmTime()));
        scheduler.rescheduleAll();
        assertEquals(0L, scheduler.getNextAlarmTime());
    }

    /**
     * Reduces a millisecond time to its day of the month, so the asserts compare dates only.
     */
    private static int dateOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DATE);
    }

    @Test
    public void defaultGoalIsThirtyPerKiloWithinLimits() {
        agree();
        SettingsStore store = SettingsStore.getInstance();
        store.setWeight(20f);
        // 20 kg times 30 is only 600 ml, so the asserted 900 is a lower limit.
        assertEquals(900f, store.getDrinkNum(), 0f);
        store.setWeight(150f);
        // 150 kg times 30 would be 4500 ml, so 3750 is the upper limit.
        assertEquals(3750f, store.getDrinkNum(), 0f);
        // 154.3 lbs is 70 kg: 2100 ml in fl oz.
        store.setUnit("lbs");
        store.setWeight(154.3f);
        assertEquals(71f, store.getDrinkNum(), 0f);
    }
}
