/*
 * Shows a two-option unit dialog whose radio labels and title come from the caller, with the
 * option equal to selectedUnit checked at start. Save reports the checked label and the length of
 * a SettingsStore label through the public listener field. The close icon reports onCancel.
 * Neither handler calls dismiss(), and with no listener set, both buttons do nothing.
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
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;

public final class UnitChoiceDialog extends Dialog {
    private Context context;
    private ImageView closeButton;
    private TextView titleText;
    RadioButton mlRadio;
    private RadioButton ozRadio;
    RadioGroup unitGroup;
    private Button saveButton;
    private String selectedUnit;
    String mlLabel;
    String ozLabel;
    private String title;
    public UnitChoiceDialog.OnUnitChoiceListener listener;


    public interface OnUnitChoiceListener {
        void onCancel();
        void onConfirm(String value, int length);
    }

    /**
     * selectedUnit is compared with stringMl in onCreate, so it must be non-null and spelled
     * exactly like one of the labels.
     */
    public UnitChoiceDialog(Context context, String title, String stringMl, String stringOz, String selectedUnit) {
        super(context);
        this.context = context;
        this.selectedUnit = selectedUnit;
        mlLabel = stringMl;
        ozLabel = stringOz;
        this.title = title;
    }


    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_set);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        titleText = (TextView) findViewById(R.id.title);
        mlRadio = (RadioButton) findViewById(R.id.btn1);
        ozRadio = (RadioButton) findViewById(R.id.btn2);
        saveButton = (Button) findViewById(R.id.save);
        closeButton = (ImageView) findViewById(R.id.close);
        unitGroup = (RadioGroup) findViewById(R.id.group);
        mlRadio.setText(mlLabel);
        ozRadio.setText(ozLabel);
        titleText.setText(title);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleText.setTypeface(typeFace);

        // Exact string equality decides the preselection. Any value other than mlLabel, including
        // ozLabel, checks the second button.
        if (this.selectedUnit.equals(mlLabel)) {
            mlRadio.setChecked(true);
        } else {
            ozRadio.setChecked(true);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String label;
                int length;
                // The choice is read from the group's checked id, not from the mlRadio or ozRadio
                // fields, so a user change made after the preselection is honoured.
                if (mlRadio.getId() == unitGroup.getCheckedRadioButtonId()) {
                    label = mlLabel;
                    // The length passed on comes from SettingsStore.kgLabel or lbsLabel, not from
                    // the displayed mlLabel or ozLabel.
                    length = SettingsStore.kgLabel.length();
                } else {
                    label = ozLabel;
                    length = SettingsStore.lbsLabel.length();
                }
                if (listener != null) listener.onConfirm(label, length);
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

}
