/*
 * Shows the about layout and closes the screen when its back view is tapped, which returns to the
 * screen below it in the back stack.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bgiehhefe.R;

/**
 * About screen opened from the settings; the back image closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // This has to run after setContentView, because until then findViewById finds no back
        // view.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
