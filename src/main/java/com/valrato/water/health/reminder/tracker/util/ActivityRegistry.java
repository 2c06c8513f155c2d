/*
 * Keeps a single registry per process, created on first use, that adds each activity passed to
 * register to its list in call order.
 */
package com.valrato.water.health.reminder.tracker.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the activities that registered themselves.
 */
public final class ActivityRegistry {
    private static ActivityRegistry instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    public void register(Activity activity) {
        // Duplicates are kept, so registering one activity twice lists it twice.
        activities.add(activity);
    }
}
