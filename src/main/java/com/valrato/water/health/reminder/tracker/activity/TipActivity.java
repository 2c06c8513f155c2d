/*
 * Shows a reminder prompt as one of two panels chosen by the "run" intent extra: the drink panel
 * when the extra equals "run", and the goal panel for any other value. Taps on the panel images,
 * the texts or the goal description open MainActivity with "from" set to "tip1". The ok and
 * drink-now buttons open it with "tip". Each of these finishes this activity after the launch. The
 * close icons and taps on the outer tip layout only finish it, and the empty listeners on the
 * panels make taps on a panel's blank area do nothing.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bgiehhefe.R;

public class TipActivity extends Activity {
    private RelativeLayout tipLayout;
    private RelativeLayout notReachGoalDialog;
    private LinearLayout toDrinkDialog;
    private Button okButton;
    private Button drinkNowButton;
    private ImageView image;
    private ImageView notReachGoalDialogImage;
    private ImageView notReachGoalDialogClose;
    private CheckBox checkbox;
    private ImageView closeImage;
    private TextView notReachGoalDialogDescription;
    private TextView text11;
    private TextView text12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //android:windowTranslucentStatus
            // Lets the layout draw behind the status bar. The flag exists only from API 19, so the
            // version check guards it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Views are looked up only after setContentView, because findViewById searches the
        // inflated activity_tip layout.
        okButton = findViewById(R.id.ok);
        drinkNowButton = findViewById(R.id.drink_now);
        image = findViewById(R.id.image);
        checkbox = findViewById(R.id.checkbox);
        closeImage = findViewById(R.id.close);
        //新弹框
        notReachGoalDialogImage = findViewById(R.id.not_reach_goal_dialog_image);
        notReachGoalDialogClose = findViewById(R.id.not_reach_goal_dialog_close);
        notReachGoalDialog = findViewById(R.id.not_reach_goal_dialog);
        notReachGoalDialogDescription = findViewById(R.id.not_reach_goal_dialog_description);
        text11 = findViewById(R.id.text11);
        text12 = findViewById(R.id.text12);


        // Each tap that leads into the app starts MainActivity and then finishes this activity, so
        // pressing Back from MainActivity does not return to the prompt.
        text11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip1");
                startActivity(intent);
                finish();
            }
        });

        notReachGoalDialogDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip1");
                startActivity(intent);
                finish();
            }
        });

        text12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip1");
                startActivity(intent);
                finish();
            }
        });


        //新弹框目标图标点击响应
        notReachGoalDialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip1");
                startActivity(intent);
                finish();
            }
        });
        //新弹框关闭按钮
        notReachGoalDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goal panel's close icon finishes the prompt without opening MainActivity.
                finish();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipActivity.this.finish();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip1");
                startActivity(intent);
                finish();
            }
        });

        // Both buttons send "tip" rather than "tip1", so MainActivity can tell a button press
        // apart from a tap on the other prompt elements.
        drinkNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip");
                startActivity(intent);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipActivity.this, MainActivity.class);
                intent.putExtra("from", "tip");
                startActivity(intent);
                finish();
            }
        });

        tipLayout = findViewById(R.id.tip);
        toDrinkDialog = findViewById(R.id.to_drink_dialog);

        // A tap on the backdrop dismisses the prompt without opening the app.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty listener still makes the panel clickable, so a tap on its blank area is
        // consumed here and does nothing.
        notReachGoalDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        toDrinkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The caller is expected to always pass the "run" extra, because equals is called on it
        // directly. The panel that is not used is set to GONE so it takes no layout space.
        String str = getIntent().getStringExtra("run");
        if (str.equals("run")) {
            toDrinkDialog.setVisibility(View.VISIBLE);
            notReachGoalDialog.setVisibility(View.GONE);
        } else {
            toDrinkDialog.setVisibility(View.GONE);
            notReachGoalDialog.setVisibility(View.VISIBLE);
        }
    }


}
