/*
 * Splash screen that animates a white wave and sets asset fonts on the guide text and the go
 * button. Tapping the button opens SetInformationActivity, stores day 1 in SettingsStore, plays a
 * slide transition and finishes this screen, so pressing back from the next screen does not return
 * here.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.ui.WaveAnimator;
import com.valrato.water.health.reminder.tracker.ui.WaveView;

public class FirstActivity extends AppCompatActivity {

	private Button goButton;
	private TextView languageText;
	private WaveView splashWave;
	private WaveAnimator waveAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		goButton = (Button) findViewById(R.id.go_button);
		languageText = (TextView) findViewById(R.id.Guiding_language);
		//waveView
		splashWave = (WaveView) findViewById(R.id.splash_waveview);
		// These are the same colors as the drink screen: an opaque white front wave over a white
		// back wave with alpha 0x44.
		int front = Color.parseColor("#ffffffff");
		int back = Color.parseColor("#44FFFFFF");
		splashWave.setWaveColor(front,back);
		waveAnimator = new WaveAnimator(splashWave);
		waveAnimator.start();

		//text style
		Typeface typeface = Typeface.createFromAsset(this.getAssets(),"Futura LT Bold.ttf");
		languageText.setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), "Roboto-Medium.ttf");
		goButton.setTypeface(typeface);
		//go
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FirstActivity.this,SetInformationActivity.class);
				startActivity(it);
				// startActivity only queues the new screen, so this write runs within the same
				// click, before SetInformationActivity is created on the main thread.
				SettingsStore.getInstance().setDay(1);
                // Placed right after startActivity so it applies to that switch: the new screen
                // slides in from the right while this one slides to the left.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
				// Finishing removes the splash from the back stack.
				FirstActivity.this.finish();
			}
		});
	}
}
