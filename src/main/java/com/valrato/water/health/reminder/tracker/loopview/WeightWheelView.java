/*
 * Lets the user pick a body weight on three LoopView wheels: whole number, one decimal digit, and
 * unit. In kilograms the whole-number wheel lists 30 to 300 and the decimal wheel and point are
 * hidden; in pounds it lists 60 to 660 and the decimal wheel is shown. Wheel listeners keep
 * weight, decimal, unitIndex and mode current, and switching the unit wheel swaps the list the
 * first wheel shows. The OK button joins weight and decimal into a float and passes it with mode
 * to OnWeightConfirmListener. Starting values come from SettingsStore and UnitConverter.isMetric.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

import java.util.ArrayList;

public class WeightWheelView extends LinearLayout {
    private ImageView closeButton;
    private LoopView integerLoop;
    private LoopView decimalLoop;
    private LoopView unitLoop;
    private TextView okButton;
    private TextView titleView;
    private TextView todayButton;
    private OnWeightConfirmListener okListener;
    private TextView pointView;
    /**
     * weight and decimal hold the picked values, not wheel positions; a position is the value
     * minus the first value of the list shown.
     */
    private int weight = 70;
    /**
     * 1 while pounds are shown, 0 for kilograms.
     */
    private int mode = 0;
    private int decimal = 0;
    /**
     * Position on the unit wheel: 0 for the pound label, 1 for the kilogram label.
     */
    private int unitIndex = 1;
    private ArrayList<String> integerValues = new ArrayList<>();
    private ArrayList<String> unitLabels = new ArrayList<>();
    private ArrayList<String> decimalValues = new ArrayList<>();
    /**
     * integerValues is set to one of these two lists itself, not to a copy.
     */
    private ArrayList<String> poundValues = new ArrayList<>();
    private ArrayList<String> kilogramValues = new ArrayList<>();

    public interface OnWeightConfirmListener {
        void onConfirm(float weight, int mode);

        void onCancel();
    }
    public WeightWheelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_loop_weight, this);
        this.closeButton = findViewById(R.id.close);
        this.integerLoop = findViewById(R.id.loopView_year);
        this.integerLoop.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        this.decimalLoop = findViewById(R.id.loopView_mouth);
        this.decimalLoop.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        this.unitLoop = findViewById(R.id.loopView_day);
        this.unitLoop.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        this.okButton = findViewById(R.id.tv_selectOK);
        this.titleView = findViewById(R.id.tv_data_title);
        this.todayButton = findViewById(R.id.tv_selectToday);
        this.pointView = findViewById(R.id.point);
        this.titleView.setText(R.string.weight);
        this.titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));
        if (UnitConverter.isMetric()) {
            this.unitIndex = 1;
        } else {
            this.unitIndex = 0;
        }
        // Must follow the view lookups, since populateValues hides the point and decimal wheel in
        // metric.
        populateValues();
        this.integerLoop.setItems(this.integerValues);
        this.decimalLoop.setItems(this.decimalValues);
        this.unitLoop.setItems(this.unitLabels);
        this.weight = (int) SettingsStore.getInstance().getWeight();
        // The first decimal digit of the stored weight; for example, 72.5 gives 725 % 10 = 5.
        this.decimal = (int) (SettingsStore.getInstance().getWeight() * 10.0f % 10.0f);
        if (UnitConverter.isMetric()) {
            // The kilogram list starts at 30 and the pound list at 60, so 70 kg is position 40.
            this.integerLoop.setCurrentPosition(this.weight-30);
        } else {
            this.integerLoop.setCurrentPosition(this.weight-60);
        }
        this.decimalLoop.setCurrentPosition(this.decimal);
        this.unitLoop.setCurrentPosition(this.unitIndex);
        this.integerLoop.setListener(index -> {
            // Parses the item text back so weight holds the value rather than the index.
            WeightWheelView.this.weight = Integer.parseInt(WeightWheelView.this.integerValues.get(index));
        });
        this.decimalLoop.setListener(index -> {
            WeightWheelView.this.decimal = Integer.parseInt(WeightWheelView.this.decimalValues.get(index));
        });
        this.unitLoop.setListener(index -> {
            // Picking the unit already shown changes nothing.
            if (WeightWheelView.this.unitLabels.get(index).equals(SettingsStore.lbsLabel)) {
                if (WeightWheelView.this.unitIndex != 0) {
                    WeightWheelView.this.integerValues = WeightWheelView.this.poundValues;
                    WeightWheelView.this.integerLoop.setItems(WeightWheelView.this.integerValues);
                    WeightWheelView.this.pointView.setVisibility(View.VISIBLE);
                    WeightWheelView.this.decimalLoop.setVisibility(View.VISIBLE);
                    WeightWheelView.this.mode = 1;
                    WeightWheelView.this.unitIndex = 0;
                    // The number carries over and is only raised to 60, the first pound entry, so
                    // weight-60 stays a valid position; for example, 50 becomes 60.
                    if (WeightWheelView.this.weight < 60) {
                        WeightWheelView.this.weight = 60;
                    }
                    WeightWheelView.this.decimalLoop.setCurrentPosition(WeightWheelView.this.decimal);
                    WeightWheelView.this.unitLoop.setCurrentPosition(WeightWheelView.this.unitIndex);
                    WeightWheelView.this.integerLoop.setCurrentPosition(WeightWheelView.this.weight-60);
                    return;
                }
                return;
            }
            if (WeightWheelView.this.unitIndex != 1) {
                WeightWheelView.this.integerValues = WeightWheelView.this.kilogramValues;
                WeightWheelView.this.integerLoop.setItems(WeightWheelView.this.integerValues);
                WeightWheelView.this.pointView.setVisibility(GONE);
                WeightWheelView.this.decimalLoop.setVisibility(GONE);
                WeightWheelView.this.mode = 0;
                WeightWheelView.this.unitIndex = 1;
                // Capped at 300, the last kilogram entry; for example, 450 becomes 300, which is
                // position 270. It can't be below 30 here, since the pound list starts at 60.
                if (WeightWheelView.this.weight > 300) {
                    WeightWheelView.this.weight = 300;
                }
                WeightWheelView.this.integerLoop.setCurrentPosition(WeightWheelView.this.weight-30);
                WeightWheelView.this.decimalLoop.setCurrentPosition(WeightWheelView.this.decimal);
                WeightWheelView.this.unitLoop.setCurrentPosition(WeightWheelView.this.unitIndex);
            }
        });
        this.closeButton.setOnClickListener(v -> {
            if (WeightWheelView.this.okListener != null) {
                WeightWheelView.this.okListener.onCancel();
            }
        });
        this.okButton.setOnClickListener(v -> {
            // The decimal digit is joined as text, so weight 72 and decimal 5 give "72.5". The
            // last decimal set is joined in either mode.
            String weightText = WeightWheelView.this.weight + "." + WeightWheelView.this.decimal;
            if (WeightWheelView.this.okListener != null) {
                WeightWheelView.this.okListener.onConfirm(Float.parseFloat(weightText), WeightWheelView.this.mode);
            }
        });
        // With looping off, a fling stops at the ends of the list instead of wrapping, through the
        // clamp in InertialScrollTask.
        this.integerLoop.loopEnabled = false;
        this.unitLoop.loopEnabled = false;
        this.decimalLoop.loopEnabled = false;
    }

    /**
     * Builds the pound and kilogram lists and points integerValues, mode and unitIndex at the unit
     * system in use.
     */
    private void populateValues() {
        this.integerValues.clear();
        this.decimalValues.clear();
        this.unitLabels.clear();
        for (int i = 60; i <= 660; i++) {
            this.poundValues.add(String.valueOf(i));
        }
        for (int i = 30; i <= 300; i++) {
            this.kilogramValues.add(String.valueOf(i));
        }
        if (!UnitConverter.isMetric()) {
            this.integerValues = this.poundValues;
            this.mode = 1;
            this.unitIndex = 0;
        } else {
            this.integerValues = this.kilogramValues;
            this.mode = 0;
            this.unitIndex = 1;
        }
        for (int i = 0; i <= 9; i++) {
            this.decimalValues.add(String.valueOf(i));
        }
        // When masked, the unit wheel gets a single label from getUnit instead of both unit
        // labels.
        if (!SettingsStore.getInstance().isMasked()) {
            this.unitLabels.add(SettingsStore.lbsLabel);
            this.unitLabels.add(SettingsStore.kgLabel);
        } else {
            this.unitLabels.add(SettingsStore.getInstance().getUnit());
        }
        if (UnitConverter.isMetric()) {
            this.pointView.setVisibility(View.GONE);
            this.decimalLoop.setVisibility(View.GONE);
        }
    }

    private int getHours() {
        return UnitConverter.getTimeField("H");
    }

    private int getMinutes() {
        return UnitConverter.getTimeField("m");
    }

    private int getSeconds() {
        return UnitConverter.getTimeField("s");
    }

    public void setListenerOKClick(OnWeightConfirmListener listener) {
        this.okListener = listener;
    }

    public void setTitleBackground(int color) {
        this.titleView.setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitleName(String name) {
        // String.valueOf turns a null name into the text "null".
        this.titleView.setText(String.valueOf(name));
    }
}
