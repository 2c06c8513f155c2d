/*
 * Advances a fling on a LoopView by one step per run: it moves the view's totalScrollY by the
 * current speed, lowers the speed by a fixed amount, and posts message 1000 to the view's handler.
 * Once the speed has dropped to 20 or below, it calls smoothScroll and posts 2000 instead.
 * Velocity is taken from the fling speed on the first run only and is kept between runs.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.os.Handler;

final class InertialScrollTask implements Runnable {
    final LoopView loopView;
    final float initialVelocity;
    float velocity;

    InertialScrollTask(LoopView loopView, float initialVelocity) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        // Sentinel: velocity not yet taken from the initial fling speed
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (this.velocity == Integer.MAX_VALUE) {
            // The starting speed is capped at 2000 in either direction.
            if (Math.abs(this.initialVelocity) > 2000.0f) {
                this.velocity = this.initialVelocity > 0.0f ? 2000.0f : -2000.0f;
            } else {
                this.velocity = this.initialVelocity;
            }
        }
        Handler handler;
        int what;
        // Each step moves velocity/100 pixels, truncated: 2000 moves 20 and 90 moves 0, so below
        // 100 the view stops moving while the speed keeps falling.
        if (!(Math.abs(this.velocity) >= 0.0f && Math.abs(this.velocity) <= 20.0f)) {
            this.loopView.totalScrollY -= (int) (this.velocity * 10.0f / 1000.0f);
            if (!this.loopView.loopEnabled) {
                float itemHeight = this.loopView.lineSpacingMultiplier * this.loopView.itemTextHeight;
                // Without looping, the scroll is clamped to the offsets of item 0 and of the last
                // item relative to initPosition, one itemHeight per item. On a hit the speed
                // becomes 40 with the sign shown, then 20 after the decrease below, so the next
                // run ends the fling.
                if (this.loopView.totalScrollY <= ((int) (-this.loopView.initPosition * itemHeight))) {
                    this.velocity = 40.0f;
                    this.loopView.totalScrollY = (int) (-this.loopView.initPosition * itemHeight);
                } else if (this.loopView.totalScrollY >= ((int) ((this.loopView.items.size() - 1 - this.loopView.initPosition) * itemHeight))) {
                    this.loopView.totalScrollY = (int) ((this.loopView.items.size() - 1 - this.loopView.initPosition) * itemHeight);
                    this.velocity = -40.0f;
                }
            }
            // Speed falls by 20 per run, so a capped fling of 2000 moves for 99 runs before
            // reaching 20.
            if (this.velocity < 0.0f) {
                this.velocity += 20.0f;
            } else {
                this.velocity -= 20.0f;
            }
            handler = this.loopView.handler;
            what = 1000;
        } else {
            this.loopView.smoothScroll();
            handler = this.loopView.handler;
            what = 2000;
        }
        handler.sendEmptyMessage(what);
    }
}
