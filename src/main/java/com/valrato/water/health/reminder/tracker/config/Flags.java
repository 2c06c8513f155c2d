/*
 * Holds process-wide static switches, and both start as false until they are changed at runtime.
 */
package com.valrato.water.health.reminder.tracker.config;

public final class Flags {
    public static boolean debugLogging = false;
    public static boolean notificationsEnabled;
}
