/*
 * Dialog for choosing a drink amount. It loads the stored amount from SettingsStore and shows it
 * both as text and as a seek bar position. When the user saves, it passes the shown text to an
 * OnAmountListener. The seek bar holds an offset from baseAmount, in whole units for metric and in
 * tenths of a unit otherwise, so every step between bar and text adds or subtracts baseAmount. A
 * refresh button replaces the amount with one computed from the stored weight.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

public final class AmountDialog extends Dialog {

    /**
     * Callbacks for the save and close controls; the dialog never dismisses itself here, so the
     * receiver decides whether it closes.
     */
    public interface OnAmountListener {
        void onConfirm(String amount);
        void onCancel();
    }

    private Button saveButton;
    private TextView unitText;
    private ImageView closeImage;
    /**
     * Value that seek bar progress 0 stands for: 800 in metric, 250 tenths otherwise.
     */
    double baseAmount;
    SeekBar seekBar;
    TextView amountText;
    private Context context;
    /**
     * Optional receiver; each callback is skipped while it is null.
     */
    public OnAmountListener listener;
    private TextView titleText;
    private ImageView refreshImage;

    public AmountDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_drink);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        amountText = (TextView) findViewById(R.id.drinknum);
        unitText = (TextView) findViewById(R.id.drinkunit);
        refreshImage = (ImageView) findViewById(R.id.drinkRefresh);
        closeImage = (ImageView) findViewById(R.id.close);
        saveButton = (Button) findViewById(R.id.save);
        titleText = (TextView) findViewById(R.id.tv_data_title);
        Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "futura.ttf");
        titleText.setTypeface(typeface);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Metric covers 800 to 4600 (max 3800 plus 800); otherwise 250 to 1550 tenths, shown as
        // 25.0 to 155.0.
        if (UnitConverter.isMetric()) {
            seekBar.setMax(3800);
            this.baseAmount = 800d;
        } else {
            seekBar.setMax(1300);
            this.baseAmount = 250d;
        }

        unitText.setText(SettingsStore.getInstance().getSmallUnitName());
        if (UnitConverter.isMetric()) {
            amountText.setText("" + (int) SettingsStore.getInstance().getDrinkNum());
            seekBar.setProgress((int) (SettingsStore.getInstance().getDrinkNum() - baseAmount));
        } else {
            amountText.setText("" + UnitConverter.toDisplayVolume(SettingsStore.getInstance().getDrinkNum()));
            // The stored amount is scaled to tenths before the offset is removed, e.g. a stored
            // 40.0 becomes 400 - 250 = progress 150.
            seekBar.setProgress((int) (SettingsStore.getInstance().getDrinkNum() * 10 - baseAmount));
        }

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (UnitConverter.isMetric()) {
                    // Suggested amount is 30 per unit of weight, clamped to 900..3750: a weight of
                    // 70 gives 2100 and progress 2100 - 800 = 1300, while 20 gives 600 and is
                    // raised to 900.
                    float amount = SettingsStore.getInstance().getWeight() * 30;
                    if (amount > 3750) {
                        amount = 3750;
                    }
                    if (amount < 900) {
                        amount = 900;
                    }
                    amountText.setText("" + (int) amount);
                    seekBar.setProgress((int) (amount - baseAmount));

                } else {
                    // The weight is converted to metric so the same 30-per-unit rule and clamps
                    // apply, then the result is converted back to the imperial volume before it is
                    // shown and set on the bar.
                    float amount = 30 * UnitConverter.toMetricWeight(SettingsStore.getInstance().getWeight());
                    if (amount > 3750) {
                        amount = 3750;
                    }
                    if (amount < 900) {
                        amount = 900;
                    }
                    amount = UnitConverter.toImperialVolume(amount);
                    amountText.setText("" + UnitConverter.toDisplayVolume(amount));
                    seekBar.setProgress((int) (amount * 10 - baseAmount));
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags rewrite the text; setProgress calls from onCreate and refresh
                // also reach this callback, and skipping them keeps the text those calls set
                // themselves.
                if (fromUser) {
                    if (UnitConverter.isMetric()) {
                        amountText.setText("" + (int) (progress + baseAmount));
                    } else {
                        // Progress is in tenths, so progress 150 gives (150 + 250) / 10 = 40.0
                        // before formatting.
                        amountText.setText("" + UnitConverter.toDisplayVolume((float) ((progress + baseAmount)/10)));
                    }
                }

            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener receives the formatted text exactly as displayed, not a number.
                String data = (String) amountText.getText();
                if (listener != null) {
                    listener.onConfirm(data);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }
}
