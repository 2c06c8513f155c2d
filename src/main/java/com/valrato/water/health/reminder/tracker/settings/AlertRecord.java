/*
 * Holds one reminder alert as read from a row of the alert table: hour, minute, second, repeat
 * text, enabled flag, stored time and last-shown time. getAlertTime places hour and minute on the
 * date of the record's own Calendar, and compareTo orders records by that moment.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Calendar;

public final class AlertRecord implements BaseColumns, Comparable {
    /**
     * Kept as 1 or 0 to match the integer enable column.
     */
    private int enabled;
    public String repeat;
    public int second;
    public int hour;
    public int minute;
    public long timeMillis;
    public long id;
    /**
     * Set when the record is constructed, so the date getAlertTime uses is the construction day,
     * not the stored time.
     */
    public Calendar calendar = Calendar.getInstance();
    public long lastShown;

    public AlertRecord() {
    }

    public final void setEnabled(Boolean value) {
        this.enabled = value?1:0;
    }

    public final boolean isEnabled() {
        return this.enabled == 1;
    }

    /**
     * Returns a copy of this record's Calendar set to its hour and minute, so changing the result
     * leaves the record's own Calendar as it was.
     */
    public final Calendar getAlertTime() {
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, this.hour);
        calendar.set(Calendar.MINUTE, this.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public final boolean hasRepeat() {
        return !TextUtils.isEmpty(this.repeat);
    }

    @Override
    public final int compareTo(Object other) {
        // Negative when this alert comes first: 08:00 against 08:30 on the same date gives
        // -1800000.
        return (int) (this.getAlertTime().getTimeInMillis() - ((AlertRecord) other).getAlertTime().getTimeInMillis());
    }
}
