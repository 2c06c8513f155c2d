/*
 * Runs the first-launch flow under Robolectric: the splash agreement dialog, a later launch, the
 * intro, the profile form and the daily goal screen. Each test starts an activity, acts on its
 * views or dialogs, then checks SettingsStore, AlarmScheduler and which activity was started next.
 * Most tests begin with agree(). What agreeing stores (five default cups, fifteen alerts, day 1)
 * is the baseline the later checks compare against.
 */
package com.valrato.water.health.reminder.tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.activity.FirstActivity;
import com.valrato.water.health.reminder.tracker.activity.MainActivity;
import com.valrato.water.health.reminder.tracker.activity.SetInformationActivity;
import com.valrato.water.health.reminder.tracker.activity.SplashActivity;
import com.valrato.water.health.reminder.tracker.activity.StartActivity;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreement, later launch, intro, profile and daily goal. */
public class FirstRunTest extends AppTest {

    /**
     * Declining must close the dialog, finish the splash, start nothing and leave the agreement
     * flag unset. The getBoolean default of false makes a missing key count as not agreed.
     */
    @Test
    public void notUsedClosesTheApp() {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = dialog();
        click(dialog, R.id.not_used_btn);
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(SettingsStore.getInstance().prefs.getBoolean("cn_privacy_service_agreeable", false));
    }

    /**
     * Agreeing writes every default at once, before the intro opens: cups 100 to 500, fifteen
     * alerts, day counter 1 and the agreement flag.
     */
    @Test
    public void agreeStoresTheDefaultsAndOpensTheIntro() {
        SplashActivity splash = agree();
        SettingsStore store = SettingsStore.getInstance();
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f, 500f), store.getCups());
        assertEquals(15, AlarmScheduler.getInstance(splash).loadAlerts().size());
        assertEquals(1, store.getDay());
        assertTrue(store.prefs.getBoolean("cn_privacy_service_agreeable", false));
        assertTrue(splash.isFinishing());
        next(splash, FirstActivity.class);
    }

    /**
     * Each title in the dialog text must be a link of its own that opens its page.
     */
    @Test
    public void theTwoTitlesOpenTheirPages() {
        SplashActivity splash = start(SplashActivity.class);
        TextView description = dialog().findViewById(R.id.description);
        Spanned text = (Spanned) description.getText();
        assertEquals("https://privacy.example/hybrid/privacy.html", openedBy(splash, text, "《隐私政策》"));
        assertEquals("http://terms.example/agreement/tos.html", openedBy(splash, text, "《服务条款》"));
    }

    /**
     * Finds the title in the text and checks that exactly one ClickableSpan covers exactly that
     * range. It then clicks the span and returns the data of the VIEW intent it started. If the
     * title were absent, indexOf gives -1 and the span count check fails.
     */
    private static String openedBy(SplashActivity splash, Spanned text, String title) {
        int start = text.toString().indexOf(title);
        ClickableSpan[] spans = text.getSpans(start, start + title.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + title.length(), text.getSpanEnd(spans[0]));
        // The click passes a null view, so the span must act without the clicked view.
        spans[0].onClick(null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * After one agreed launch, a second launch shows no dialog and raises the day counter to 2. It
     * opens the main screen only after a delay.
     */
    @Test
    public void laterLaunchMovesOnWithoutTheDialog() {
        // Consumes the intro start left by agree(), so the assertNull below sees only what this
        // new splash starts.
        shadowOf(agree()).getNextStartedActivity();
        SplashActivity splash = start(SplashActivity.class);
        assertFalse(dialog().isShowing());
        assertEquals(2, SettingsStore.getInstance().getDay());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing was started before this idle; after 3000 ms the main screen must be the next
        // start.
        idle(3000);
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * Go must set the day counter back to 1, then finish the intro and open the profile.
     */
    @Test
    public void introGoOpensTheProfileOnDayOne() {
        FirstActivity intro = next(agree(), FirstActivity.class);
        // Day 5 shows that Go writes the day rather than just leaving an existing 1 in place.
        SettingsStore.getInstance().setDay(5);
        intro.findViewById(R.id.go_button).performClick();
        assertEquals(1, SettingsStore.getInstance().getDay());
        assertTrue(intro.isFinishing());
        next(intro, SetInformationActivity.class);
    }

    @Test
    public void profileStoresGenderWeightTimesAndAlerts() throws Exception {
        FirstActivity intro = next(agree(), FirstActivity.class);
        intro.findViewById(R.id.go_button).performClick();
        SetInformationActivity profile = next(intro, SetInformationActivity.class);
        ((RadioButton) profile.findViewById(R.id.woman)).setChecked(true);

        // The three wheel turns together must leave the unit at lbs and the weight at 150.5, as
        // the two checks below expect.
        profile.findViewById(R.id.weight_num).performClick();
        Dialog weight = dialog();
        turn(weight.findViewById(R.id.loopView_day), -1);
        turn(weight.findViewById(R.id.loopView_year), 80);
        turn(weight.findViewById(R.id.loopView_mouth), 5);
        click(weight, R.id.tv_selectOK);
        assertEquals("lbs", ((TextView) profile.findViewById(R.id.text_kg)).getText().toString());
        assertEquals("150.5", ((TextView) profile.findViewById(R.id.weight_num)).getText().toString());

        // Six steps back on the hour wheel must show 02:00. That start time brings up the
        // wake_up_sleep warning, which is checked and then dismissed.
        profile.findViewById(R.id.start_time).performClick();
        Dialog time = dialog();
        turn(time.findViewById(R.id.loopView_year), -6);
        click(time, R.id.tv_selectOK);
        assertEquals("02:00", ((TextView) profile.findViewById(R.id.start_time)).getText().toString());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(profile.getString(R.string.wake_up_sleep), shadowOf(warning).getTitle().toString());
        warning.dismiss();

        // Next saves the form: gender 0 for woman, where 1 is only what a missing key reads as. It
        // also saves lbs, 150.5, the 02:00 to 22:00 day, and 21 alerts instead of the fifteen
        // defaults.
        profile.findViewById(R.id.next_button).performClick();
        SettingsStore store = SettingsStore.getInstance();
        assertEquals(0, store.prefs.getInt("gender", 1));
        assertEquals("lbs", store.getUnit());
        assertEquals(150.5f, store.getWeight(), 0f);
        assertEquals("02:00", store.getStartTime());
        assertEquals("22:00", store.getEndTime());
        assertEquals(21, AlarmScheduler.getInstance(profile).loadAlerts().size());
        // The cups are 100 to 500 ml in fl oz; the 69.3 fl oz goal over 21 alerts fits the smallest.
        assertEquals(Arrays.asList(3.4f, 6.8f, 10.1f, 13.5f, 16.9f), store.getCups());
        // The selected cup becomes the smallest converted size, 3.4 fl oz.
        assertEquals(3.4f, store.getNowCupVolume(), 0f);
        next(profile, StartActivity.class);
    }

    @Test
    public void dailyGoalIsShownAndChangedThroughTheDialog() {
        agree();
        // With weight 50 the start screen must show a goal of 1500.
        SettingsStore.getInstance().setWeight(50f);
        StartActivity start = start(StartActivity.class);
        TextView goal = start.findViewById(R.id.drinknum);
        assertEquals("1500", goal.getText().toString());

        start.findViewById(R.id.drinkset).performClick();
        Dialog amount = dialog();
        SeekBar bar = amount.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; progress
        // 1200 must read as 2000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1200, true);
        assertEquals("2000", ((TextView) amount.findViewById(R.id.drinknum)).getText().toString());
        // Save stores 2000 and copies it to the start screen's goal.
        click(amount, R.id.save);
        assertEquals(2000f, SettingsStore.getInstance().getDrinkNum(), 0f);
        assertEquals("2000", goal.getText().toString());

        start.findViewById(R.id.drinkset).performClick();
        amount = dialog();
        // drinkRefresh brings the goal back to 1500, the figure the weight gave, and save stores
        // it.
        click(amount, R.id.drinkRefresh);
        click(amount, R.id.save);
        assertEquals(1500f, SettingsStore.getInstance().getDrinkNum(), 0f);

        // add_water leaves the start screen for the main screen.
        start.findViewById(R.id.add_water).performClick();
        next(start, MainActivity.class);
    }
}
