/*
 * Shows today's water log entries in a list, lets the user edit or delete one through a dialog,
 * and shows the next reminder time. onCreate binds views and fonts through initViews, then
 * loadLogs reads today's logs from the repository, toggles the empty-state tips and installs a new
 * adapter and item-click handler. onResume runs loadLogs again and refreshes the next-alarm text.
 * Edits and deletions write to the database, update the in-memory list given to the adapter, then
 * recompute today's total against the goal to raise or reset a result counter in the settings
 * store.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.adapter.NextTimeAdapter;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.loopview.DrinkEditDialog;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;

import java.util.List;

public class NextActivity extends AppCompatActivity {
    private ListView listView;
    private ImageView tipOneView;
    private TextView tipTwoView;
    private NextTimeAdapter adapter;
    private ImageView downButton;

    private TextView titleView;
    private Typeface righteousFont;
    private Typeface futuraFont;
    private TextView nextTimeView;

    /**
     * Clicked row positions index into this list, which is also the list handed to the adapter, so
     * both must describe the same rows in the same order.
     */
    private List<WaterLog> logs;

    private void initViews() {
        // The translucent status bar flag exists only from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.titleView = (TextView) findViewById(R.id.title);
        this.nextTimeView = (TextView) findViewById(R.id.next_time);
        this.listView = (ListView) findViewById(R.id.next_list);
        this.tipOneView = (ImageView) findViewById(R.id.tip1);
        this.tipTwoView = (TextView) findViewById(R.id.tip2);

        // Fonts are loaded from assets on every initViews call, and initViews runs again after the
        // last entry is deleted.
        this.righteousFont = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        this.futuraFont = Typeface.createFromAsset(getAssets(), "futura.ttf");

        this.titleView.setTypeface(this.futuraFont);
        this.nextTimeView.setTypeface(this.righteousFont);

        this.downButton = (ImageView) findViewById(R.id.down);
        // Closing goes through the overridden finish so the slide-down animation plays.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NextActivity.this.finish();
            }
        });
    }

    /**
     * Each call replaces the list, the adapter and the click listener; it is called from onCreate,
     * onResume and after the last entry is deleted.
     */
    private void loadLogs() {
        this.logs = WaterLogRepository.getInstance(this).getTodayLogs();
        // The two tip views show only when today has no logs.
        if (this.logs.size() != 0) {
            this.tipOneView.setVisibility(View.GONE);
            this.tipTwoView.setVisibility(View.GONE);
        } else {
            this.tipOneView.setVisibility(View.VISIBLE);
            this.tipTwoView.setVisibility(View.VISIBLE);
        }
        this.adapter = new NextTimeAdapter(logs, getApplicationContext());
        this.listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The dialog edits the entry at the clicked position, which the callbacks below
                // capture and reuse.
                final DrinkEditDialog dialog = new DrinkEditDialog(NextActivity.this, logs.get(position));
                dialog.listener = new DrinkEditDialog.OnRecordListener() {

                    @Override
                    public final void onDelete(long logId) {
                        // The entry leaves the in-memory list first; the database row is then
                        // removed by the id the dialog reports, not by the list entry.
                        logs.remove(position);
                        WaterLogRepository.getInstance(NextActivity.this).database
                                .getWritableDatabase()
                                .delete("log", "_id = ?", new String[]{String.valueOf(logId)});
                        // The adapter gets the same list reference back so it redraws without the
                        // removed row.
                        NextActivity.this.adapter.setRecords(NextActivity.this.logs);

                        // Increase the result counter while today's total reaches the goal, else reset it
                        int result = SettingsStore.getInstance().getResult();
                        // The total comes from a fresh query, so it already excludes the deleted
                        // row. Example: goal 2000, remaining logs 800 + 700 + 600 = 2100, so a
                        // result of 3 becomes 4; if the total drops to 1500, the result becomes 0.
                        float curVolume = 0;
                        // This local list shadows the field; the field keeps the adapter's rows.
                        List<WaterLog> logs = WaterLogRepository.getInstance(NextActivity.this).getTodayLogs();
                        for (int i = 0; i < logs.size(); i++) {
                            curVolume += logs.get(i).volume;
                        }
                        float goal = SettingsStore.getInstance().getDrinkNum();
                        if (curVolume >= goal) {
                            SettingsStore.getInstance().setResult(result + 1);
                        } else {
                            SettingsStore.getInstance().setResult(0);
                        }

                        // An empty list reruns the setup so the empty-state tips appear.
                        if (NextActivity.this.logs.size() == 0) {
                            initViews();
                            loadLogs();
                        }
                        dialog.cancel();

                    }

                    @Override
                    public final void onCancel() {
                        dialog.cancel();
                    }

                    @Override
                    public final void onSave(WaterLog newLog) {
                        // The edited log is written under the id of the original entry.
                        WaterLogRepository.getInstance(NextActivity.this).updateLog(
                                logs.get(position).id,
                                newLog
                        );
                        Log.d("nextActivtiy-vol", "---------" + newLog.volume);
                        // Only the volume is copied into the in-memory entry; other fields of the
                        // edited log show after the next loadLogs.
                        logs.get(position).volume = newLog.volume;
                        NextActivity.this.adapter.setRecords(NextActivity.this.logs);
                        // Same goal check as for deletion, run on a fresh query that includes the
                        // edited volume.
                        int result = SettingsStore.getInstance().getResult();
                        float curVolume = 0;
                        List<WaterLog> logs = WaterLogRepository.getInstance(NextActivity.this).getTodayLogs();
                        for (int i = 0; i < logs.size(); i++) {
                            curVolume += logs.get(i).volume;
                        }
                        float goal = SettingsStore.getInstance().getDrinkNum();
                        if (curVolume >= goal) {
                            SettingsStore.getInstance().setResult(result + 1);
                        } else {
                            SettingsStore.getInstance().setResult(0);
                        }
                        dialog.cancel();

                    }
                };
                dialog.show();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The animation pair set after super.finish applies to this screen's exit.
        overridePendingTransition(R.anim.slide_form_up, R.anim.slide_to_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);
        initViews();
        loadLogs();
    }

    /**
     * Back closes through finish so the animation plays; other keys go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Returning true for back consumes the key, so the default back handling does not run as
        // well.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLogs();
        // The next alarm time is read on every resume, after the list has been rebuilt.
        long nextAlarmTime = AlarmScheduler.getInstance(getApplicationContext()).getNextAlarmTime();
        this.nextTimeView.setText(UnitConverter.formatTime(nextAlarmTime));
    }
}
