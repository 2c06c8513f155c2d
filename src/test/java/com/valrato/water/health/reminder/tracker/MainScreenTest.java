/*
 * Exercises MainActivity after agree(): the drink button, the goal congratulation and streak, the
 * cup picker with custom sizes, the notification's drink button and the one-time hint. Tests read
 * screen text, private fields by reflection and the stores (SettingsStore, WaterLogRepository,
 * AlarmScheduler). Together these confirm that each action changes both the view and the saved
 * data. Time is moved on with idle so delayed steps such as the wave and the drink screen launch
 * take place.
 */
package com.valrato.water.health.reminder.tracker;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.activity.DrinkActivity;
import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.loopview.ResultDialog;
import com.valrato.water.health.reminder.tracker.receiver.AlarmReceiver;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
public class MainScreenTest extends AppTest {

    /**
     * Agrees, drops the intro start so it is not mistaken for this screen's, and starts a fresh
     * main screen.
     */
    private static MainActivity main() {
        shadowOf(agree()).getNextStartedActivity();
        return start(MainActivity.class);
    }

    @Test
    public void drinkLogsTheCupRaisesTheWaterAndOpensTheDrinkScreen() {
        MainActivity main = main();
        View screen = main.getWindow().getDecorView();
        // Starting state: nothing drunk, a goal of 2100, a 300ml cup, and the next alarm formatted
        // by UnitConverter.
        assertEquals("0", text(screen, R.id.main_tv_drinknum));
        assertEquals("from 2100", text(screen, R.id.main_tv_from));
        assertEquals("300ml", text(screen, R.id.main_tv_vol));
        long next = AlarmScheduler.getInstance(main).getNextAlarmTime();
        assertEquals(UnitConverter.formatTime(next), text(screen, R.id.main_next_alarm));
        // waveProgress is private and read by reflection; with nothing drunk it is 2.
        assertEquals(2f, ReflectionHelpers.<Float>getField(main, "waveProgress"), 0f);

        // One tap logs a single 300 entry with cup volume 300, and the total on screen changes at
        // once.
        main.findViewById(R.id.btn_drink_water).performClick();
        List<WaterLog> logs = WaterLogRepository.getInstance(main).getTodayLogs();
        assertEquals(1, logs.size());
        assertEquals(300f, logs.get(0).volume, 0f);
        assertEquals(300f, logs.get(0).cupVolume, 0f);
        assertEquals("300", text(screen, R.id.main_tv_drinknum));
        // The wave value is checked after 1600 ms; the drink screen opens only after 3000 ms more.
        idle(1600);
        // 300 of 2100 is 14 percent more water.
        assertEquals(16f, ReflectionHelpers.<Float>getField(main, "waveProgress"), 0f);
        idle(3000);
        next(main, DrinkActivity.class);
    }

    @Test
    public void reachingTheGoalGrowsTheStreakAndCongratulatesOnce() {
        MainActivity main = main();
        SettingsStore store = SettingsStore.getInstance();
        // A goal of 300 is met by one default cup.
        store.setDrinkNum(300f);
        main.findViewById(R.id.btn_drink_water).performClick();
        idle(5000);
        DrinkActivity drink = next(main, DrinkActivity.class);
        // Leaving the drink screen with the goal met sets the streak to 1.
        drink.findViewById(R.id.back).performClick();
        assertEquals(1, store.getResult());

        start(MainActivity.class);
        idle(300);
        // The next main start shows a ResultDialog after 300 ms and raises the streak to 2.
        Dialog congratulation = dialog();
        assertTrue(congratulation instanceof ResultDialog);
        assertTrue(congratulation.isShowing());
        assertEquals(2, store.getResult());
        start(MainActivity.class);
        idle(300);
        // dialog() still returns the first congratulation, so the second start opened no new one.
        assertSame(congratulation, dialog());

        store.setDrinkNum(5000f);
        // With a goal of 5000 the 300 logged falls short, so closing the drink screen resets the
        // streak to 0.
        start(DrinkActivity.class).finish();
        assertEquals(0, store.getResult());
    }

    @Test
    public void cupsArePickedAddedWithinBoundsAndRemoved() {
        MainActivity main = main();
        SettingsStore store = SettingsStore.getInstance();
        main.findViewById(R.id.btn_change_bottle).performClick();
        Dialog cups = dialog();
        CheckBox smallest = cups.findViewById(R.id.image1);
        // The box is set pressed, as a real touch leaves it, before the click.
        smallest.setPressed(true);
        smallest.performClick();
        // idle(0) runs the posted work, after which the picker must have closed and the main
        // screen must show 100ml.
        idle(0);
        assertFalse(cups.isShowing());
        assertTrue(smallest.isChecked());
        // The chosen cup's label is drawn in Maincolor.
        assertEquals(main.getColor(R.color.Maincolor), ((TextView) cups.findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals(100f, store.getNowCupVolume(), 0f);
        assertEquals("100ml", text(main.getWindow().getDecorView(), R.id.main_tv_vol));

        main.findViewById(R.id.btn_change_bottle).performClick();
        cups = dialog();
        // The sixth slot is empty, so it shows the customize label and opens the size dialog.
        assertEquals(main.getString(R.string.customize), text(cups.getWindow().getDecorView(), R.id.text6));
        click(cups, R.id.image6);
        Dialog size = dialog();
        EditText input = size.findViewById(R.id.cup_num);
        // Confirming an empty field only shows a toast and keeps the dialog open.
        click(size, R.id.ok2);
        assertEquals(main.getString(R.string.the_value_of_the_cup_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // Out-of-range sizes are clamped in the field with a toast: 6000 becomes 5000 and 5
        // becomes 10.
        input.setText("6000");
        click(size, R.id.ok2);
        assertEquals(main.getString(R.string.the_value_of_the_cup_is_too_large), ShadowToast.getTextOfLatestToast());
        assertEquals("5000", input.getText().toString());
        input.setText("5");
        click(size, R.id.ok2);
        assertEquals(main.getString(R.string.the_value_of_the_cup_is_too_small), ShadowToast.getTextOfLatestToast());
        assertEquals("10", input.getText().toString());
        // The field drops the dot, so 250.5 reads as 2505.
        input.setText("250.5");
        assertEquals("2505", input.getText().toString());
        // 250 is accepted: it is appended as a sixth cup and the slot label turns to 250ml.
        input.setText("250");
        click(size, R.id.ok2);
        assertFalse(size.isShowing());
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f, 250f), store.getCups());
        assertEquals("250ml", text(cups.getWindow().getDecorView(), R.id.text6));

        // The checked cup stays; the added, unchecked one goes.
        cups.findViewById(R.id.image1).performLongClick();
        cups.findViewById(R.id.image6).performLongClick();
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f), store.getCups());
    }

    /**
     * Clicks an empty slot, types the size into the dialog it opens, and confirms.
     */
    private static void addCup(Dialog cups, int slot, String size) {
        click(cups, slot);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.cup_num)).setText(size);
        click(dialog, R.id.ok2);
    }

    @Test
    public void theSelectionStaysOnItsCupWhenAnEarlierOneGoesOrASizeIsEnteredAgain() {
        MainActivity main = main();
        main.findViewById(R.id.btn_change_bottle).performClick();
        Dialog cups = dialog();
        // 250 goes into slot 6 and 750 into slot 7, and then the 750 cup is chosen.
        addCup(cups, R.id.image6, "250");
        addCup(cups, R.id.image7, "750");
        CheckBox large = cups.findViewById(R.id.image7);
        large.setPressed(true);
        large.performClick();
        idle(0);

        main.findViewById(R.id.btn_change_bottle).performClick();
        cups = dialog();
        // Removing the 250 moves the 750 one slot earlier; the main screen must still show 750ml.
        cups.findViewById(R.id.image6).performLongClick();
        // Cancel closes the picker without a new choice; idle(0) lets the main screen refresh.
        cups.cancel();
        idle(0);
        assertEquals("750ml", text(main.getWindow().getDecorView(), R.id.main_tv_vol));

        main.findViewById(R.id.btn_change_bottle).performClick();
        cups = dialog();
        // Entering 100, a size already in the list, must leave the main screen showing 100ml.
        addCup(cups, R.id.image7, "100");
        cups.cancel();
        idle(0);
        assertEquals("100ml", text(main.getWindow().getDecorView(), R.id.main_tv_vol));
    }

    @Test
    public void notificationButtonLogsACupAndClearsTheNotification() {
        // A controller is built here so that newIntent can later deliver the tap to this same
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        shadowOf(agree()).getNextStartedActivity();
        MainActivity main = controller.setup().get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Alarm id 1 makes the receiver post notification 10086.
        new AlarmReceiver().onReceive(main, new Intent().putExtra(AlarmReceiver.EXTRA_ALARM_ID, 1));
        Notification notification = shadowOf(manager).getNotification(10086);
        // contentView is RemoteViews; apply inflates it into a real view so its button can be
        // clicked.
        View content = notification.contentView.apply(main, new FrameLayout(main));
        content.findViewById(R.id.notification_btn).performClick();
        // The button starts MainActivity. Delivering that intent through newIntent must log one
        // cup and clear every notification within 200 ms.
        Intent tap = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);
        idle(200);
        assertEquals(1, WaterLogRepository.getInstance(main).getTodayLogs().size());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theHintShowsOnceAndATapHidesIt() {
        MainActivity main = main();
        View mask = main.findViewById(R.id.mask);
        // After 500 ms the hint mask shows, and a tap hides it.
        idle(500);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());

        MainActivity again = start(MainActivity.class);
        idle(500);
        // A new instance rules out the mask simply staying hidden on the first one; the hidden
        // state must outlive the activity.
        assertNotSame(main, again);
        assertEquals(View.GONE, again.findViewById(R.id.mask).getVisibility());
    }
}
