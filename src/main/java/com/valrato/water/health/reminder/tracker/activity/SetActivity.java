/*
 * Settings screen that shows and edits the unit system, weight, gender, daily drink goal, wake and
 * bed times, reminder sound and two on/off switches, and opens the reminder schedule and about
 * screens. Every clickable row and both checkboxes share this activity's onClick, which switches
 * on the view id and either writes straight to the settings preferences or opens a dialog whose
 * listener stores the value and calls refreshViews. refreshViews rereads every shown value from
 * the settings store, and onResume calls it, so the first display and any values changed on other
 * screens come from the store. Changing the unit system converts cup sizes, goal, weight and every
 * stored log in place.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.loopview.AmountDialog;
import com.valrato.water.health.reminder.tracker.loopview.TimeWheelView;
import com.valrato.water.health.reminder.tracker.loopview.UnitChoiceDialog;
import com.valrato.water.health.reminder.tracker.loopview.WeightWheelView;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    private CheckBox enableCheck;
    private TextView unitText;
    private TextView weightText;
    private TextView genderText;
    private TextView drinkNumText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView soundText;
    private ImageView backButton;
    private RelativeLayout unitRow;
    private RelativeLayout genderRow;
    private RelativeLayout weightRow;
    private RelativeLayout drinkRow;
    private RelativeLayout reminderRow;
    private RelativeLayout startTimeRow;
    private RelativeLayout bedTimeRow;
    private RelativeLayout soundRow;
    private CheckBox furtherCheck;

    /**
     * The settings singleton is fetched once, when the activity object is built.
     */
    public SettingsStore settings = SettingsStore.getInstance();
    /**
     * The repository is fetched at construction, with the activity passed as its context.
     */
    public WaterLogRepository logRepository = WaterLogRepository.getInstance(this);

    /**
     * The clicked view's id decides which setting receives the picked time, and curValue preloads
     * the wheel.
     */
    private void showTimePicker(final View view, int titleId, String curValue) {
        final View time = View.inflate(this, R.layout.activity_time, null);
        time.getBackground().setAlpha(0);
        TimeWheelView timeView = (TimeWheelView) time.findViewById(R.id.startLoopViewData);
        timeView.setTitleName(getString(titleId));
        timeView.setTime(curValue);

        final AlertDialog dialog = new AlertDialog.Builder(SetActivity.this)
                .setView(time)
                .create();
        dialog.show();

        timeView.setListenerOKClick(new TimeWheelView.TimeOkListener() {

            @Override
            public final void onCancel() {
                dialog.cancel();
            }

            @Override
            public final void onTimeSet(int hour, int min) {
                // Hours and minutes are zero-padded to two digits; for example, 7 and 5 become
                // "07:05".
                String hourText = (hour < 10 ? ("0" + hour) : String.valueOf(hour));
                String minuteText = (min < 10 ? ("0" + min) : String.valueOf(min));
                dialog.cancel();
                // Ids other than the start and bed rows store nothing, but the views are still
                // refreshed.
                switch (view.getId()) {
                    case R.id.start_time:
                        SettingsStore.getInstance().setStartTime(hourText + ":" + minuteText);
                        break;
                    case R.id.bed_time:
                        SettingsStore.getInstance().setEndTime(hourText + ":" + minuteText);
                        break;
                }
                refreshViews();
            }
        });
    }

    /**
     * Every shown value is reread from the settings store, so this can run after any single
     * change.
     */
    public final void refreshViews() {
        this.genderText.setText(this.settings.getGenderName());

        // Metric values are cut to whole numbers, for example a weight of 70.6 shows as 70;
        // imperial values go through formatDecimal to keep their fraction.
        if (UnitConverter.isMetric()) {
            this.weightText.setText(
                    ((int) this.settings.getWeight()) + " " + this.settings.getUnit()
            );
            this.drinkNumText.setText(
                    ((int) this.settings.getDrinkNum()) + " " + this.settings.getSmallUnitName()
            );
        } else {
            this.weightText.setText(
                    UnitConverter.formatDecimal(this.settings.getWeight()) + " " + this.settings.getUnit()
            );
            this.drinkNumText.setText(
                    UnitConverter.formatDecimal(this.settings.getDrinkNum()) + " " + this.settings.getSmallUnitName()
            );
        }

        this.startTimeText.setText(this.settings.getStartTime());
        this.endTimeText.setText(this.settings.getEndTime());
        this.unitText.setText(this.settings.getVolumeUnitName());
        this.soundText.setText(this.settings.getSound());
        this.enableCheck.setChecked(this.settings.isEnabled());
        this.furtherCheck.setChecked(this.settings.isFurtherReminder());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A CheckBox toggles before its click listener runs, so isChecked is already the new
            // state; it is stored as 1 or 0 and committed at once.
            case R.id.Enable:
                SettingsStore store = SettingsStore.getInstance();
                if (this.enableCheck.isChecked()) {
                    store.prefs.edit().putInt("Enable", 1).commit();
                } else {
                    store.prefs.edit().putInt("Enable", 0).commit();
                }
                break;
            // Same pattern as above for the "Further" flag.
            case R.id.further:
                SettingsStore settingsStore = SettingsStore.getInstance();
                if (this.furtherCheck.isChecked()) {
                    settingsStore.prefs.edit().putInt("Further", 1).commit();
                } else {
                    settingsStore.prefs.edit().putInt("Further", 0).commit();
                }
                break;
            case R.id.start_time:
                // The stored start time preloads the wheel.
                showTimePicker(v, R.string.wake_up_time, SettingsStore.getInstance().getStartTime());
                break;
            case R.id.bed_time:
                showTimePicker(v, R.string.sleep_time, SettingsStore.getInstance().getEndTime());
                break;
            case R.id.weight:
                selectWeightDialog(v);
                break;
            case R.id.gender:
                // The gender dialog offers the male and female labels and starts on the current
                // gender name.
                final UnitChoiceDialog genderDialog = new UnitChoiceDialog(SetActivity.this, getString(R.string.gender), getString(R.string.male), getString(R.string.female), this.settings.getGenderName());
                genderDialog.listener = new UnitChoiceDialog.OnUnitChoiceListener() {

                    @Override
                    public final void onCancel() {
                        genderDialog.cancel();
                    }

                    @Override
                    public final void onConfirm(String value, int position) {
                        int curGender;
                        // Only an exact match with the localized male label stores 1; any other
                        // value stores 0.
                        if (SetActivity.this.getApplicationContext().getResources().getString(R.string.male).equals(value))
                            curGender = 1;
                        else
                            curGender = 0;

                        SetActivity.this.settings.setGender(curGender);
                        SetActivity.this.refreshViews();
                        genderDialog.cancel();
                    }
                };
                genderDialog.show();
                break;
            case R.id.mUnit:
                // The unit dialog offers the two unit-system labels and starts on the unit
                // currently shown.
                final UnitChoiceDialog unitDialog = new UnitChoiceDialog(SetActivity.this, getString(R.string.unit), getString(R.string.kg_ml), getString(R.string.lbs_fl_oz), String.valueOf(this.unitText.getText()));
                unitDialog.listener = new UnitChoiceDialog.OnUnitChoiceListener() {
                    @Override
                    public final void onCancel() {
                        unitDialog.cancel();
                    }

                    @Override
                    public final void onConfirm(String value, int position) {
                        // All logs are loaded before the check, even when no conversion follows.
                        List<WaterLog> logs = SetActivity.this.logRepository.getAllLogs();
                        // Convert cups, goal, weight and stored logs when the unit system changes
                        if (!SetActivity.this.settings.getUnit().equals(value.substring(0, position))) {
                            // isMetric still reflects the old system here, because the new unit is
                            // saved only after the conversion.
                            if (UnitConverter.isMetric()) {
                                ArrayList<Float> cups = SetActivity.this.settings.getCups();
                                ArrayList<Float> newCups = new ArrayList<>();
                                for (int i = 0; i < cups.size(); i++) {
                                    newCups.add(UnitConverter.toImperialVolume(cups.get(i)));
                                }
                                SetActivity.this.settings.setCups(newCups);
                                SetActivity.this.settings.setDrinkNum(UnitConverter.toImperialVolume(SetActivity.this.settings.getDrinkNum()));
                                SetActivity.this.settings.setWeight(UnitConverter.toImperialWeight(SetActivity.this.settings.getWeight()));
                                // Each log's volume and cup volume are converted and written back
                                // under the same id.
                                for (int i = 0; i < logs.size(); i++) {
                                    logs.get(i).volume = UnitConverter.toImperialVolume(logs.get(i).volume);
                                    logs.get(i).cupVolume = UnitConverter.toImperialVolume(logs.get(i).cupVolume);
                                    SetActivity.this.logRepository.updateLog(logs.get(i).id, logs.get(i));
                                }
                            } else {
                                // On the switch to metric, the first five cups are reset to
                                // 100–500 and only cups from index 5 on are converted. Example: 7
                                // cups give 5 defaults plus 2 converted, and fewer than 5 cups
                                // still give the 5 defaults.
                                ArrayList<Float> cups = SetActivity.this.settings.getCups();
                                ArrayList<Float> newCups = new ArrayList<>();
                                newCups.add(100f);
                                newCups.add(200f);
                                newCups.add(300f);
                                newCups.add(400f);
                                newCups.add(500f);
                                for (int i = 5; i < cups.size(); i++) {
                                    newCups.add(UnitConverter.toMetricVolume(cups.get(i)));
                                }
                                SetActivity.this.settings.setCups(newCups);
                                SetActivity.this.settings.setDrinkNum(UnitConverter.toMetricVolume(SetActivity.this.settings.getDrinkNum()));
                                SetActivity.this.settings.setWeight(UnitConverter.toMetricWeight(SetActivity.this.settings.getWeight()));
                                for (int i = 0; i < logs.size(); i++) {
                                    logs.get(i).volume = UnitConverter.toMetricVolume(logs.get(i).volume);
                                    logs.get(i).cupVolume = UnitConverter.toMetricVolume(logs.get(i).cupVolume);
                                    SetActivity.this.logRepository.updateLog(logs.get(i).id, logs.get(i));
                                }
                            }
                        }
                        // The unit prefix is saved even when it did not change.
                        SetActivity.this.settings.setUnit(value.substring(0, position));
                        SetActivity.this.refreshViews();
                        unitDialog.cancel();
                    }
                };
                unitDialog.show();
                break;
            case R.id.drink:
                final AmountDialog amountDialog = new AmountDialog(SetActivity.this);
                amountDialog.listener = new AmountDialog.OnAmountListener() {
                    @Override
                    public final void onCancel() {
                        amountDialog.cancel();
                    }

                    @Override
                    public final void onConfirm(String result) {
                        // The dialog's text is parsed with Float.valueOf, which throws
                        // NumberFormatException on text that is not a number.
                        SettingsStore.getInstance().setDrinkNum(Float.valueOf(result));
                        SetActivity.this.refreshViews();
                        amountDialog.cancel();
                    }
                };
                amountDialog.show();
                break;
            case R.id.about_btn:
                // The about screen opens with the same slide pair this screen uses on exit.
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.sounds:
                final UnitChoiceDialog soundDialog = new UnitChoiceDialog(SetActivity.this, getString(R.string.sound), getString(R.string.system), getString(R.string.water), this.settings.getSound());
                soundDialog.listener = new UnitChoiceDialog.OnUnitChoiceListener() {
                    @Override
                    public final void onCancel() {
                        soundDialog.cancel();
                    }

                    @Override
                    public final void onConfirm(String value, int position) {
                        // The sound is stored as the chosen label text, which refreshViews then
                        // shows as it is.
                        SetActivity.this.settings.prefs.edit().putString("sound", value).commit();
                        SetActivity.this.refreshViews();
                        soundDialog.cancel();

                    }
                };
                soundDialog.show();
                break;
            case R.id.reminder_schedule:
                // The reminder schedule slides in from the right, the opposite of this screen's
                // exit animation.
                startActivity(new Intent(this, ReminderActivity.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        // The translucent status bar flag exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.unitText = (TextView) findViewById(R.id.unit);
        this.weightText = (TextView) findViewById(R.id.weightnum);
        this.genderText = (TextView) findViewById(R.id.genderText);
        this.drinkNumText = (TextView) findViewById(R.id.drinknum);
        this.endTimeText = (TextView) findViewById(R.id.endtime);
        this.startTimeText = (TextView) findViewById(R.id.starttme);
        this.soundText = (TextView) findViewById(R.id.sound);

        // Both checkboxes and every row below route their clicks to this activity's onClick.
        this.enableCheck = (CheckBox) findViewById(R.id.Enable);
        this.furtherCheck = (CheckBox) findViewById(R.id.further);
        this.enableCheck.setOnClickListener(this);
        this.furtherCheck.setOnClickListener(this);

        this.soundRow = (RelativeLayout) findViewById(R.id.sounds);
        this.soundRow.setOnClickListener(this);

        this.genderRow = (RelativeLayout) findViewById(R.id.gender);
        this.genderRow.setOnClickListener(this);
        this.weightRow = (RelativeLayout) findViewById(R.id.weight);
        this.weightRow.setOnClickListener(this);

        this.unitRow = (RelativeLayout) findViewById(R.id.mUnit);
        this.unitRow.setOnClickListener(this);

        this.drinkRow = (RelativeLayout) findViewById(R.id.drink);
        this.drinkRow.setOnClickListener(this);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.reminderRow = (RelativeLayout) findViewById(R.id.reminder_schedule);
        this.reminderRow.setOnClickListener(this);
        this.startTimeRow = (RelativeLayout) findViewById(R.id.start_time);
        this.startTimeRow.setOnClickListener(this);
        this.bedTimeRow = (RelativeLayout) findViewById(R.id.bed_time);
        this.bedTimeRow.setOnClickListener(this);

        // The about row is kept as a local because only its click listener is needed.
        LinearLayout aboutRow = (LinearLayout) findViewById(R.id.about_btn);
        aboutRow.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Returning true for back consumes the key after finish starts the exit animation.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are first filled here, after onCreate has bound them, and again each time the
        // screen returns.
        refreshViews();
    }

    /**
     * The wheel's position picks the unit: 0 stores the kg label, anything else stores the lbs
     * label.
     */
    public void selectWeightDialog(View view) {
        View dialogView = View.inflate(this, R.layout.activity_weight, null);
        WeightWheelView weightView = (WeightWheelView) dialogView.findViewById(R.id.startLoopViewData);
        final AlertDialog dialog = new AlertDialog.Builder(SetActivity.this)
                .setView(dialogView)
                .create();
        dialog.show();

        weightView.setListenerOKClick(new WeightWheelView.OnWeightConfirmListener() {

            @Override
            public final void onCancel() {
                dialog.cancel();
            }

            @Override
            public final void onConfirm(float value, int position) {
                // The weight is stored as picked, with no conversion; cups, goal and logs keep
                // their values even when the unit label changes.
                dialog.cancel();
                if (position == 0) {
                    SetActivity.this.settings.setWeight(value);
                    SetActivity.this.settings.setUnit(SetActivity.this.getApplicationContext().getString(R.string.kg));
                } else {
                    SetActivity.this.settings.setWeight(value);
                    SetActivity.this.settings.setUnit(SetActivity.this.getApplicationContext().getString(R.string.lbs));
                }
                refreshViews();
            }
        });
    }
}
