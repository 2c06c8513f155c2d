package com.valrato.water.health.reminder.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrato.water.health.reminder.tracker.activity.SplashActivity;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens the way the app does and resets its process-wide singletons after each test,
 * since Robolectric keeps static state between tests but gives each a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Each database is closed before its singleton is dropped, so the next test opens a new one
     * for its own application instead of reusing a connection opened for the previous one.
     */
    @After
    public void resetSingletons() {
        WaterLogRepository logs = ReflectionHelpers.getStaticField(WaterLogRepository.class, "instance");
        AlarmScheduler scheduler = ReflectionHelpers.getStaticField(AlarmScheduler.class, "instance");
        // A field is null when the test never created that singleton.
        if (logs != null) {
            logs.database.close();
        }
        if (scheduler != null) {
            scheduler.database.close();
        }
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        ReflectionHelpers.setStaticField(WaterLogRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the lifecycle from create to resume and makes the screen visible; idle(0)
        // then runs what the screen posted to the main looper, so assertions see its settled
        // state.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Starts the activity that from started last, after checking it is the expected screen. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once. Tests drain intents they don't follow so later checks see only new
        // ones.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * The main looper is paused. This moves its clock ahead by millis and runs what falls due, so
     * 0 runs only work that is already due.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Dialog dialog() {
        // The latest dialog may already be closed, so callers check isShowing where that matters.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(0);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The first launch, agreed to: the state every later screen starts from. */
    protected static SplashActivity agree() {
        SplashActivity splash = start(SplashActivity.class);
        click(dialog(), com.bgiehhefe.R.id.agree_btn);
        return splash;
    }

    /**
     * Drags a wheel by whole rows as a finger would (positive rows bring later items to the middle)
     * and waits until it has settled and told its listener.
     */
    protected static void turn(View wheel, int rows) throws InterruptedException {
        // A row is taken as 2 × 18 sp. At a scaledDensity of 2 that is 72 px, so turning 5 rows
        // drags 360 px.
        float row = 2 * 18 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Slow enough not to fling.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 10, y - rows * row * i / 10, 0));
        }
        // The finger lifts 2 s after the last move, at the full distance, with no further
        // movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // The 50 rounds let real time (0.5 s) and looper time (1 s) both pass, so settling work
        // timed by either clock runs and reaches the listener.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle(20);
        }
    }
}
