package com.valrato.water.health.reminder.tracker.loopview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import java.util.ArrayList;

/**
 * Picker for a time of day with an hour wheel (00 to 23) and a minute wheel (00 to 59). It uses the
 * same layout as WeightWheelView, with the third wheel hidden and ":" between the two.
 */
public class TimeWheelView extends LinearLayout {
    private ImageView closeButton;
    private LoopView hourLoop;
    private LoopView minuteLoop;
    private TextView okButton;
    private TextView titleView;
    private TimeOkListener okListener;
    private ArrayList<String> hourValues = new ArrayList<>();
    private ArrayList<String> minuteValues = new ArrayList<>();

    public interface TimeOkListener {
        void onCancel();

        void onTimeSet(int hour, int minute);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflated with this view as root, so the layout's children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_loop_weight, this);
        this.closeButton = findViewById(R.id.close);
        this.okButton = findViewById(R.id.tv_selectOK);
        this.titleView = findViewById(R.id.tv_data_title);
        this.titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));
        TextView pointView = findViewById(R.id.point);
        pointView.setText(":");
        // The shared layout has three wheels; only the year and month ones are used, as hour and
        // minute.
        LoopView unusedLoop = findViewById(R.id.loopView_day);
        unusedLoop.setVisibility(View.GONE);

        for (int i = 0; i <= 23; i++) {
            this.hourValues.add(twoDigits(i));
        }
        for (int i = 0; i <= 59; i++) {
            this.minuteValues.add(twoDigits(i));
        }
        int centerColor = getContext().getResources().getColor(R.color.Maincolor);
        this.hourLoop = findViewById(R.id.loopView_year);
        this.hourLoop.setCenterTextColor(centerColor);
        // Items are set before the positions below, since setCurrentPosition clamps to the current
        // list.
        this.hourLoop.setItems(this.hourValues);
        this.minuteLoop = findViewById(R.id.loopView_mouth);
        this.minuteLoop.setCenterTextColor(centerColor);
        this.minuteLoop.setItems(this.minuteValues);
        // Shows the current time until setTime says otherwise. The wheels keep looping, so 23
        // scrolls on to 00.
        this.hourLoop.setCurrentPosition(UnitConverter.getTimeField("H"));
        this.minuteLoop.setCurrentPosition(UnitConverter.getTimeField("m"));

        // Closing only tells the listener; the view does not hide itself.
        this.closeButton.setOnClickListener(v -> {
            if (TimeWheelView.this.okListener != null) {
                TimeWheelView.this.okListener.onCancel();
            }
        });
        this.okButton.setOnClickListener(v -> {
            // The items are 00, 01, ... in order, so a wheel's index is its hour or minute.
            if (TimeWheelView.this.okListener != null) {
                TimeWheelView.this.okListener.onTimeSet(TimeWheelView.this.hourLoop.getSelectedItem(),
                        TimeWheelView.this.minuteLoop.getSelectedItem());
            }
        });
    }

    private static String twoDigits(int value) {
        // E.g. 7 gives "07" and 12 gives "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Turns the wheels to a time given as "HH:mm", e.g. "07:05".
     */
    public void setTime(String time) {
        // The text needs a ':' or parts[1] throws; an hour past 23 or a minute past 59 is clamped,
        // not wrapped.
        String[] parts = time.split(":");
        this.hourLoop.setCurrentPosition(Integer.parseInt(parts[0].trim()));
        this.minuteLoop.setCurrentPosition(Integer.parseInt(parts[1].trim()));
    }

    public void setListenerOKClick(TimeOkListener listener) {
        this.okListener = listener;
    }

    public void setTitleName(String name) {
        // String.valueOf shows a null name as the text "null".
        this.titleView.setText(String.valueOf(name));
    }
}
