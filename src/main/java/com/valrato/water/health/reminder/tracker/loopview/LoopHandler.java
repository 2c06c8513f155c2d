/*
 * Runs LoopView work on the handler's thread, chosen by message code: redraw, continue a fling
 * scroll, or notify the selection listener.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.os.Handler;
import android.os.Message;

final class LoopHandler extends Handler {
    final LoopView loopView;

    LoopHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: // redraw
                loopView.invalidate();
                break;
            case 2000: // continue scrolling
                loopView.smoothScroll(LoopView.ActionState.FLING);
                break;
            case 3000: // item selected
                if (loopView.onItemSelectListener != null) {
                    // The listener is reached through SelectRunnable 10 ms later, so the index is
                    // read when it runs; this null check guards it, as SelectRunnable calls the
                    // listener without one.
                    loopView.postDelayed(new SelectRunnable(loopView), 10);
                }
                break;
            default:
        }


    }
}
