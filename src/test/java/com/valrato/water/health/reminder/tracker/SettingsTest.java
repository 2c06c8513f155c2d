/*
 * Drives the settings screen and its dialogs and checks what each choice writes to SettingsStore
 * and shows on screen. It also covers the about screen. A unit switch is followed through the
 * cups, the goal, the weight and today's log to the main, list and history screens. The tests
 * click a row, pick in the dialog that opens, and then save, so each assert follows a full
 * pick-and-save round.
 */
package com.valrato.water.health.reminder.tracker;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.activity.AboutActivity;
import com.valrato.water.health.reminder.tracker.activity.HistoryActivity;
import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.activity.NextActivity;
import com.valrato.water.health.reminder.tracker.activity.ReminderActivity;
import com.valrato.water.health.reminder.tracker.activity.SetActivity;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings and the about screen. */
public class SettingsTest extends AppTest {

    /**
     * Opens the row's dialog, checks the given radio option and saves, returning the dialog so a
     * caller can check it closed.
     */
    private static Dialog choose(SetActivity settings, int row, int option) {
        settings.findViewById(row).performClick();
        Dialog dialog = dialog();
        ((RadioButton) dialog.findViewById(option)).setChecked(true);
        click(dialog, R.id.save);
        return dialog;
    }

    @Test
    public void eachRowStoresItsSetting() throws Exception {
        agree();
        SetActivity settings = start(SetActivity.class);
        SettingsStore store = SettingsStore.getInstance();

        // Enable and further start switched on, so a click turns each off; a second Enable click
        // turns it back on.
        settings.findViewById(R.id.Enable).performClick();
        settings.findViewById(R.id.further).performClick();
        assertFalse(store.isEnabled());
        assertFalse(store.isFurtherReminder());
        settings.findViewById(R.id.Enable).performClick();
        assertTrue(store.isEnabled());

        assertFalse(choose(settings, R.id.gender, R.id.btn2).isShowing());
        assertEquals("Female", text(settings, R.id.genderText));
        choose(settings, R.id.sounds, R.id.btn2);
        assertEquals("Water", store.getSound());
        assertEquals("Water", text(settings, R.id.sound));

        settings.findViewById(R.id.weight).performClick();
        Dialog weight = dialog();
        // Turning the first wheel five places lands on 75 kg.
        turn(weight.findViewById(R.id.loopView_year), 5);
        click(weight, R.id.tv_selectOK);
        assertEquals(75f, store.getWeight(), 0f);
        assertEquals("75 kg", text(settings, R.id.weightnum));

        settings.findViewById(R.id.drink).performClick();
        Dialog goal = dialog();
        // The refresh button recomputes the goal from the weight just set: 75 kg times 30 gives
        // 2250 ml.
        click(goal, R.id.drinkRefresh);
        click(goal, R.id.save);
        assertEquals(2250f, store.getDrinkNum(), 0f);
        assertEquals("2250 ml", text(settings, R.id.drinknum));

        settings.findViewById(R.id.bed_time).performClick();
        Dialog time = dialog();
        // One place on the hour wheel and thirty on the minute wheel land on 23:30 as the bed
        // time.
        turn(time.findViewById(R.id.loopView_year), 1);
        turn(time.findViewById(R.id.loopView_mouth), 30);
        click(time, R.id.tv_selectOK);
        assertEquals("23:30", store.getEndTime());
        assertEquals("23:30", text(settings, R.id.endtime));

        settings.findViewById(R.id.reminder_schedule).performClick();
        // The schedule and about rows each start the named screen.
        next(settings, ReminderActivity.class);
        settings.findViewById(R.id.about_btn).performClick();
        next(settings, AboutActivity.class);
    }

    @Test
    public void aboutScreenOpensAndGoesBack() {
        agree();
        AboutActivity about = start(AboutActivity.class);
        assertTrue(text(about, R.id.title).length() > 0);
        about.findViewById(R.id.back).performClick();
        // The back button finishes the screen rather than starting another one.
        assertTrue(about.isFinishing());
    }

    @Test
    public void unitSwitchConvertsCupsGoalWeightAndLogs() {
        // getNextStartedActivity takes the intent that agree's activity started off its queue.
        org.robolectric.Shadows.shadowOf(agree()).getNextStartedActivity();
        MainActivity main = start(MainActivity.class);
        // Logs one drink, which the later asserts follow through both unit switches.
        main.findViewById(R.id.btn_drink_water).performClick();
        SetActivity settings = start(SetActivity.class);
        SettingsStore store = SettingsStore.getInstance();

        choose(settings, R.id.mUnit, R.id.btn2);
        assertEquals("lbs", store.getUnit());
        // The five cups of 100 to 500 ml become fluid ounces at one decimal: 100 ml is about 3.38,
        // shown as 3.4.
        assertEquals(Arrays.asList(3.4f, 6.8f, 10.1f, 13.5f, 16.9f), store.getCups());
        assertEquals(71f, store.getDrinkNum(), 0f);
        assertEquals(154.3f, store.getWeight(), 0f);
        // The logged drink now reads 10.1 fl oz, the same as the third cup.
        assertEquals(10.1f, WaterLogRepository.getInstance(settings).getTodayLogs().get(0).volume, 0f);
        assertEquals("lbs, fl oz", text(settings, R.id.unit));
        assertEquals("71.0 fl oz", text(settings, R.id.drinknum));

        main = start(MainActivity.class);
        assertEquals("10.1", text(main, R.id.main_tv_drinknum));
        assertEquals("from 71.0", text(main, R.id.main_tv_from));
        assertEquals("10.1fl oz", text(main, R.id.main_tv_vol));
        NextActivity next = start(NextActivity.class);
        ListView list = next.findViewById(R.id.next_list);
        assertEquals("＋ 10.1fl oz", text(list.getAdapter().getView(0, null, list), R.id.water));
        HistoryActivity history = start(HistoryActivity.class);
        assertEquals("10.1", text(history, R.id.drinknum));
        // Completion is the logged share of the goal as a whole percent: 10.1 / 71.0 is about
        // 14.2, shown as 14.
        assertEquals("14", text(history, R.id.drinkcompletion));

        // Back to metric: the five cups are reset, the rest converted to whole ml.
        choose(settings, R.id.mUnit, R.id.btn1);
        assertEquals("kg", store.getUnit());
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f), store.getCups());
        assertEquals(2100f, store.getDrinkNum(), 0f);
        assertEquals(70f, store.getWeight(), 0f);
        // 10.1 fl oz converts back to about 298.7 ml and rounds to 299, not to the 300 of the cup.
        assertEquals(299f, WaterLogRepository.getInstance(settings).getTodayLogs().get(0).volume, 0f);
    }
}
