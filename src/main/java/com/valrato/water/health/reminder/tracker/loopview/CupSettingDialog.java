/*
 * Shows a full-width dialog anchored to the bottom of the screen where the user types a cup
 * volume. The OK handler checks the value against bounds that depend on UnitConverter.isMetric(),
 * and only an in-range value reaches OnCupSetListener. An empty field only shows a toast. A value
 * out of range is replaced in the field by the nearest bound and a toast is shown, without calling
 * the listener, so the user has to press OK again. Neither path calls dismiss() here.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.ui.InputLimitWatcher;

public final class CupSettingDialog extends Dialog {
    /**
     * These fields are package-visible and are read by the anonymous click handler. There is no
     * setter for cupListener, so it stays null unless assigned from outside, and then valid input
     * is dropped.
     */
    Context context;
    EditText cupInput;
    OnCupSetListener cupListener;
    private Button okButton;
    private TextView mlText;
    private TextView titleText;

    public interface OnCupSetListener {
        void onCupSet(float cup);
    }


    public CupSettingDialog(Context context) {
        super(context);
        this.context = context;

    }


    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // An empty BitmapDrawable draws nothing, so only the layout's own background is visible
        // around the content.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Removing the decor padding and setting MATCH_PARENT width makes the dialog span the full
        // screen width, flush to the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_setcup);

        // findViewById only finds these views after setContentView above has inflated
        // dialog_setcup.
        okButton = (Button) findViewById(R.id.ok2);
        cupInput = (EditText) findViewById(R.id.cup_num);
        mlText = (TextView) findViewById(R.id.text_ml);
        titleText = (TextView) findViewById(R.id.title);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleText.setTypeface(typeFace);
        mlText.setText(SettingsStore.getInstance().getSmallUnitName());

        // Metric and imperial input get different InputLimitWatcher arguments (4, 0 versus 5, 1),
        // matching the integer metric bounds and the one-decimal imperial bounds checked on OK.
        if (UnitConverter.isMetric()) {
            cupInput.addTextChangedListener(new InputLimitWatcher(cupInput, 4, 0));
        } else {
            cupInput.addTextChangedListener(new InputLimitWatcher(cupInput,5,1));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String cupText = String.valueOf(cupInput.getText());
                boolean correctValue = false;
                // The empty case is checked first because Float.valueOf("") would throw
                // NumberFormatException in the branches below.
                if (cupText.equals("")) {
                    cupInput.setText("");
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_cannot_be_empty), Toast.LENGTH_SHORT).show();

                } else if (UnitConverter.isMetric() && Float.valueOf(cupText) > 5000) {
                    // The metric range is 10 to 5000. For example, 6000 is rewritten to "5000"
                    // with the cursor moved to the end, and the listener is not called on this
                    // click.
                    cupInput.setText("5000");
                    cupInput.setSelection(cupInput.getText().toString().length());
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_large), Toast.LENGTH_SHORT).show();

                } else if (UnitConverter.isMetric() && Float.valueOf(cupText) < 10) {
                    cupInput.setText("10");
                    cupInput.setSelection(cupInput.getText().toString().length());
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_small), Toast.LENGTH_SHORT).show();

                } else if (!UnitConverter.isMetric() && Float.valueOf(cupText) > 170) {
                    // The imperial range is 0.3 to 170. For example, 200 becomes "170.0" and 0.1
                    // becomes "0.3". Bounds themselves, such as exactly 170, pass through
                    // unchanged.
                    cupInput.setText("170.0");
                    cupInput.setSelection(cupInput.getText().toString().length());
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_large), Toast.LENGTH_SHORT).show();

                } else if (!UnitConverter.isMetric() && Float.valueOf(cupText) < 0.3) {
                    cupInput.setText("0.3");
                    cupInput.setSelection(cupInput.getText().toString().length());
                    Toast.makeText(context, context.getResources().getString(R.string.the_value_of_the_cup_is_too_small), Toast.LENGTH_SHORT).show();
                } else {
                    correctValue = true;
                }
                if (correctValue) {
                    // On this path the field was not rewritten, so parsing it again yields the
                    // same number that cupText held.
                    float cup = Float.parseFloat("" + cupInput.getText());
                    if (cupListener != null)
                        cupListener.onCupSet(cup);
                }
            }
        });
    }
}
