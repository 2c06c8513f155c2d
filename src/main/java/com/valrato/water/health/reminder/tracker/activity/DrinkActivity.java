/*
 * Shows a screen with an animated white wave, custom-font text and a back arrow that closes it.
 * Closing goes through finish(), which sums today's logged volumes from WaterLogRepository and
 * compares the total with the daily goal in SettingsStore. Meeting the goal adds one to the stored
 * result counter, and missing it resets the counter to zero, so the counter grows on each closing
 * while the goal stays met.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;
import com.valrato.water.health.reminder.tracker.ui.WaveAnimator;
import com.valrato.water.health.reminder.tracker.ui.WaveView;

import java.util.List;

public class DrinkActivity extends AppCompatActivity{

	private WaveView waveView;
	private TextView titleView;
	private ImageView backButton;
	private TextView keepText;
	private TextView niceText;
	private TextView waterText;
	private Typeface typeface;
	private WaveAnimator waveAnimator;

	@Override
	public void finish() {
		super.finish();
		// The counter is read first so it can be written back as result + 1. Every finish() call
		// runs this update, including the one from the back arrow.
		int result = SettingsStore.getInstance().getResult();
       	List<WaterLog> logList = WaterLogRepository.getInstance(this).getTodayLogs();
       	float sum = 0.0f;
       	for(int i = 0; i < logList.size(); i ++){
       		sum += logList.get(i).volume;
       	}
       	// Example: logs of 500 and 800 sum to 1300. A goal of 1200 moves the counter from 3 to 4,
       	// and a goal of 1500 sets it to 0. An empty day sums to 0, so it resets unless the goal is
       	// 0 or less.
       	if(sum >= SettingsStore.getInstance().getDrinkNum()) {
       		SettingsStore.getInstance().setResult(result + 1);
       	}
       	else {
       		SettingsStore.getInstance().setResult(0);
   	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drink);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		waveView = (WaveView) findViewById(R.id.drink_waveview);
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		keepText = (TextView) findViewById(R.id.text_keep);
		niceText = (TextView) findViewById(R.id.text_nice);
		waterText = (TextView) findViewById(R.id.text_water);

		// The front wave is opaque white and the back wave is white with alpha 0x44, so it shows
		// as a faint layer behind.
		int front = Color.parseColor("#ffffffff");
		int back = Color.parseColor("#44FFFFFF");
		waveView.setWaveColor(front, back);
		// The animator is built on the already colored waveView and started right away, and it
		// keeps running while the screen is shown.
		waveAnimator = new WaveAnimator(waveView);
		waveAnimator.start();

		typeface = Typeface.createFromAsset(this.getAssets(),"futura.ttf");
		titleView.setTypeface(typeface);
		keepText.setTypeface(typeface);
		waterText.setTypeface(typeface);
		niceText.setTypeface(typeface);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	
}
