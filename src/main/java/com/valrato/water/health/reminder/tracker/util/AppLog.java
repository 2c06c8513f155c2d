/*
 * Forwards tagged messages to android.util.Log at debug, info or verbose level.
 */
package com.valrato.water.health.reminder.tracker.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Despite its general name, log writes at verbose level.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
