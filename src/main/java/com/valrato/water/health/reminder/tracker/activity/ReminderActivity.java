/*
 * Lists the reminder alerts held by the alarm scheduler in an expandable list and lets the user
 * add a new alert through a time wheel dialog. onCreate binds the views, then calls loadReminders,
 * which reloads the alerts, builds a new adapter and attaches the back and add handlers. After a
 * time is picked, the new alert is saved unless one with the same hour and minute exists, and
 * loadReminders runs again to rebuild the list.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.adapter.ReminderExpandableAdapter;
import com.valrato.water.health.reminder.tracker.loopview.TimeWheelView;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;

import java.util.List;

public class ReminderActivity extends AppCompatActivity {
    private static final String TAG = "ReminderActivity";
    private ExpandableListView alertList;
    private ReminderExpandableAdapter adapter;
    private ImageView backButton;
    private ImageView addButton;
    private List<AlertRecord> reminders;
    private TextView titleView;

    /**
     * Needs alertList, backButton and addButton bound first, as onCreate does; each call replaces
     * the adapter and reattaches both click listeners.
     */
    final void loadReminders() {
        this.reminders = AlarmScheduler.getInstance(getApplicationContext()).loadAlerts();
        this.adapter = new ReminderExpandableAdapter(this.reminders, getApplicationContext(), this.alertList);
        this.alertList.setAdapter(this.adapter);

        // Back button handler
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                ReminderActivity.this.finish();
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The layout is inflated without a parent, and its background is made fully
                // transparent.
                final View time = View.inflate(ReminderActivity.this, R.layout.activity_time, null);
                time.getBackground().setAlpha(0);

                TimeWheelView timeView = (TimeWheelView) time.findViewById(R.id.startLoopViewData);
                timeView.setTitleName(ReminderActivity.this.getString(R.string.drink_time));

                final AlertDialog dialog = new AlertDialog.Builder(ReminderActivity.this)
                        .setView(time)
                        .create();
                dialog.show();

                // The wheel calls back either onCancel or onTimeSet, and each path closes the
                // dialog.
                timeView.setListenerOKClick(new TimeWheelView.TimeOkListener() {

                    @Override
                    public final void onCancel() {
                        dialog.cancel();
                    }

                    @Override
                    public final void onTimeSet(int hour, int min) {
                        AlertRecord record = new AlertRecord();
                        record.setEnabled(true);
                        // The repeat text names all seven days, and the seconds are fixed at 0.
                        record.repeat = "SunMonTueWedThuFriSat";
                        record.timeMillis = 0L;
                        record.hour = hour;
                        record.minute = min;
                        record.second = 0;

                        // Only add the alert if no alert exists at the same time
                        boolean exists = false;
                        // The duplicate check compares only hour and minute. Example: with an
                        // 08:30 alert stored, picking 08:30 saves nothing, but the list is still
                        // reloaded and the dialog closed.
                        List<AlertRecord> records = AlarmScheduler.getInstance(getApplicationContext()).loadAlerts();
                        for (int i = 0; i < records.size(); i++) {
                            if (hour == records.get(i).hour && min == records.get(i).minute)
                                exists = true;
                        }
                        if (!exists)
                            AlarmScheduler.getInstance(getApplicationContext()).saveAlert(record);

                        ReminderActivity.this.loadReminders();
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The animation pair set after super.finish slides this screen out to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.titleView = (TextView) findViewById(R.id.title);
        this.alertList = (ExpandableListView) findViewById(R.id.alert_list);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.addButton = (ImageView) findViewById(R.id.addtime);

        this.titleView.setTypeface(Typeface.createFromAsset(getAssets(), "futura.ttf"));

        loadReminders();
    }

    /**
     * Back closes the screen; other keys go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Returning true for back consumes the key so the default handling does not also run.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
