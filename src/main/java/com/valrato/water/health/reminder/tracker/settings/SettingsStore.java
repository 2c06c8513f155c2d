/*
 * Wraps one private SharedPreferences file, "global_config", as a process-wide singleton.
 * initialize(..) or getOrCreateInstance(..) must run before getInstance(), and the first context
 * passed is the one kept for resource lookups. Each getter supplies its own default when a key was
 * never written. The goal, cup and time getters hold the user's body weight, unit, daily goal, cup
 * sizes, selected cup and day window; the rest hold rating and reminder flags. The unit labels are
 * read from AppApplication.appContext when the class loads, so that context must be set before
 * SettingsStore is first referenced.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.AppApplication;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsStore {
    private static SettingsStore instance;
    private static Context appContext;

    /**
     * Static finals are evaluated once, at class load, so they keep the language in effect then;
     * kgLabel is also getUnit's default.
     */
    public static final String lbsLabel = AppApplication.appContext.getResources().getString(R.string.lbs);
    public static final String kgLabel =  AppApplication.appContext.getResources().getString(R.string.kg);

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    /**
     * Throws until initialize has run at least once.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException(SettingsStore.class.getSimpleName() + " is not initialized, " + "call initialize(..) method first.");
        }
    }

    /**
     * Later calls do nothing, so a second context passed here is ignored.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
            // getGenderName(), getSound() and the unit-name getters read their texts through it.
            appContext = context;
        }
    }

    /**
     * Creates the instance and its appContext through initialize(..), when neither has run yet.
     */
    public static synchronized SettingsStore getOrCreateInstance(Context context) {
        initialize(context);
        return instance;
    }

    /**
     * All keys below live in this one file and are shared by every getter and setter.
     */
    public final SharedPreferences prefs;

    public final void setResult(int result) {
        // commit writes synchronously on the calling thread; the rate and show-day setters use
        // apply, which returns at once and writes in the background.
        prefs.edit().putInt("result", result).commit();
    }

    public final int getResult() {
        return prefs.getInt("result", 0);
    }

    public final void setRateTimes(int times) {
        prefs.edit().putInt("rate_times", times).apply();
    }

    public final int getShowRateDay() {
        return prefs.getInt("show_rate_day", 0);
    }

    public final void setShowRateDay(int day) {
        prefs.edit().putInt("show_rate_day", day).apply();
    }

    public final boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public final int getRateTimes() {
        return prefs.getInt("rate_times", 0);
    }

    public final float getWeight() {
        return prefs.getFloat("weight", 70F);
    }

    public final Boolean isEnabled() {
        // Enable, Mask and Further are stored as int 1/0 rather than booleans; only exactly 1
        // counts as true, and Enable and Further default to on while Mask defaults to off.
        return prefs.getInt("Enable", 1) == 1;
    }

    public final Boolean isMasked() {
        return prefs.getInt("Mask", 0) == 1;
    }

    public final void setMasked(boolean masked) {
        prefs.edit().putInt("Mask", masked ? 1 : 0).commit();
    }

    public final Boolean isFurtherReminder() {
        return prefs.getInt("Further", 1) == 1;
    }

    public final void setWeight(float weight) {
        prefs.edit().putFloat("weight", weight).commit();
    }

    public final void setGender(int gender) {
        prefs.edit().putInt("gender", gender).commit();
    }

    public final int getDay() {
        return prefs.getInt("Day", 0);
    }

    public final void setDay(int day) {
        prefs.edit().putInt("Day", day).commit();
    }

    public final String getUnit() {
        return prefs.getString("unit", kgLabel);
    }

    public final String getGenderName() {
        // An unset gender reads as 1, male; any other stored value reads as female.
        int gender = prefs.getInt("gender", 1);
        if (gender == 1) {
            return appContext.getString(R.string.male);
        } else {
            return appContext.getString(R.string.female);
        }
    }

    public final float getDrinkNum() {
        float defaultValue;
        // Default daily goal: 30 per unit of body weight, clamped to 900..3750
        if (UnitConverter.isMetric()) {
            // Example: weight 70 gives 2100, inside the range; weight 20 gives 600, raised to 900.
            defaultValue= getWeight() * 30;
            if (defaultValue > 3750) {
                defaultValue = 3750;
            }
            if (defaultValue < 900) {
                defaultValue = 900;
            }
            // The computed value is only a default; once setDrinkNum has stored a goal, that
            // stored value is returned unchanged.
            return prefs.getFloat("drinkNum", defaultValue);
        } else {
            // The weight is converted first so the clamp works in the same range as the metric
            // branch, and toImperialVolume then turns the result into the stored unit.
            defaultValue = UnitConverter.toMetricWeight(getWeight()) * 30;
            if (defaultValue > 3750) {
                defaultValue = 3750;
            }
            if (defaultValue < 900) {
                defaultValue = 900;
            }
            return prefs.getFloat("drinkNum", UnitConverter.toImperialVolume(defaultValue));
        }
    }

    public final String getVolumeUnitName() {
        // Only a stored unit text exactly two characters long selects the metric names; any other
        // length gets the imperial names.
        if (getUnit().length() == 2) {
            return appContext.getString(R.string.kg_ml);
        } else {
            return appContext.getString(R.string.lbs_fl_oz);
        }
    }

    public final String getSmallUnitName() {
        if (getUnit().length() == 2) {
            return appContext.getString(R.string.ml);
        } else {
            return appContext.getString(R.string.fl_oz);
        }
    }

    public final void setDrinkNum(float num) {
        prefs.edit().putFloat("drinkNum", num).commit();
    }

    public final void setNowCup(int nowCup) {
        prefs.edit().putInt("nowCup", nowCup).commit();
    }

    public final String getSound() {
        // The default sound name comes from resources on every call, so it follows the current
        // language until a sound is stored.
        return prefs.getString("sound", appContext.getString(R.string.system));
    }

    public final void setCups(List<Float> cups) {
        // Joins the values with commas and no trailing comma: [100.0, 250.0] is stored as
        // "100.0,250.0", and an empty list as "".
        String strCups = "";
        for (int i = 0;i<cups.size();i++) {
            if(i!=cups.size()-1)
                strCups += cups.get(i) + ",";
            else
                strCups += cups.get(i);
        }
        prefs.edit().putString("Cup", strCups).commit();
    }

    public final ArrayList<Float> getCups() {
        String cups = prefs.getString("Cup", "");
        // An empty or missing value splits into one empty piece, and Float.valueOf("") throws
        // NumberFormatException, so setCups must have stored at least one cup before this runs.
        ArrayList<String> strCups = new ArrayList<String>(Arrays.asList(cups.split(",")));
        ArrayList<Float> result = new ArrayList<Float>();
        for (int i = 0;i<strCups.size();i++) {
            result.add(Float.valueOf(strCups.get(i)));
        }
        return result;
    }

    public final float getNowCupVolume() {
        // The selected cup is an index into getCups, defaulting to 2, so at least three cups must
        // be stored unless setNowCup chose a lower index; an index past the end throws
        // IndexOutOfBoundsException.
        return getCups().get(prefs.getInt("nowCup", 2));
    }


    public final void setStartTime(String startTime) {
        prefs.edit().putString("startTime",startTime).commit();
    }

    public final String getStartTime() {
        // Start and end times are kept as "HH:mm" text and are not checked here, so any string
        // passed to the setters is stored as given.
        return prefs.getString("startTime","08:00");
    }

    public final void setEndTime(String endTime) {
        prefs.edit().putString("endTime",endTime).commit();
    }

    public final String getEndTime() {
        return prefs.getString("endTime","22:00");
    }

    public final long getFirstStartTime() {
        // 0 means no first start time has been recorded yet.
        return prefs.getLong("first_start_time", 0);
    }

    public final void setFirstStartTime(long time) {
        prefs.edit().putLong("first_start_time", time).commit();
    }

    public final void setUnit(String unit){
        prefs.edit().putString("unit", unit).commit();
    }
}
