/*
 * Runnable that moves a LoopView's totalScrollY by a shrinking step on each run and signals its
 * handler. It stops once the initial distance has been used up exactly.
 */
package com.valrato.water.health.reminder.tracker.loopview;

/**
 * Scrolls the loop view in steps of a tenth of the remaining distance.
 */
final class SmoothScrollTask implements Runnable {
    final LoopView loopView;
    int initialDistance;
    int remainingDistance;
    int step;


    SmoothScrollTask(LoopView loopView, int initialDistance) {
        this.loopView = loopView;
        this.initialDistance = initialDistance;
        // Integer.MAX_VALUE marks "not yet started", so the first run copies initialDistance in.
        remainingDistance = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remainingDistance == Integer.MAX_VALUE) {
            remainingDistance = initialDistance;
        }

        // Truncation toward zero keeps each step within the remaining distance. For example, 25
        // gives a step of 2, and from 9 down to -9 the step is ±1, so the count reaches 0 without
        // overshooting.
        step = (int) (remainingDistance * 0.1f);

        if (step == 0) { // almost done, step by -1 or 1
            if (remainingDistance < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        // no remaining distance
        if (Math.abs(remainingDistance) <= 0) {
            // When nothing is left, the task cancels the LoopView's pending future and posts
            // message 3000 instead of moving.
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(3000);
            return;
        }

        loopView.totalScrollY += step;
        loopView.handler.sendEmptyMessage(1000);
        remainingDistance -= step;

    }
}
