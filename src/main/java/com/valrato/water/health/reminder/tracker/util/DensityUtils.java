package com.valrato.water.health.reminder.tracker.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the context's display.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
