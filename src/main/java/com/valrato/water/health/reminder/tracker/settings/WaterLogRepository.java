/*
 * Keeps one process-wide WaterDatabase and uses it to list, add and change rows in the log table.
 * getAllLogs returns every entry newest first, and getTodayLogs asks getLogsBetween for the span
 * from today's local midnight to the next. Writes go through getWritableDatabase and reads through
 * getReadableDatabase on that same helper.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class WaterLogRepository {
    private static WaterLogRepository instance;

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static WaterLogRepository getInstance(Context context) {
        if(instance==null) {
            instance = new WaterLogRepository(context);
        }
        return instance;
    }

    public WaterDatabase database;
    private Context appContext;

    private WaterLogRepository(Context context) {
        // The application context is stored, so the singleton does not keep a passed-in activity
        // alive.
        appContext = context.getApplicationContext();
        database = new WaterDatabase(appContext);
    }

    public final List<WaterLog> getAllLogs() {
        SQLiteDatabase db = database.getReadableDatabase();
        // Same column mapping as getLogsBetween, with no filter.
        Cursor cursor = db.query(
                "log",
                new String[] {
                        "_id",
                        "vol",
                        "cupvol",
                        "time"
                },
                null,
                null,
                null,
                null,
                "time DESC");
        List<WaterLog> logs = new ArrayList<>();
        while (cursor.moveToNext()) {
            WaterLog log = new WaterLog();
            log.id  = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            log.time =  cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            log.volume = cursor.getFloat(cursor.getColumnIndexOrThrow("vol"));
            log.cupVolume = cursor.getFloat(cursor.getColumnIndexOrThrow("cupvol"));
            logs.add(log);
        }
        cursor.close();
        return logs;
    }

    public final void addLog(WaterLog waterLog) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // _id is left out, so SQLite assigns a new id; the returned row id is not kept, and
        // waterLog.id is left as it was.
        contentValues.put("vol", waterLog.volume);
        contentValues.put("cupvol", waterLog.cupVolume);
        contentValues.put("time", waterLog.time);
        db.insert("log", null, contentValues);
    }

    public final void updateLog(long id, WaterLog waterLog) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("vol", waterLog.volume);
        contentValues.put("time", waterLog.time);
        contentValues.put("cupvol", waterLog.cupVolume);
        // Rows are matched on the id argument, not waterLog.id; if no row matches, nothing is changed.
        db.update("log", contentValues, "_id = ?", new String[]{String.valueOf(id)});
    }

    public final List<WaterLog> getTodayLogs() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Example: called at 15:20 on some day, the range runs from 00:00 that day up to, but not
        // including, 00:00 the next day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // Up to the next local midnight, so a 23- or 25-hour daylight-saving day is covered whole.
        calendar.add(Calendar.DATE, 1);
        return database.getLogsBetween(time, calendar.getTimeInMillis());
    }
}
