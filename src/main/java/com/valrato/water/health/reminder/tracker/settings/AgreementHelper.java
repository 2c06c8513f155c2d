/*
 * Lazily creates and returns one shared instance that has no state, and the private constructor
 * prevents any other instantiation.
 */
package com.valrato.water.health.reminder.tracker.settings;

public class AgreementHelper {
    public static final String TAG = "a";
    private static AgreementHelper instance;

    private AgreementHelper() {
    }

    public static AgreementHelper getInstance() {
        if (instance == null) {
            instance = new AgreementHelper();
        }

        return instance;
    }
}
