package com.valrato.water.health.reminder.tracker.util;

import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unit and time helpers. Stored amounts are in the current unit system: ml and kg while the unit
 * setting is the kilogram label, fl oz and lbs otherwise.
 */
public final class UnitConverter {
    private static final float ML_PER_FL_OZ = 29.5735F;
    private static final float LBS_PER_KG = 2.20462F;

    /**
     * Day codes with Sunday at index 0, matching Calendar.DAY_OF_WEEK - 1 and the repeat text
     * "SunMonTueWedThuFriSat".
     */
    public static final String[] DAY_CODES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private UnitConverter() {
    }

    public static boolean isMetric() {
        // kgLabel comes first, so a null unit setting gives false instead of throwing.
        return SettingsStore.kgLabel.equals(SettingsStore.getInstance().getUnit());
    }

    /**
     * Rounds to one decimal, e.g. 3.3814 gives 3.4.
     */
    public static float toDisplayVolume(float value) {
        // Halves round up: 2.25 gives 2.3 and -2.25 gives -2.2.
        return Math.round(value * 10) / 10F;
    }

    /**
     * ml to fl oz with one decimal: 100 ml gives 3.4.
     */
    public static float toImperialVolume(float ml) {
        return toDisplayVolume(ml / ML_PER_FL_OZ);
    }

    /**
     * fl oz to whole ml: 3.4 fl oz gives 101.
     */
    public static float toMetricVolume(float flOz) {
        // Rounded to whole ml but still returned as a float.
        return Math.round(flOz * ML_PER_FL_OZ);
    }

    /**
     * kg to lbs with one decimal: 70 kg gives 154.3.
     */
    public static float toImperialWeight(float kg) {
        return toDisplayVolume(kg * LBS_PER_KG);
    }

    /**
     * lbs to kg with one decimal: 154.3 lbs gives 70.0.
     */
    public static float toMetricWeight(float lbs) {
        return toDisplayVolume(lbs / LBS_PER_KG);
    }

    public static String formatDecimal(float value) {
        return String.valueOf(toDisplayVolume(value));
    }

    /**
     * "HH:mm" of an epoch time in milliseconds.
     */
    public static String formatTime(long millis) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * 12-hour "hh:mm"; formatHour gives the AM/PM part.
     */
    public static String formatTime(int hour, int minute) {
        // Hour 0 shows as 12 and hour 13 as 01: 0:05 gives "12:05" and 13:30 gives "01:30".
        return String.format(Locale.US, "%02d:%02d", hour % 12 == 0 ? 12 : hour % 12, minute);
    }

    public static String formatHour(int hour) {
        return hour < 12 ? "AM" : "PM";
    }

    public static String formatMillis(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Re-formats a date text from one pattern to another.
     */
    public static String formatDate(String inPattern, String text, String outPattern) {
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.US).parse(text);
            return new SimpleDateFormat(outPattern, Locale.US).format(date);
        } catch (ParseException e) {
            // Text that does not match inPattern comes out as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The number after the '-', e.g. "12-05" gives "05".
     */
    public static String extractHour(String text) {
        // Without a '-', indexOf gives -1 and the whole text is returned.
        return text.substring(text.indexOf('-') + 1);
    }

    /**
     * "07:05" gives "0705".
     */
    public static String normalizeTime(String time) {
        return time.replace(":", "");
    }

    /**
     * The current time's field for a SimpleDateFormat pattern, e.g. "H" gives the hour of day.
     */
    public static int getTimeField(String pattern) {
        // The pattern must format to digits only or parseInt throws; "H" gives 0 to 23 and "m"
        // gives 0 to 59.
        return Integer.parseInt(new SimpleDateFormat(pattern, Locale.US).format(new Date()));
    }
}
