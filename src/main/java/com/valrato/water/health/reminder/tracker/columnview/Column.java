package com.valrato.water.health.reminder.tracker.columnview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bgiehhefe.R;

/**
 * One bar of the week chart: a light rounded track the size of the view, filled from the bottom in
 * the main colour up to the given percent of its height.
 */
public class Column extends View {
    private static final int TRACK_COLOR = 0xFFE6F2FD;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both the track and the bar in onDraw, so drawing allocates nothing.
     */
    private final RectF rect = new RectF();
    private int percent;

    public Column(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(TRACK_COLOR);
        barPaint.setColor(context.getResources().getColor(R.color.Maincolor));
    }

    /**
     * Sets the filled height in percent of the view height; values outside 0 to 100 are clamped,
     * so a day past its goal shows a full bar.
     */
    public void setData(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A radius of half the width gives both shapes fully round ends; e.g. 20 px wide gives
        // radius 10.
        float radius = width / 2f;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Skipped at 0, so a day with nothing logged shows the bare track.
        if (percent > 0) {
            // The bar's top sits percent of the height above the bottom: 200 px high at 25 percent
            // puts the top at 150.
            rect.set(0, height - height * percent / 100f, width, height);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}
