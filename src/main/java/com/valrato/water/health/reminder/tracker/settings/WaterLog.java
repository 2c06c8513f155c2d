/*
 * Holds one row of the log table, filled in by the query methods.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.provider.BaseColumns;

public final class WaterLog implements BaseColumns {
    public WaterLog() {
    }

    public long id;
    public float volume;
    public float cupVolume;
    public long time;
}
