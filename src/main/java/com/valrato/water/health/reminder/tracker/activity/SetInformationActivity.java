/*
 * Collects the onboarding profile (wake and sleep times, weight with its unit, and gender), then
 * on the next button writes it to SettingsStore, builds and saves the reminder list, picks a
 * default cup and moves to StartActivity. The start and end hour and minute fields are shared
 * state: the time dialog sets them, hasNightAlert reads them to warn about early-morning
 * reminders, and the next button builds the saved alerts from them. Each time or weight choice is
 * persisted as soon as its dialog is confirmed, and all values are written again from the view
 * texts when the user continues.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.loopview.TimeWheelView;
import com.valrato.water.health.reminder.tracker.loopview.WeightWheelView;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class SetInformationActivity extends AppCompatActivity {

    private static final String TAG = "SetInformationActivity";
    private RadioGroup genderGroup;
    ImageView manImageView;
    ImageView womanImageView;
    private Button nextButton;
    private TextView titleView;
    private Typeface titleTypeface;
    TextView startTimeView;
    TextView endTimeView;
    TextView weightView;
    TextView kgView;
    /**
     * Default reminder window of 08:00 to 22:00, used until the user confirms a time in the
     * dialog; only the time dialog changes these four fields.
     */
    int startHour = 8;
    int startMinute = 0;
    int endHour = 22;
    int endMinute = 0;

    /**
     * 检查按当前起止时间生成的提醒中，是否有落在夜间（00:00–06:00）的提醒。
     */
    private boolean hasNightAlert() {
        // Builds a fresh list from the current window on every call and only inspects it; nothing
        // is saved here.
        AlarmScheduler scheduler = AlarmScheduler.getInstance(this);
        List<AlertRecord> generated = scheduler.buildAlertList(startHour, startMinute, endHour, endMinute);
        for (AlertRecord record : generated) {
            // 任何凌晨0点～5点59分的点都视作“夜间提醒”
            if (record.hour >= 0 && record.hour < 6) {
                return true;
            }
            // 6:00 整点同样视作夜间提醒
            if (record.hour == 6 && record.minute == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 弹出夜间警告框：仅作提示，不改变用户所选的时间。
     */
    private void showSleepWarning() {
        // The dialog has only an OK button that dismisses it, so the chosen times stay as they
        // are.
        final AlertDialog dialog = new AlertDialog.Builder(SetInformationActivity.this).create();
        dialog.setTitle(getResources().getString(R.string.wake_up_sleep));
        dialog.setMessage(getResources().getString(R.string.with_this_time_setting_notifications_will_stay_on_when_you_are_in_sleep_mode_please_make_sure_this_is_what_you_want));
        dialog.setButton(getResources().getString(R.string.ok1), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * The clicked view decides which end of the window is edited; time is the stored "HH:mm" value
     * used to preset the wheel, and titleResId is its heading.
     */
    public final void showTimeDialog(final View view, final int titleResId, final String time) {
        View dialogView = View.inflate(this, R.layout.activity_time, null);
        // Makes the inflated layout's own background fully transparent.
        dialogView.getBackground().setAlpha(0);
        TimeWheelView timeWheelView = dialogView.findViewById(R.id.startLoopViewData);
        timeWheelView.setTitleName(this.getString(titleResId));
        timeWheelView.setTime(time);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();
        timeWheelView.setListenerOKClick(new TimeWheelView.TimeOkListener() {
            /**
             * Positive button click.
             */
            @Override
            public void onTimeSet(int hour, int minute) {
                // Zero-pads each part to two digits, so hour 7 and minute 5 become "07:05"; this
                // padded text is what gets stored.
                String hourText = hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
                String minuteText = minute < 10 ? ("0" + String.valueOf(minute)) : String.valueOf(minute);
                dialog.cancel();
                // Views other than start_time and end_time fall through, so nothing is updated or
                // stored for them.
                switch (view.getId()) {
                    case R.id.start_time:
                        startHour = hour;
                        startMinute = minute;
                        startTimeView.setText(hourText + ":" + minuteText);
                        // The new time is persisted before the night check, so the warning never
                        // blocks or undoes the choice.
                        SettingsStore.getInstance().setStartTime("" + startTimeView.getText());
                        // The check runs on the fields just updated, so it reflects the new
                        // window, e.g. a start of 05:30 whose generated list contains 05:30.
                        if (hasNightAlert()) {
                            showSleepWarning();
                        }
                        break;
                    case R.id.end_time:
                        endHour = hour;
                        endMinute = minute;
                        endTimeView.setText(hourText + ":" + minuteText);
                        SettingsStore.getInstance().setEndTime("" + endTimeView.getText());
                        if (hasNightAlert()) {
                            showSleepWarning();
                        }
                        break;
                }
            }

            /**
             * Negative button click.
             */
            @Override
            public void onCancel() {
                dialog.cancel();
            }
        });
    }

    public void selectWeightDialog(View view) {
        View dialogView = View.inflate(SetInformationActivity.this, R.layout.activity_weight, null);

        WeightWheelView weightWheelView = dialogView.findViewById(R.id.startLoopViewData);

        final AlertDialog dialog = new AlertDialog.Builder(SetInformationActivity.this).setView(dialogView).create();
        dialog.show();
        weightWheelView.setListenerOKClick(new WeightWheelView.OnWeightConfirmListener() {
            @Override
            public void onConfirm(float weight, int unit) {
                dialog.cancel();
                // A unit code of 0 selects the kg label and any other value selects lbs; the
                // label's displayed text itself is what gets stored as the unit.
                if (unit == 0) {
                    kgView.setText(R.string.kg);
                } else {
                    kgView.setText(R.string.lbs);
                }
                SettingsStore.getInstance().setUnit("" + kgView.getText());

                // The display format follows UnitConverter.isMetric rather than the unit just
                // chosen: metric truncates 72.8 to "72", otherwise "72.8" is shown, while the
                // stored weight keeps the full float.
                if (UnitConverter.isMetric()) {
                    weightView.setText("" + (int) weight);
                } else {
                    weightView.setText(String.valueOf(weight));
                }
                SettingsStore.getInstance().setWeight(weight);
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_information);
        // The translucent status bar flag is only applied on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.nextButton = findViewById(R.id.next_button);
        this.startTimeView = findViewById(R.id.start_time);
        this.endTimeView = findViewById(R.id.end_time);
        this.weightView = findViewById(R.id.weight_num);
        this.genderGroup = findViewById(R.id.radiogender);
        this.manImageView = findViewById(R.id.man1);
        this.kgView = findViewById(R.id.text_kg);
        this.womanImageView = findViewById(R.id.woman1);
        this.titleView = findViewById(R.id.title);
        this.titleTypeface = Typeface.createFromAsset(getAssets(), "futura.ttf");
        this.titleView.setTypeface(this.titleTypeface);
        this.weightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectWeightDialog(view);
            }
        });
        this.startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showTimeDialog(view, R.string.wake_up_time, SettingsStore.getInstance().getStartTime());
            }
        });
        this.endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showTimeDialog(view, R.string.sleep_time, SettingsStore.getInstance().getEndTime());
            }
        });
        // Only the man and woman ids swap the two images; any other checked id leaves both
        // visibilities unchanged.
        this.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.man) {
                    manImageView.setVisibility(View.VISIBLE);
                    womanImageView.setVisibility(View.INVISIBLE);
                } else {
                    if (checkedId == R.id.woman) {
                        womanImageView.setVisibility(View.VISIBLE);
                        manImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Gender is read from the image visibility, not the radio group: 1 if the man
                // image is visible, otherwise 0.
                if (manImageView.getVisibility() == View.VISIBLE) {
                    SettingsStore.getInstance().setGender(1);
                } else {
                    SettingsStore.getInstance().setGender(0);
                }
                // Everything is saved again from the view texts, so values the user never touched,
                // shown from the layout, also reach the store.
                SettingsStore.getInstance().setStartTime("" + startTimeView.getText());
                SettingsStore.getInstance().setEndTime("" + endTimeView.getText());
                SettingsStore.getInstance().setUnit("" + kgView.getText());
                // The weight text must parse as a float, as "72" or "72.8" do; otherwise
                // Float.valueOf throws NumberFormatException and nothing after this line runs.
                float weight = Float.valueOf("" + weightView.getText());
                SettingsStore.getInstance().setWeight(weight);

                // 计算杯量（按当前单位体系默认值）
                List<Float> cups = new ArrayList<>();
                // Default cup sizes are 100 to 500 in steps of 100, converted with
                // toImperialVolume when the unit system is not metric.
                if (UnitConverter.isMetric()) {
                    cups.add(100F);
                    cups.add(200F);
                    cups.add(300F);
                    cups.add(400F);
                    cups.add(500F);
                } else {
                    cups.add(UnitConverter.toImperialVolume(100F));
                    cups.add(UnitConverter.toImperialVolume(200F));
                    cups.add(UnitConverter.toImperialVolume(300F));
                    cups.add(UnitConverter.toImperialVolume(400F));
                    cups.add(UnitConverter.toImperialVolume(500F));
                }
                SettingsStore.getInstance().setCups(cups);

                Integer.parseInt(UnitConverter.normalizeTime("" + startTimeView.getText()));
                Integer.parseInt(UnitConverter.normalizeTime("" + endTimeView.getText()));

                AlarmScheduler.getInstance(SetInformationActivity.this).rescheduleAll();

                // 按起止时间生成提醒并保存
                AlarmScheduler scheduler = AlarmScheduler.getInstance(SetInformationActivity.this);
                // The list is built from the fields set by the time dialogs, not from the view
                // text, and it is saved one record at a time before reloadAlerts is called.
                List<AlertRecord> list = scheduler.buildAlertList(startHour, startMinute, endHour, endMinute);
                for (AlertRecord r : list) {
                    AlarmScheduler.getInstance(SetInformationActivity.this).saveAlert(r);
                }
                AlarmScheduler.getInstance(SetInformationActivity.this).reloadAlerts();

                // 按每日饮水量/提醒次数，设置当前默认杯型索引
                float dailyAmount = SettingsStore.getInstance().getDrinkNum();
                // Float division gives the amount per reminder, e.g. 2000 / 8 = 250; an empty list
                // gives Infinity here instead of throwing, which later selects index 4.
                float perAlert = dailyAmount / list.size();
                int defaultIndex;
                // The first cup at least as large as the per-reminder amount wins: 250 skips 100
                // and 200 and gives index 2 (300), and anything above the fourth cup gives index
                // 4.
                if (perAlert <= cups.get(0)) defaultIndex = 0;
                else if (perAlert <= cups.get(1)) defaultIndex = 1;
                else if (perAlert <= cups.get(2)) defaultIndex = 2;
                else if (perAlert <= cups.get(3)) defaultIndex = 3;
                else defaultIndex = 4;
                SettingsStore.getInstance().setNowCup(defaultIndex);

                Intent intent = new Intent(SetInformationActivity.this, StartActivity.class);
                SetInformationActivity.this.startActivity(intent);
                SetInformationActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                // Finishing removes this screen from the back stack, so Back from StartActivity
                // does not return to onboarding.
                SetInformationActivity.this.finish();
            }
        });
    }
}
