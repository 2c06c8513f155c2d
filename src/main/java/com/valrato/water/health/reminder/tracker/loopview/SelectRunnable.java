/*
 * Posted by LoopHandler; when run, it passes the LoopView's currently selected item to its
 * selection listener.
 */
package com.valrato.water.health.reminder.tracker.loopview;

final class SelectRunnable implements Runnable {
    final LoopView loopView;

    SelectRunnable(LoopView loopView) {
        this.loopView = loopView;

    }

    @Override
    public final void run() {
        loopView.onItemSelectListener.onSelect(loopView.getSelectedItem());
    }
}
