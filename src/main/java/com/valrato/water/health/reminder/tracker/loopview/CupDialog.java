/*
 * Shows drinking-cup sizes in a bottom sheet of up to nine check-box slots, one for each entry of
 * a shared list of sizes, with the entry equal to the selected size checked. onCreate sizes the
 * window and binds the nine slots by index, then refreshCups redraws them. refreshCups runs again
 * after every add or remove, so it replaces each slot's listeners rather than adding to them.
 * While fewer than nine sizes exist, the slot just past the last size becomes a customize button
 * that opens CupSettingDialog. Sizes added there or removed by long press are written back through
 * SettingsStore, and a tap on a size reports its index to OnCupSelectListener.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

import java.util.ArrayList;

public final class CupDialog extends Dialog {
    private ImageView closeButton;
    private TextView titleView;
    /**
     * The three arrays are parallel: slot i is the row, check box and label for cups.get(i), and
     * slot cups.size() is the customize button when fewer than nine sizes exist.
     */
    private LinearLayout[] buttonLayouts = new LinearLayout[9];
    private CheckBox[] checkBoxes = new CheckBox[9];
    private TextView[] cupLabels = new TextView[9];
    private Context context;
    public OnCupSelectListener listener;
    /**
     * Compared by value with each list entry to decide which slot is checked; it changes here only
     * when a duplicate size is entered.
     */
    float selectedCup;
    /**
     * The caller's list itself is kept and changed in place by add and remove, so the caller sees
     * those changes.
     */
    ArrayList<Float> cups;

    public interface OnCupSelectListener {
        void onClose();

        /**
         * Receives the position in cups of the tapped size, which is also its slot index.
         */
        void onCupPicked(int index);
    }

    public CupDialog(Context context, ArrayList<Float> cups, float selectedCup) {
        super(context);
        this.context = context;
        this.cups = cups;
        this.selectedCup = selectedCup;
    }

    /**
     * Must run after onCreate has filled the view arrays, because before that every slot is null.
     */
    final void refreshCups() {
        // With nine sizes every slot holds a cup and there is no customize slot.
        if (this.cups.size() < 9) {
            this.buttonLayouts[this.cups.size()].setVisibility(View.VISIBLE);
            this.cupLabels[this.cups.size()].setText(R.string.customize);
            this.cupLabels[this.cups.size()].setTextColor(this.context.getResources().getColor(R.color.black));
            this.checkBoxes[this.cups.size()].setBackground(this.context.getResources().getDrawable(R.mipmap.customize_cup_1));
            // Slot views are reused as the list grows and shrinks, so this slot's cup-slot
            // handlers are replaced. Long press does nothing, and the empty checked-change handler
            // means it can't report a pick for an index that has no size.
            this.checkBoxes[this.cups.size()].setOnLongClickListener(view -> false);
            this.checkBoxes[this.cups.size()].setOnCheckedChangeListener((buttonView, isChecked) -> {
            });
            this.checkBoxes[this.cups.size()].setOnClickListener(view -> {
                CupSettingDialog dialog = new CupSettingDialog(context);
                dialog.cupListener = cup -> {
                    // A new size is appended. A duplicate just becomes the selection, stored as
                    // the index of the match.
                    if (!cups.contains(cup)) {
                        cups.add(cup);
                    } else {
                        SettingsStore.getInstance().setNowCup(cups.indexOf(cup));
                        selectedCup = cup;
                    }
                    SettingsStore.getInstance().setCups(cups);
                    // Redrawing turns the old customize slot into the new size's slot and moves
                    // the button one slot on. For example, with six sizes slot 6 becomes the new
                    // size and slot 7 the button.
                    refreshCups();
                    dialog.cancel();
                };
                dialog.show();
            });
        }
        for (int i = 0; i < this.cups.size(); i++) {
            // The list holds Float objects and selectedCup is a float, so this unboxes and
            // compares numbers, not references.
            if (this.cups.get(i) != this.selectedCup) {
                this.buttonLayouts[i].setVisibility(View.VISIBLE);
                this.cupLabels[i].setTextColor(this.context.getResources().getColor(R.color.black));
                this.checkBoxes[i].setChecked(false);
            } else {
                this.buttonLayouts[i].setVisibility(View.VISIBLE);
                this.cupLabels[i].setTextColor(this.context.getResources().getColor(R.color.Maincolor));
                this.checkBoxes[i].setChecked(true);
            }
            // Slots 0 to 4 keep the image from the layout, and slots 5 to 8 use cup6; only these
            // later slots can be removed by the long press below.
            if (i > 4) {
                this.checkBoxes[i].setBackground(this.context.getResources().getDrawable(R.drawable.cup6));
            }
            // Metric sizes show as whole numbers and others go through
            // UnitConverter.formatDecimal, each followed by the small unit name.
            if (UnitConverter.isMetric()) {
                this.cupLabels[i].setText(this.cups.get(i).intValue() + SettingsStore.getInstance().getSmallUnitName());
            } else {
                this.cupLabels[i].setText(UnitConverter.formatDecimal(this.cups.get(i)) + SettingsStore.getInstance().getSmallUnitName());
            }
            // Copied because the lambdas need an effectively final index.
            int finalI = i;
            this.checkBoxes[i].setOnLongClickListener(view -> {
                // A checked cup cannot be removed. After removal the list and the selected cup's
                // new index are saved, and the slot two past the new end is hidden, because the
                // old customize slot moves down by one.
                if (finalI > 4 && !CupDialog.this.checkBoxes[finalI].isChecked()) {
                    CupDialog.this.cups.remove(finalI);
                    SettingsStore.getInstance().setCups(CupDialog.this.cups);
                    SettingsStore.getInstance().setNowCup(CupDialog.this.cups.indexOf(CupDialog.this.selectedCup));
                    // For example, removing slot 5 from seven sizes leaves six, so slot 7, the old
                    // button, is hidden and refreshCups makes slot 6 the button. With nine sizes
                    // there was no button, and index 9 would be past the array.
                    if (CupDialog.this.cups.size() + 1 < CupDialog.this.buttonLayouts.length) {
                        CupDialog.this.buttonLayouts[CupDialog.this.cups.size() + 1].setVisibility(View.GONE);
                    }
                    CupDialog.this.refreshCups();
                }
                return true;
            });
            // Replaces the customize click handler this view may have had before it held a size.
            this.checkBoxes[i].setOnClickListener(view -> {
            });
            this.checkBoxes[i].setOnCheckedChangeListener((buttonView, isChecked) -> {
                // isPressed tells a user tap from the setChecked calls made while refreshing, so
                // only taps check the tapped cup alone (a tap on the checked cup keeps it checked)
                // and notify the listener.
                if (buttonView.isPressed()) {
                    // These setChecked calls fire the other boxes' listeners, but isPressed is
                    // false for those boxes, so their listeners do nothing.
                    for (int j = 0; j < CupDialog.this.cups.size(); j++) {
                        CupDialog.this.checkBoxes[j].setChecked(j == finalI);
                        CupDialog.this.cupLabels[j].setTextColor(CupDialog.this.context.getResources().getColor(j == finalI ? R.color.Maincolor : R.color.black));
                    }
                }
                if (buttonView.isPressed() && CupDialog.this.listener != null) {
                    CupDialog.this.listener.onCupPicked(finalI);
                }
            });
        }
        // onClose is only reported to the listener; nothing here dismisses the dialog.
        this.closeButton.setOnClickListener(view -> {
            if (CupDialog.this.listener != null) {
                CupDialog.this.listener.onClose();
            }
        });
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty BitmapDrawable background, zero decor padding, full width and bottom gravity
        // make the layout span the screen edge to edge along the bottom.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The slot lookups below need the content view set first, and refreshCups needs all 27
        // slot views bound.
        setContentView(R.layout.dialog_cup);
        this.closeButton = findViewById(R.id.close);
        this.titleView = findViewById(R.id.title);
        this.titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));
        this.buttonLayouts[0] = findViewById(R.id.button1);
        this.buttonLayouts[1] = findViewById(R.id.button2);
        this.buttonLayouts[2] = findViewById(R.id.button3);
        this.buttonLayouts[3] = findViewById(R.id.button4);
        this.buttonLayouts[4] = findViewById(R.id.button5);
        this.buttonLayouts[5] = findViewById(R.id.button6);
        this.buttonLayouts[6] = findViewById(R.id.button7);
        this.buttonLayouts[7] = findViewById(R.id.button8);
        this.buttonLayouts[8] = findViewById(R.id.button9);
        this.checkBoxes[0] = findViewById(R.id.image1);
        this.checkBoxes[1] = findViewById(R.id.image2);
        this.checkBoxes[2] = findViewById(R.id.image3);
        this.checkBoxes[3] = findViewById(R.id.image4);
        this.checkBoxes[4] = findViewById(R.id.image5);
        this.checkBoxes[5] = findViewById(R.id.image6);
        this.checkBoxes[6] = findViewById(R.id.image7);
        this.checkBoxes[7] = findViewById(R.id.image8);
        this.checkBoxes[8] = findViewById(R.id.image9);
        this.cupLabels[0] = findViewById(R.id.text1);
        this.cupLabels[1] = findViewById(R.id.text2);
        this.cupLabels[2] = findViewById(R.id.text3);
        this.cupLabels[3] = findViewById(R.id.text4);
        this.cupLabels[4] = findViewById(R.id.text5);
        this.cupLabels[5] = findViewById(R.id.text6);
        this.cupLabels[6] = findViewById(R.id.text7);
        this.cupLabels[7] = findViewById(R.id.text8);
        this.cupLabels[8] = findViewById(R.id.text9);
        refreshCups();
    }
}
