/*
 * Shows the daily drinking target from SettingsStore in the current unit and lets the user change
 * it or continue. Tapping the add-water area opens MainActivity and finishes this screen. Tapping
 * the settings icon opens an AmountDialog whose confirmed value is stored as the new target and
 * shown again through refreshDrinkViews, which onCreate also calls for the first display.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.loopview.AmountDialog;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout addWaterLayout;
    private TextView drinkNumView;
    private TextView drinkUnitView;
    private ImageView drinkSetView;

    private Typeface futuraTypeface;
    private Typeface righteousTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.addWaterLayout = findViewById(R.id.add_water);
        this.drinkNumView = findViewById(R.id.drinknum);
        this.drinkUnitView = findViewById(R.id.drinkunit);
        this.drinkSetView = findViewById(R.id.drinkset);

        this.futuraTypeface = Typeface.createFromAsset(getAssets(), "futura.ttf");
        this.righteousTypeface = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        this.drinkUnitView.setTypeface(this.futuraTypeface);
        this.drinkNumView.setTypeface(this.righteousTypeface);
        // The activity itself is the click listener for both views, and onClick routes the taps by
        // view id.
        this.drinkSetView.setOnClickListener(this);
        this.addWaterLayout.setOnClickListener(this);

        // Fills the amount and unit views from the store before any user interaction.
        refreshDrinkViews();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only the add_water and drinkset ids are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.add_water:
                intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
                break;
            case R.id.drinkset:
                final AmountDialog amountDialog = new AmountDialog(this);
                amountDialog.listener = new AmountDialog.OnAmountListener() {
                    @Override
                    public void onCancel() {
                        amountDialog.cancel();
                    }

                    @Override
                    public void onConfirm(String value) {
                        // The value must parse as a float; otherwise Float.parseFloat throws
                        // before the store is updated or the dialog is closed.
                        SettingsStore.getInstance().setDrinkNum(Float.parseFloat(value));
                        // The views are refreshed right after saving, so the new target shows
                        // while the dialog is still closing.
                        refreshDrinkViews();
                        amountDialog.cancel();
                    }
                };
                amountDialog.show();
                break;
        }
    }

    private void refreshDrinkViews() {
        // Metric amounts are shown truncated to whole units; otherwise the stored amount is
        // rounded to one decimal, and the unit label follows the store's small unit name.
        if (UnitConverter.isMetric()) {
            this.drinkNumView.setText("" + (int) SettingsStore.getInstance().getDrinkNum());
        } else {
            this.drinkNumView.setText("" + UnitConverter.toDisplayVolume(SettingsStore.getInstance().getDrinkNum()));
        }
        this.drinkUnitView.setText(SettingsStore.getInstance().getSmallUnitName());
    }
}
