/*
 * Wraps a dialog button's click listener. On a click, it dismisses the given AlertDialog and then
 * forwards the same view to the wrapped listener.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.app.AlertDialog;
import android.view.View;

public final class ConfirmDismissListener implements View.OnClickListener {
    final AgreementHelper helper;
    final AlertDialog dialog;
    final View.OnClickListener listener;

    public ConfirmDismissListener(AgreementHelper helper, AlertDialog dialog,
                                  View.OnClickListener listener) {
        this.helper = helper;
        this.dialog = dialog;
        this.listener = listener;
    }

    public final void onClick(View view) {
        // Because dismissal comes first, the forwarded listener runs after the dialog has already
        // been asked to close.
        this.dialog.dismiss();
        this.listener.onClick(view);
    }
}
