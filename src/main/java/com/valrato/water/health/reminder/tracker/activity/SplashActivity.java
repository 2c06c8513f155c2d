/*
 * Launch screen that gates the app on the privacy and terms agreement flag stored under
 * "cn_privacy_service_agreeable" in SettingsStore's preferences. When the flag is set, it hides
 * the start button, increments the day counter and after a delay opens MainActivity. Otherwise it
 * shows a non-cancellable dialog with tappable policy and terms links. Declining finishes the
 * activity; agreeing seeds default cups and an 08:00–22:00 reminder list, increments the day
 * counter, opens FirstActivity and records the flag so later launches take the first path.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.config.Flags;
import com.valrato.water.health.reminder.tracker.data.DataSeeder;
import com.valrato.water.health.reminder.tracker.util.DensityUtils;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.AgreementHelper;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.CancelDismissListener;
import com.valrato.water.health.reminder.tracker.settings.ConfirmDismissListener;
import com.valrato.water.health.reminder.tracker.settings.PrivacySpan;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.TermsSpan;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private TextView drinkTextView;
    private Button startButton;
    private Typeface futuraTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash1);
        this.drinkTextView = this.findViewById(R.id.text_drink);
        this.startButton = this.findViewById(R.id.start);


        this.futuraTypeface = Typeface.createFromAsset(this.getAssets(), "futura.ttf");
        this.drinkTextView.setTypeface(this.futuraTypeface);

        // 已同意隐私政策和服务条款时直接进入首页
        SettingsStore settingsStore = SettingsStore.getOrCreateInstance(this);
        boolean cnPrivacyServiceAgreeable = settingsStore.prefs.getBoolean("cn_privacy_service_agreeable", false);
        if (cnPrivacyServiceAgreeable) {
            this.startButton.setVisibility(View.GONE);
            // MainActivity is opened and this screen finished only when the 3000 delay passed to
            // DataSeeder.runDelayed ends.
            DataSeeder.runDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    SplashActivity.this.finish();
                }
            }, 3000);
            // The day counter is incremented right away on each agreed launch, without waiting for
            // the delay.
            SettingsStore.getInstance().setDay(SettingsStore.getInstance().getDay() + 1);
        } else {
            AgreementHelper agreementHelper = AgreementHelper.getInstance();
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.cn_privacy_service_dialog_layout, null, false);
            TextView btnNotUsed = dialogView.findViewById(R.id.not_used_btn);
            TextView btnAgree = dialogView.findViewById(R.id.agree_btn);
            TextView tvDescription = dialogView.findViewById(R.id.description);
            Resources resources = this.getResources();
            Spanned spanned = Html.fromHtml(resources.getString(R.string.cn_privacy_policy_terms_of_service_description));
            SpannableString spannableString = new SpannableString(spanned);
            // The title is searched in the plain text left after Html.fromHtml removes markup, so
            // its offsets match the text the TextView shows.
            int index = spannableString.toString().indexOf("《隐私政策》");
            if (Flags.debugLogging) {
                Log.d(AgreementHelper.TAG, "&.index:" + index);
            }
            // Covers the six characters of the privacy title; the terms title starts 7 later.
            spannableString.setSpan(new PrivacySpan(agreementHelper, this), index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TermsSpan(agreementHelper, this), index + 7, index + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(spannableString);
            // LinkMovementMethod is what lets the two click spans receive taps inside the
            // TextView.
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

            // 点击“不使用”按钮时关闭页面
            btnNotUsed.setOnClickListener(new CancelDismissListener(agreementHelper, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashActivity.this.finish();
                }
            }));

            // 点击“同意”后初始化默认设置并记录同意状态
            btnAgree.setOnClickListener(new ConfirmDismissListener(agreementHelper, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FirstActivity is started before the defaults are seeded, but the seeding
                    // runs synchronously in this same handler.
                    Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
                    SplashActivity.this.startActivity(intent);

                    List<Float> cups = new ArrayList<>();
                    if (UnitConverter.isMetric()) {
                        cups.add(100f);
                        cups.add(200f);
                        cups.add(300f);
                        cups.add(400f);
                        cups.add(500f);
                    } else {
                        // Non-metric cup sizes here are converted with toDisplayVolume.
                        cups.add(UnitConverter.toDisplayVolume(100F));
                        cups.add(UnitConverter.toDisplayVolume(200F));
                        cups.add(UnitConverter.toDisplayVolume(300F));
                        cups.add(UnitConverter.toDisplayVolume(400F));
                        cups.add(UnitConverter.toDisplayVolume(500F));
                    }
                    SettingsStore.getInstance().setCups(cups);

                    AlarmScheduler scheduler = AlarmScheduler.getInstance(getApplicationContext());
                    // A fixed 08:00 to 22:00 window, the same as SetInformationActivity's default
                    // fields, gives a reminder list before the user has chosen any times.
                    List<AlertRecord> list = scheduler.buildAlertList(8, 0, 22, 0);
                    for (AlertRecord r : list) {
                        AlarmScheduler.getInstance(getApplicationContext()).saveAlert(r);
                    }

                    SettingsStore.getInstance().setDay(SettingsStore.getInstance().getDay() + 1);

                    SplashActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    // finish only schedules the activity's destruction, so the flag is still
                    // written by the lines after it.
                    SplashActivity.this.finish();

                    // 记录已同意隐私政策和服务条款
                    SettingsStore settingsStore = SettingsStore.getOrCreateInstance(SplashActivity.this);
                    // apply updates the in-memory preferences at once and writes them to disk
                    // asynchronously.
                    settingsStore.prefs.edit().putBoolean("cn_privacy_service_agreeable", true).apply();
                }
            }));

            // Because touch-outside and Back are both disabled, one of the two buttons is the only
            // way to close the dialog.
            dialog.setView(dialogView);
            // 点击Dialog外不消失
            dialog.setCanceledOnTouchOutside(false);
            // 点击返回键，Dialog不消失
            dialog.setCancelable(false);
            final Window window = dialog.getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // 自定义Dialog宽度
            attr.width = DensityUtils.dpToPx(this, 280);
            // 设置展示的Dialog位置
            window.setGravity(Gravity.CENTER); //设置展示在屏幕正中
            // 设置window背景
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setAttributes(attr);
            // The dialog is shown only after the width, gravity and background are applied to its
            // window.
            dialog.show();
        }
    }
}
