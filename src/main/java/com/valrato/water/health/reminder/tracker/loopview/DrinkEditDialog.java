/*
 * Dialog for editing one WaterLog entry. It shows the entry's time and a cup picture, and offers
 * four portions of the cup's volume: a quarter, a half, three quarters and the whole cup. Two
 * radio groups are kept in step, since a selection in either checks the button at the same
 * position in the other, and only the bottom group is read on OK. On OK the chosen fraction of
 * cupVolume is written into the entry's volume and that same object goes to onSave, while delete
 * and cancel only report to the listener. The static multiply and divide helpers run this fraction
 * arithmetic through BigDecimal.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;

import java.math.BigDecimal;

public final class DrinkEditDialog extends Dialog {

    public interface OnRecordListener {
        void onSave(WaterLog waterLog);
        void onDelete(long recordId);
        void onCancel();
    }

    private Context context;
    private Button cancelButton;
    private ImageView cupImage;
    RadioButton quarterButton;
    RadioButton halfButton;
    RadioButton threeQuarterButton;
    RadioButton fullButton;
    private ImageView deleteImage;
    private Button okButton;
    /**
     * Entry being edited; it is the object passed to the constructor, so saving changes the
     * caller's instance in place.
     */
    WaterLog waterLog;
    private RadioGroup topGroup;
    private TextView titleText;
    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;
    /**
     * Group whose checked button decides the saved fraction: b1 to b4 are a quarter, a half, three
     * quarters and the whole cup.
     */
    RadioGroup bottomGroup;
    /**
     * Optional receiver; each callback is skipped while it is null.
     */
    public OnRecordListener listener;
    private TextView timeText;

    public DrinkEditDialog(Context context, WaterLog waterLog) {
        super(context);
        this.context = context;
        this.waterLog = waterLog;
    }



    /**
     * valueOf goes through each double's decimal string, so multiplying 0.1 by 3 gives exactly 0.3
     * instead of 0.30000000000000004.
     */
    public static double multiply(double d1, double d2) {
        BigDecimal one = BigDecimal.valueOf(d1);
        BigDecimal two = BigDecimal.valueOf(d2);
        return one.multiply(two).doubleValue();
    }



    // Divides with 10 decimal places, rounding half up
    public static float divide(double d1, double d2){
        BigDecimal one = BigDecimal.valueOf(d1);
        BigDecimal two = BigDecimal.valueOf(d2);
        // The quotient is narrowed to float, so about seven significant digits survive (1 / 3
        // gives 0.33333334); a zero divisor makes BigDecimal throw ArithmeticException.
        return (float) one.divide(two, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_log);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        cupImage = (ImageView) findViewById(R.id.cup);
        bottomGroup = (RadioGroup) findViewById(R.id.groupBottom);
        cancelButton = (Button) findViewById(R.id.cancel);
        topGroup = (RadioGroup) findViewById(R.id.groupTop);
        timeText = (TextView) findViewById(R.id.drinktime);
        deleteImage = (ImageView) findViewById(R.id.delete);
        okButton = (Button) findViewById(R.id.ok);
        titleText = (TextView) findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleText.setTypeface(typeface);

        quarterButton = (RadioButton) findViewById(R.id.b1);
        halfButton = (RadioButton) findViewById(R.id.b2);
        threeQuarterButton = (RadioButton) findViewById(R.id.b3);
        fullButton = (RadioButton) findViewById(R.id.b4);
        option1Button = (RadioButton) findViewById(R.id.a1);
        option2Button = (RadioButton) findViewById(R.id.a2);
        option3Button = (RadioButton) findViewById(R.id.a3);
        option4Button = (RadioButton) findViewById(R.id.a4);
        timeText.setText(UnitConverter.formatTime(waterLog.time));


        // Picks the cup picture by matching the entry's volume to the five standard sizes 100 to
        // 500, converted to the current unit when not metric; any other volume gets the custom
        // picture.
        if (UnitConverter.isMetric()) {
            if ((int) waterLog.volume == 100) {
                cupImage.setBackgroundResource(R.mipmap.cup_0);
            } else if ((int) waterLog.volume == 200) {
                cupImage.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if ((int) waterLog.volume == 300) {
                cupImage.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if ((int) waterLog.volume == 400) {
                cupImage.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if ((int) waterLog.volume == 500) {
                cupImage.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                cupImage.setBackgroundResource(R.mipmap.customize_cup_2);
            }
        } else {
            if (waterLog.volume == UnitConverter.toImperialVolume(100f)) {
                cupImage.setBackgroundResource(R.mipmap.cup_0);
            } else if ((int) waterLog.volume == UnitConverter.toImperialVolume(200f)) {
                cupImage.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if ((int) waterLog.volume == UnitConverter.toImperialVolume(300f)) {
                cupImage.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if ((int) waterLog.volume == UnitConverter.toImperialVolume(400f)) {
                cupImage.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if ((int) waterLog.volume == UnitConverter.toImperialVolume(500f)) {
                cupImage.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                cupImage.setBackgroundResource(R.mipmap.customize_cup_2);
            }
        }

        // Metric labels are cut to whole units, so a 250 cup shows 62 for its quarter; other units
        // keep one decimal.
        if(UnitConverter.isMetric()) {
            fullButton.setText(((int) waterLog.cupVolume)+ SettingsStore.getInstance().getSmallUnitName());
            quarterButton.setText(((int) divide(waterLog.cupVolume,4))+ SettingsStore.getInstance().getSmallUnitName());
            halfButton.setText(((int) divide(multiply(waterLog.cupVolume,2),4))+ SettingsStore.getInstance().getSmallUnitName());
            // With cupVolume 250 the three-quarter label is 750 / 4 = 187.5, cut to 187.
            threeQuarterButton.setText(((int) divide(multiply(waterLog.cupVolume,3),4))+ SettingsStore.getInstance().getSmallUnitName());
        }else{
            fullButton.setText(UnitConverter.toDisplayVolume(waterLog.cupVolume)+ SettingsStore.getInstance().getSmallUnitName());
            quarterButton.setText(UnitConverter.toDisplayVolume(divide(waterLog.cupVolume,4))+ SettingsStore.getInstance().getSmallUnitName());
            halfButton.setText(UnitConverter.toDisplayVolume(divide(multiply(waterLog.cupVolume,2),4))+ SettingsStore.getInstance().getSmallUnitName());
            threeQuarterButton.setText(UnitConverter.toDisplayVolume(divide(multiply(waterLog.cupVolume,3),4))+ SettingsStore.getInstance().getSmallUnitName());
        }

        // Checking a top button checks the bottom button at the same position; the bottom listener
        // then checks the top one back, which is already checked, so the echo stops there.
        topGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.a1:
                        quarterButton.setChecked(true);
                        break;
                    case R.id.a2:
                        halfButton.setChecked(true);
                        break;
                    case R.id.a3:
                        threeQuarterButton.setChecked(true);
                        break;
                    case R.id.a4:
                        fullButton.setChecked(true);
                        break;
                    default:
                        break;
                }

            }
        });



        bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.b1:
                        option1Button.setChecked(true);
                        break;
                    case R.id.b2:
                        option2Button.setChecked(true);
                        break;
                    case R.id.b3:
                        option3Button.setChecked(true);
                        break;
                    case R.id.b4:
                        option4Button.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });

        // Preselects the portion matching the stored volume: whole if it equals cupVolume, else
        // quarter or half if one matches, and any other value falls to three quarters. Metric
        // compares truncated ints, so with cupVolume 250 a volume of 62.5 matches the quarter
        // label 62.
        RadioButton button;
        if (!UnitConverter.isMetric()) {
            if (waterLog.cupVolume != waterLog.volume) {
                if(divide(waterLog.cupVolume,4) == waterLog.volume) {
                    button = quarterButton;
                }else if(divide(multiply(waterLog.cupVolume,2),4) == waterLog.volume){
                    button = halfButton;
                }else {
                    button = threeQuarterButton;
                }
            } else {
                button = fullButton;
            }
        }else{
            if ((int)waterLog.cupVolume != (int)waterLog.volume) {
                if((int)divide(waterLog.cupVolume,4) == (int)waterLog.volume) {
                    button = quarterButton;
                }else if((int)divide(multiply(waterLog.cupVolume,2),4) == (int)waterLog.volume){
                    button = halfButton;
                }else {
                    button = threeQuarterButton;
                }
            } else {
                button = fullButton;
            }
        }

        // Runs after both group listeners are set, so checking this bottom button also checks the
        // matching top button.
        button.setChecked(true);


        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Only the id is reported; the dialog stays open until the listener acts.
                    listener.onDelete(waterLog.id);
                }
            }
        });



       okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Selected share of the cup is n / m
                int n = 1;
                int m = 4;
                // One bottom button was preselected in onCreate, so the group has a checked id
                // here; b4 maps to 1 / 1 so the full cup is saved undivided, and an unmatched id
                // keeps the 1 / 4 default.
                RadioButton orig = (RadioButton) findViewById(DrinkEditDialog.this.bottomGroup.getCheckedRadioButtonId());
                switch (orig.getId()) {
                    case R.id.b1:
                        n = 1;
                        m = 4;
                        break;
                    case R.id.b2:
                        n = 2;
                        m = 4;
                        break;
                    case R.id.b3:
                        n = 3;
                        m = 4;
                        break;
                    case R.id.b4:
                        n = 1;
                        m = 1;
                        break;
                    default:
                        break;
                }
                // With cupVolume 250 and b3 checked this stores 750 / 4 = 187.5, replacing the old
                // volume before onSave receives the entry.
                waterLog.volume = divide(multiply(waterLog.cupVolume, n), m);
                if (DrinkEditDialog.this.listener != null) {
                    DrinkEditDialog.this.listener.onSave(DrinkEditDialog.this.waterLog);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only notifies; closing the dialog is left to the listener.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }
}
