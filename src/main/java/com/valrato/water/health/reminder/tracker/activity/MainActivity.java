/*
 * Main screen of a water-intake tracker. It shows today's logged total against the daily goal as a
 * rolling number and a wave fill level. Pressing the drink button logs one cup of the current size
 * and animates the wave. Other controls open the history, settings, next-screen and cup-picker
 * views. onCreate gets the log repository, handles the launch intent and wires the views; onResume
 * then recomputes every label, the next alarm time and the wave level. waveProgress is shared
 * between onResume, which sets it from the logged total, and the drink animation, which adds each
 * cup's share to it.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.data.DataSeeder;
import com.valrato.water.health.reminder.tracker.util.ActivityRegistry;
import com.valrato.water.health.reminder.tracker.util.AppLog;
import com.valrato.water.health.reminder.tracker.util.DensityUtils;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.loopview.CupDialog;
import com.valrato.water.health.reminder.tracker.loopview.ResultDialog;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;
import com.valrato.water.health.reminder.tracker.ui.WaveAnimator;
import com.valrato.water.health.reminder.tracker.ui.WaveView;
import com.yy.mobile.rollingtextview.RollingTextView;
import com.yy.mobile.rollingtextview.a.c;
import com.yy.mobile.rollingtextview.a.h;

import java.util.List;

/**
 * One activity acts as the click listener for every tappable view: the drink button, drink log,
 * bottle change, history, settings, up arrow, mask and hand image. onClick tells them apart by
 * view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    
    /**
     * Tag passed to AppLog for this activity's debug and info messages.
     */
    static final String TAG = MainActivity.class.getSimpleName();
    
    WaveView waveView;

    private ImageView     upImage;
    private ImageView     settingsImage;
    RelativeLayout maskLayout;
    private ImageView     drinkImage;
    private RollingTextView drinkNumText;
    private TextView      unitText;
    private TextView      fromText;
    private TextView      volText;
    private TextView nextAlarmText;
    private TextView addWaterText;
    private Typeface      righteousFont;
    private Typeface      futuraFont;
    private LinearLayout  historyLayout;
    private Button        changeBottleButton;
    private Button        drinkLogButton;
    Button drinkButton;
    private ViewGroup     waterArea;
    /**
     * Wave fill as a percentage of the daily goal plus a base of 2, so the wave is never fully
     * empty. For example, with a 2000 goal and 500 logged, onResume sets it to (int)(25.0) + 2 =
     * 27.
     */
    float           waveProgress = 2.0f;
    private WaterLogRepository logStore;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The repository is fetched before handleIntent, because a drink click triggered by the
        // intent calls logStore.addLog.
        logStore = WaterLogRepository.getInstance(getApplicationContext());
        handleIntent(getIntent());

        initViews();

        ActivityRegistry.getInstance().register(this);
    }
    
    /**
     * Adds up the volume field of every entry. An empty list gives 0, so a day with no drinks
     * shows 0 and the wave sits at its base of 2.
     */
    private static float sumVolume(List<WaterLog> log) {
        float sum = 0;
        
        for (int i = 0; i < log.size(); i++) {
            sum += log.get(i).volume;
        }
        return sum;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }
    
    /**
     * Action "drink" or extra from="tip" fakes a press of the drink button, which logs a drink and
     * clears notification 10086. Action "notification" only clears that notification. Any other
     * intent does nothing here.
     */
    private void handleIntent(Intent intent) {
        String from = intent.getStringExtra("from");
        String action = intent.getAction();
        if ((!TextUtils.isEmpty(action) && action.equals("drink")) || (!TextUtils.isEmpty(from) && from.equals("tip"))) {
            
            // The fake click is handed to DataSeeder.runDelayed with a 200 ms delay. This way
            // onClick runs after onCreate has finished initViews, whose fields the drink branch
            // uses.
            DataSeeder.runDelayed(new Runnable() {
                @Override
                public void run() {

                    
                    // The button is looked up when the runnable runs, so the drink branch of
                    // onClick handles it exactly like a real tap.
                    onClick(findViewById(R.id.btn_drink_water));
                }
            },200);
            
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10086);
            
        
        }
        if (!TextUtils.isEmpty(action) && action.equals("notification")) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10086);
            
        }
        
    }

    
    private void refreshNextAlarm() {
        // Asks the alarm scheduler for the next alarm timestamp and shows it formatted by
        // UnitConverter.formatTime. It is called from initViews and again on every resume.
        long next = AlarmScheduler.getInstance(getApplicationContext()).getNextAlarmTime();
        nextAlarmText.setText(UnitConverter.formatTime(next));
    }

    /**
     * Called once from onCreate and again each time the cup dialog is dismissed. Calling it again
     * finds the same views, sets the same listeners again and reloads both fonts from assets.
     */
    final void initViews() {
        
        waveView = (WaveView) findViewById(R.id.main_waveview);

        // The wave is drawn at the current waveProgress at once. onResume replaces it with the
        // value computed from today's logs.
        waveView.setProgress(waveProgress);
        
        drinkNumText = (RollingTextView) findViewById(R.id.main_tv_drinknum);

        // The character strategy and character list are chosen by unit system before any text is
        // set. refreshViews makes this choice again on every refresh.
        if (UnitConverter.isMetric()) {
            drinkNumText.setCharStrategy(h.c()); // 数字滚动
            drinkNumText.a("0123456789");

        } else {
            drinkNumText.setCharStrategy(h.a( c.SCROLL_DOWN)); // 文字滚动
            drinkNumText.a("abcdefghijklmnopqrstuvwxyz");

        }
        
        // 1500 ms matches the wave animation duration used on each drink, so the number and the
        // wave finish rolling together.
        drinkNumText.setAnimationDuration(1500);
        drinkNumText.setAnimationInterpolator(new AccelerateDecelerateInterpolator());

        unitText = (TextView) findViewById(R.id.main_tv_unit);
        fromText = (TextView) findViewById(R.id.main_tv_from);
        volText = (TextView) findViewById(R.id.main_tv_vol);
        addWaterText = (TextView) findViewById(R.id.main_tv_add_water);
        changeBottleButton = (Button) findViewById(R.id.btn_change_bottle);
        drinkImage = (ImageView) findViewById(R.id.drinkbutton);

        maskLayout = (RelativeLayout) findViewById(R.id.mask);


        righteousFont = Typeface.createFromAsset(getAssets(), "righteous.ttf");
        futuraFont = Typeface.createFromAsset(getAssets(), "futura.ttf");
        
        drinkNumText.setTypeface(righteousFont);
        unitText.setTypeface(righteousFont);
        fromText.setTypeface(futuraFont);
        volText.setTypeface(righteousFont);
        addWaterText.setTypeface(righteousFont);
        
        drinkButton = (Button) findViewById(R.id.btn_drink_water);
        drinkButton.setOnClickListener(this);
        
        drinkLogButton = (Button) findViewById(R.id.btn_drink_log);
        drinkLogButton.setOnClickListener(this);
        
        changeBottleButton.setOnClickListener(this);
        
        historyLayout = (LinearLayout) findViewById(R.id.main_tv_history);
        historyLayout.setOnClickListener(this);
        
        upImage = (ImageView) findViewById(R.id.up);
        upImage.setOnClickListener(this);
        
        settingsImage = (ImageView) findViewById(R.id.btn_settings);
        settingsImage.setOnClickListener(this);
        
        maskLayout.setOnClickListener(this);



        waterArea = (ViewGroup) findViewById(R.id.water_area);


        nextAlarmText = (TextView) findViewById(R.id.main_next_alarm);
        refreshNextAlarm();
        
    }
    
    /**
     * Rebuilds every volume label from SettingsStore and today's logs. It runs on each resume,
     * after each drink and after a cup is picked.
     */
    final void refreshViews() {

        if (UnitConverter.isMetric()) {
            
            // Metric volumes are cast to int and show without decimals; the other branch rounds
            // them to one decimal.
            volText.setText((int)(SettingsStore.getInstance().getNowCupVolume()) + SettingsStore.getInstance().getSmallUnitName());
            
            addWaterText.setText((int)(SettingsStore.getInstance().getNowCupVolume()) + SettingsStore.getInstance().getSmallUnitName());


            // The number currently shown is scanned for a decimal point, which can be left over
            // from the non-metric branch. Only a text without '.' gets the first strategy, so the
            // roll from the old text to the new one is done with a character list that matches the
            // old text.
            boolean isNumber = true;
            for (int i = 0; i < drinkNumText.getCurrentText().length; i++) {
                if(drinkNumText.getCurrentText()[i] == '.'){
                    isNumber = false;
                }
            }
            if (isNumber) {
                drinkNumText.setCharStrategy(h.c()); // 数字滚动
                drinkNumText.a("0123456789");
            } else {
                drinkNumText.setCharStrategy(h.a(c.SCROLL_DOWN)); // 文字滚动
                drinkNumText.a("abcdefghijklmnopqrstuvwxyz");

            }
            // The metric total is truncated to an int: logs of 250 and 250.7 show "500".
            drinkNumText.setText(""+(int)sumVolume(WaterLogRepository.getInstance(this).getTodayLogs()));
            fromText.setText("from " + (int) (SettingsStore.getInstance().getDrinkNum()));
        }
        else {
            
            volText.setText(UnitConverter.toDisplayVolume(SettingsStore.getInstance().getNowCupVolume()) + SettingsStore.getInstance().getSmallUnitName());

            addWaterText.setText(UnitConverter.toDisplayVolume(SettingsStore.getInstance().getNowCupVolume()) + SettingsStore.getInstance().getSmallUnitName());
            
            // Non-metric totals can contain a decimal point, so this branch always uses the second
            // strategy and letter list, whatever was shown before.
            drinkNumText.setCharStrategy(h.a( c.SCROLL_DOWN)); // 文字滚动
            drinkNumText.a("abcdefghijklmnopqrstuvwxyz");
            drinkNumText.setText("" + UnitConverter.toDisplayVolume(sumVolume(WaterLogRepository.getInstance(this).getTodayLogs())));
            fromText.setText("from " + UnitConverter.toDisplayVolume(SettingsStore.getInstance().getDrinkNum()));

        }
        
        // The unit label is set the same way in both branches.
        unitText.setText(SettingsStore.getInstance().getSmallUnitName());
        
    }
    
    /**
     * Writes every stored log entry, not just today's, to the debug log. It then opens
     * NextActivity with the same slide pair used by the up arrow.
     */
    private void openLogAndNext()  {
        for (WaterLog log : logStore.getAllLogs()) {
            AppLog.debug(TAG, "VOL: " + log.volume + "    TIME: " + log.time);
        }

        Intent i = new Intent(MainActivity.this, NextActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_form_down, R.anim.slide_to_up);

    }
    
    @Override
    public void onClick(View v) {
        // Each case is matched by view id. The hand image and the drink button share the drink
        // branch, so tapping the first-launch hint logs a drink too.
        switch (v.getId()) {
            case R.id.btn_drink_log : {
                openLogAndNext();
            }
            break;

            case R.id.mask :
                maskLayout.setVisibility(View.GONE);
                break;

            case R.id.drinkbutton :
            case R.id.btn_drink_water :
                // The cup's share of the goal, truncated to whole percent: a 250 cup with a 2000
                // goal gives (int)12.5 = 12. It is final so the animation listener can read it.
                final int progress = (int) (SettingsStore.getInstance().getNowCupVolume() / SettingsStore.getInstance().getDrinkNum() * 100);
                WaterLog log = new WaterLog();
                log.volume = SettingsStore.getInstance().getNowCupVolume();
                log.cupVolume = SettingsStore.getInstance().getNowCupVolume();
                log.time = System.currentTimeMillis();
                // The log is added before refreshViews, so the new total already includes this
                // cup.
                logStore.addLog(log);

                refreshViews();

                WaveAnimator.WaveAnimatorConfig config = new WaveAnimator.WaveAnimatorConfig();
                config.from = 0;
                config.to = 1;
                config.repeatCount = 0;
                config.duration = 1500;
                config.interpolator = new DecelerateInterpolator();
                WaveAnimator t = new WaveAnimator(config);
                // onUpdate disables the button and draws the wave at the committed level plus the
                // fraction reached so far. onEnd adds the full share to waveProgress and enables
                // the button again. Until then a second tap cannot start an overlapping animation.
                t.setAnimationListener(new WaveAnimator.AnimationListener() {
                    @Override
                    public void onEnd() {
                        // The increment is added to the last committed level, not recomputed from
                        // the logs. onResume later replaces it with the value computed from
                        // today's total.
                        waveProgress += progress;
                        waveView.setProgress(waveProgress);
                        drinkButton.setClickable(true);
                    }
                    
                    @Override
                    public void onUpdate(float percent) {
                        drinkButton.setClickable(false);
                        AppLog.info(TAG, "===============" + percent);
                        float value = progress * percent;
                        waveView.setProgress(waveProgress + value);
                    }
                });
                t.start();

                // Animation for add water text.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(addWaterText,
                        "translationY",new float[]{0f, -150f});
                objectAnimator.setDuration(500);
                objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float ay = (Float)  animation.getAnimatedValue();
                        addWaterText.setAlpha(1+ay/150);
                    }
                });
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        addWaterText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The label is hidden at the top. DrinkActivity is then opened through
                        // DataSeeder.runDelayed with a 1800 ms delay, after the wave animation has
                        // had time to finish.
                        addWaterText.setVisibility(View.INVISIBLE);

                        DataSeeder.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(MainActivity.this, DrinkActivity.class);
                                startActivity(i);
                            }
                        },1800);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Second stage: the label comes back from 150 px below to 0 while alpha = 1 -
                // y/150 goes from 0 to 1. The first stage made it invisible, so this only resets
                // its offset and alpha for the next drink.
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(addWaterText,
                        "translationY",new float[]{ 150f,0f});
                // In the set this stage starts after the first stage ends, and its own 500 ms
                // start delay is added, so it runs from about 1000 ms to 1500 ms.
                objectAnimator2.setStartDelay(500);
                objectAnimator2.setDuration(500);
                objectAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float ay = (Float)  animation.getAnimatedValue();
                        addWaterText.setAlpha(1-ay/150);
                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.play(objectAnimator).before(objectAnimator2);
                animatorSet.start();

                // Logging a drink also dismisses the first-launch mask, just as tapping the mask
                // itself does.
                if (maskLayout.getVisibility() == View.VISIBLE) {
                    maskLayout.setVisibility(View.GONE);
                }
            break;

            case R.id.main_tv_history :
                Intent intent2History = new Intent(MainActivity.this, HistoryActivity.class);
                startActivity(intent2History);
                MainActivity.this.overridePendingTransition(R.anim.slide_from_left,
                        R.anim.slide_to_right);

                break;
            
            case R.id.btn_change_bottle :

                // The dialog gets the cup list and the current cup volume.
                final CupDialog cupDialog = new CupDialog(this, SettingsStore.getInstance().getCups(), SettingsStore.getInstance().getNowCupVolume());
                cupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // initViews runs before refreshViews, so the character strategy is reset
                        // for the current unit system before the new texts are set.
                        initViews();
                        refreshViews();
                    }
                });

                cupDialog.listener = new CupDialog.OnCupSelectListener() {
                    @Override
                    public void onCupPicked(int cup) {
                        SettingsStore.getInstance().setNowCup(cup);
                        refreshViews();
                        cupDialog.cancel();
                    }
                    
                    @Override
                    public void onClose() {
                        cupDialog.cancel();
                    }
                };
                cupDialog.show();
                break;
            
            case R.id.btn_settings : {
                Intent intent2Settings = new Intent(MainActivity.this, SetActivity.class);
                startActivity(intent2Settings);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
            
            // Same navigation as the drink log button, but without dumping the log entries.
            case R.id.up : {
                Intent i = new Intent(MainActivity.this, NextActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_form_down, R.anim.slide_to_up);
            }
            break;

            default :
               
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Labels and the alarm time are refreshed on every resume, so changes made in settings or
        // other screens show up on return.
        refreshViews();
        refreshNextAlarm();

        // Show the mask layout for first launch.
        if (!SettingsStore.getInstance().isMasked()) {
            // The flag is stored before the delayed runnable runs, so the mask is offered at most
            // once, even if the activity is paused within the 500 ms.
            SettingsStore.getInstance().setMasked(true);
            DataSeeder.runDelayed(new Runnable() {
                @Override
                public void run() {
                    maskLayout.setVisibility(View.VISIBLE);
                    ImageView hand_mask = (ImageView) findViewById(R.id.drinkbutton);
                    hand_mask.setOnClickListener(MainActivity.this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hand_mask.getLayoutParams();

                    int[] location = new int[2];
                    // The window coordinates include the status bar. If the status_bar_height
                    // dimension cannot be found, the height stays 0.
                    drinkButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    int statusBarHeight = 0;
                    int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
                    }
                    layoutParams.topMargin = location[1] - DensityUtils.dpToPx(MainActivity.this, 23);
                    // The hand image ends up at the drink button's window y minus the status bar
                    // height. This puts it over the button inside the content area.
                    layoutParams.topMargin = location[1] - statusBarHeight;

                    hand_mask.setLayoutParams(layoutParams);



                    RelativeLayout hint_start_drink = (RelativeLayout) findViewById(R.id.start_drink);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) hint_start_drink.getLayoutParams();
                    // The "start drinking" hint is placed 108 dp above the hand image.
                    layoutParams2.topMargin = layoutParams.topMargin - DensityUtils.dpToPx(MainActivity.this, 108);

                    hint_start_drink.setLayoutParams(layoutParams2);
                }
            }, 500);
        }

        // Remember the first start time.
        if (SettingsStore.getInstance().getFirstStartTime() == 0) {
            // Set only while the stored value is 0, so the first launch time is recorded once.
            SettingsStore.getInstance().setFirstStartTime(System.currentTimeMillis());
        }
        
        // A new dialog is built on every resume, with the congratulations string passed as both
        // arguments. It is only shown when the stored result is 1.
        final ResultDialog resultDialog = new ResultDialog(this, getString(R.string.congratualtions), getString(R.string.congratualtions));
        
        if (SettingsStore.getInstance().getResult() == 1) {
            DataSeeder.runDelayed(new Runnable() {
                @Override
                public void run() {
                    resultDialog.show();
                    // Changing the result from 1 to 2 makes sure the dialog is shown only once for
                    // that result.
                    SettingsStore.getInstance().setResult(2);
                }

            },300);
        }
        
        // Recomputes the wave from the logged total, dropping any increments added by drink
        // animations. For example, 750 logged against a 2000 goal gives (int)37.5 + 2 = 39.
        waveProgress = (int) (sumVolume(WaterLogRepository.getInstance(this).getTodayLogs()) / SettingsStore.getInstance().getDrinkNum() * 100) + 2;
        waveView.setProgress(waveProgress);
        
    }



}
