/*
 * Checks today's log list on NextActivity and the week's history on HistoryActivity. Both tests
 * write entries straight into WaterLogRepository after agree(). The log test edits and deletes
 * entries through each row's dialog and watches the stored streak (getResult) follow whether the
 * total still meets the goal. The history test logs a rising amount on each day of the current
 * week and checks totals, bar percents and medal icons.
 */
package com.valrato.water.health.reminder.tracker;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.activity.HistoryActivity;
import com.valrato.water.health.reminder.tracker.activity.NextActivity;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Today's log and the history. */
public class LogAndHistoryTest extends AppTest {

    /**
     * Adds one entry whose volume and cup volume are equal, at the given time in milliseconds.
     */
    private static void log(WaterLogRepository repository, float volume, long time) {
        WaterLog log = new WaterLog();
        log.volume = volume;
        log.cupVolume = volume;
        log.time = time;
        repository.addLog(log);
    }

    /**
     * Clicks the row at the given position, passing a freshly built view of that row, and returns
     * the dialog that opens.
     */
    private static Dialog edit(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return dialog();
    }

    @Test
    public void entriesAreResizedOrDeletedAndTheStreakRechecked() {
        WaterLogRepository logs = WaterLogRepository.getInstance(agree());
        SettingsStore store = SettingsStore.getInstance();
        long now = System.currentTimeMillis();
        log(logs, 300f, now - 60000);
        log(logs, 200f, now);
        // A goal of 400 and a streak of 3 set up the recheck: 300 + 200 = 500 meets the goal
        // before any edit.
        store.setDrinkNum(400f);
        store.setResult(3);
        NextActivity next = start(NextActivity.class);
        ListView list = next.findViewById(R.id.next_list);
        assertEquals(2, list.getAdapter().getCount());
        // tip1 is hidden while there are entries and shows again once the list is empty.
        assertEquals(View.GONE, next.findViewById(R.id.tip1).getVisibility());
        assertEquals(UnitConverter.formatTime(AlarmScheduler.getInstance(next).getNextAlarmTime()),
                ((TextView) next.findViewById(R.id.next_time)).getText().toString());
        // Rows are newest first, so row 1 is the older 300 entry.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("＋ 300ml", text(row, R.id.water));

        // The newest, 200, is shown first; half of it leaves 400, still the goal.
        Dialog dialog = edit(list, 0);
        // b2 must read 100ml, half of the 200 entry. Checking a2 and pressing ok must store 100.
        assertEquals("100ml", ((RadioButton) dialog.findViewById(R.id.b2)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.a2)).setChecked(true);
        click(dialog, R.id.ok);
        assertFalse(dialog.isShowing());
        assertEquals(100f, logs.getTodayLogs().get(0).volume, 0f);
        // After the edit, 300 + 100 = 400 still meets the goal, and the streak moves from 3 to 4.
        assertEquals(4, store.getResult());

        // Deleting the 300 leaves 100, under 400, so the streak falls to 0. Deleting the last
        // entry empties the list.
        dialog = edit(list, 1);
        click(dialog, R.id.delete);
        assertEquals(1, logs.getTodayLogs().size());
        assertEquals(0, store.getResult());
        dialog = edit(list, 0);
        click(dialog, R.id.delete);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.tip1).getVisibility());
    }

    @Test
    public void historyShowsTodayAndTheWeeksBarsAndMedals() {
        WaterLogRepository logs = WaterLogRepository.getInstance(agree());
        Calendar day = Calendar.getInstance();
        // today runs 0 for Sunday to 6 for Saturday. The calendar is moved back to this week's
        // Sunday at 01:00.
        int today = day.get(Calendar.DAY_OF_WEEK) - 1;
        day.set(Calendar.HOUR_OF_DAY, 1);
        day.set(Calendar.MINUTE, 0);
        day.add(Calendar.DATE, -today);
        // Sunday 300, Monday 600 ... Saturday 2100, the goal.
        for (int i = 0; i < 7; i++) {
            log(logs, 300f * (i + 1), day.getTimeInMillis());
            day.add(Calendar.DATE, 1);
        }
        HistoryActivity history = start(HistoryActivity.class);
        View screen = history.getWindow().getDecorView();
        // Today's total is 300 * (today + 1). On a Wednesday (3) that is 1200, and 1200 * 100 /
        // 2100 is 57 in integer division.
        assertEquals(String.valueOf(300 * (today + 1)), text(screen, R.id.drinknum));
        assertEquals("1", text(screen, R.id.drinktimes));
        assertEquals(String.valueOf(300 * (today + 1) * 100 / 2100), text(screen, R.id.drinkcompletion));

        int[] columns = {R.id.column_sun, R.id.column_mon, R.id.column_tue, R.id.column_wed,
                R.id.column_thu, R.id.column_fri, R.id.column_sat};
        int[] medals = {R.id.sun_medal, R.id.mon_medal, R.id.tue_medal, R.id.wed_medal,
                R.id.thu_medal, R.id.fri_medal, R.id.sat_medal};
        for (int i = 0; i < 7; i++) {
            // Each bar's private percent field is read by reflection and follows the same integer
            // arithmetic.
            int percent = ReflectionHelpers.getField(history.findViewById(columns[i]), "percent");
            assertEquals(300 * (i + 1) * 100 / 2100, percent);
            ImageView medal = history.findViewById(medals[i]);
            // Medals show only for days up to today; later days are invisible.
            assertEquals(i <= today ? View.VISIBLE : View.INVISIBLE, medal.getVisibility());
            // Only Saturday's 2100 meets the goal. Its medal must come from a resource other than
            // chart_prize_2, which the six unmet days use.
            int missed = shadowOf(medal.getBackground()).getCreatedFromResId();
            assertEquals(i == 6, missed != R.mipmap.chart_prize_2);
        }
    }
}
