package com.valrato.water.health.reminder.tracker.loopview;

/**
 * Posted to the view so onSelect runs on the main thread.
 */
final class SelectRunnable implements Runnable {
    final LoopView loopview;

    SelectRunnable(LoopView loopview) {
        this.loopview = loopview;

    }

    @Override
    public final void run() {
        // No null check here; LoopHandler only posts this task after finding a listener, but a
        // listener removed before it runs would cause a NullPointerException.
        loopview.onItemSelectListener.onSelect(loopview.getSelectedItem());
    }
}
