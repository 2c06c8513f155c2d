package com.valrato.water.health.reminder.tracker.data;

import android.os.Handler;
import android.os.Looper;

import com.valrato.water.health.reminder.tracker.AppApplication;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

/**
 * Prepares the global services at application start and runs delayed work on the main thread.
 */
public final class DataSeeder {
    /**
     * Bound to the main looper, so delayed tasks run on the UI thread whichever thread calls
     * runDelayed.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private DataSeeder() {
    }

    /**
     * Creates the repository and scheduler singletons with the application context, before any
     * activity asks for them with its own.
     */
    public static void seed() {
        WaterLogRepository.getInstance(AppApplication.appContext);
        AlarmScheduler.getInstance(AppApplication.appContext);
    }

    /**
     * Returns at once; the task runs on the main thread after delayMillis.
     */
    public static void runDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }
}
