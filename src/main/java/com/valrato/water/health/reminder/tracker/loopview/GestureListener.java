/*
 * Turns a fling on a LoopView into inertial scrolling by scheduling an InertialScrollTask on the
 * view's executor.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final LoopView loopView;

    GestureListener(LoopView loopView) {
        this.loopView = loopView;
    }


    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // cancelFuture is called first, then the new task replaces loopView.future, starting at
        // once and repeating every 10 ms with the fling's vertical velocity; returning true marks
        // the fling handled.
        loopView.cancelFuture();
        loopView.future = loopView.executor.scheduleWithFixedDelay(new InertialScrollTask(loopView, velocityY), 0, 10L, TimeUnit.MILLISECONDS);
        return true;
    }
}
