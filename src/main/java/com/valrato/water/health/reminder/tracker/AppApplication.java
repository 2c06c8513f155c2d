package com.valrato.water.health.reminder.tracker;

import android.app.Application;
import android.content.Context;

import com.valrato.water.health.reminder.tracker.data.DataSeeder;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

/**
 * Application entry that prepares global services and seed data before activities start.
 */
public class AppApplication extends Application {
    // Application-level context used to bootstrap global components.
    public static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Robolectric loads the manifest's receivers before onCreate, and AlarmReceiver's extra
        // key reads appContext when its class loads.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Initialise the settings store with the application.
        SettingsStore.initialize(this);
        // Seeding runs after the settings store is initialised, so any seed step that reads
        // settings finds the store ready.
        DataSeeder.seed();
    }
}
