/*
 * Creates and reads the SQLite file waterlog.db at schema version 1, with a log table of water
 * entries and an alert table of reminders. Both tables are built only in onCreate, the first time
 * the file is opened. getAlerts and getLogsBetween run a query, copy each cursor row into a new
 * AlertRecord or WaterLog, close the cursor and return the list, leaving the database itself open
 * for reuse by the helper.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterDatabase extends SQLiteOpenHelper {
    public WaterDatabase(Context context) {
        // Version 1 with no cursor factory; opening a file stored at a different version routes
        // through onUpgrade or onDowngrade.
        super(context, "waterlog.db", null, 1);
    }

    @Override
    public synchronized  void close () {
        super.close();
    }

    public static final String tag = "e";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the rowid, so inserts that omit _id get a new id; time
        // holds epoch milliseconds, which getTodayLogs compares against Calendar values.
        db.execSQL("CREATE TABLE log ("
                + "_id INTEGER PRIMARY KEY,"
                + "vol REAL,cupvol REAL,time INTEGER)");
        // enable holds 1 or 0, matching AlertRecord's enabled field.
        db.execSQL("CREATE TABLE alert ("
                + "_id INTEGER PRIMARY KEY,"
                + "repeat TEXT,time INTEGER,hour INTEGER,minute INTEGER,second INTEGER,"
                + "lastshow INTEGER,enable INTEGER)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prevVersion, int nextVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int prevVersion, int nextVersion) {
    }

    /**
     * Returns every alert, enabled or not, ordered by the stored time column ascending, not by
     * hour and minute.
     */
    protected final List<AlertRecord> getAlerts() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "alert",
                new String[]{
                        "_id",
                        "repeat",
                        "time",
                        "hour",
                        "minute",
                        "second",
                        "enable",
                        "lastshow"
                },
                null,
                null,
                null,
                null,
                "time ASC");
        List<AlertRecord> alerts = new ArrayList<>();
        while (cursor.moveToNext()) {
            AlertRecord alert = new AlertRecord();
            alert.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            alert.timeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            alert.hour = cursor.getInt(cursor.getColumnIndexOrThrow("hour"));
            alert.minute = cursor.getInt(cursor.getColumnIndexOrThrow("minute"));
            alert.second = cursor.getInt(cursor.getColumnIndexOrThrow("second"));
            alert.repeat = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
            // Only a stored 1 counts as enabled; 0, any other number or NULL read as disabled.
            alert.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enable")) == 1);
            alert.lastShown = cursor.getLong(cursor.getColumnIndexOrThrow("lastshow"));
            alerts.add(alert);
        }
        cursor.close();
        return alerts;
    }

    /**
     * The range is half-open: a row timed exactly at endTime is left out, so adjacent ranges never
     * count the same entry twice. Rows come back newest first.
     */
    public final List<WaterLog> getLogsBetween(long startTime, long endTime) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "log",
                new String[]{
                        "_id",
                        "vol",
                        "cupvol",
                        "time"
                },
                "time >= ? AND time < ?",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                null,
                null,
                "time DESC"
        );
        List<WaterLog> logs = new ArrayList<>();
        while (cursor.moveToNext()) {
            WaterLog log = new WaterLog();
            log.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            log.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            log.volume = cursor.getFloat(cursor.getColumnIndexOrThrow("vol"));
            log.cupVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("cupvol"));
            logs.add(log);
        }
        cursor.close();
        return logs;
    }

    public enum Weekday {
        /**
         * Ordinals run from 0 for MON to 6 for SUN.
         */
        MON, TUE, WED, THU, FRI, SAT, SUN
    }

}
