/*
 * Receives the index a LoopView reports as its selected item.
 */
package com.valrato.water.health.reminder.tracker.loopview;

public interface OnItemSelectListener {

    void onSelect(int index);
}
