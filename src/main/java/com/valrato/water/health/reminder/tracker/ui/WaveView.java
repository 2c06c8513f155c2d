package com.valrato.water.health.reminder.tracker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bgiehhefe.R;

/**
 * Water filled up to a level with two sine waves on top: a back wave and, half a wave length
 * ahead, a front wave drawn over it. WaveAnimator moves both through setWaveShift.
 */
public class WaveView extends View {
    /** Straight segments per wave length; enough for a smooth curve. */
    private static final int SEGMENTS = 48;
    /** Wave height above and below the water level, in dp. */
    private static final float AMPLITUDE_DP = 8f;
    /** The front wave runs this share of a wave length ahead of the back wave. */
    private static final float FRONT_PHASE = 0.5f;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float amplitude;
    /** Water level in percent of the height, 0 at the bottom and 100 at the top. */
    private float progress = 50f;
    /** Horizontal shift of both waves as a share of a wave length, 0 to 1. */
    private float waveShift;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        amplitude = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AMPLITUDE_DP,
                context.getResources().getDisplayMetrics());
        frontPaint.setStyle(Paint.Style.FILL);
        backPaint.setStyle(Paint.Style.FILL);
        // Until setWaveColor: the main colour in front and a light tint of it behind.
        int mainColor = context.getResources().getColor(R.color.Maincolor);
        // Keeps the main colour's RGB and sets alpha to 0x44 of 0xFF, a little over a quarter
        // opaque.
        setWaveColor(mainColor, (mainColor & 0x00FFFFFF) | 0x44000000);
    }

    public void setWaveColor(int front, int back) {
        frontPaint.setColor(front);
        backPaint.setColor(back);
        invalidate();
    }

    /**
     * Sets the water level in percent; values outside 0 to 100 are drawn as empty or full.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Moves the waves sideways by the given share of a wave length; WaveAnimator runs it from 0
     * to 1 over and over.
     */
    void setWaveShift(float waveShift) {
        this.waveShift = waveShift;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped here rather than in setProgress, so the stored value may lie outside 0 to 100.
        float level = Math.max(0f, Math.min(100f, progress));
        // E.g. level 75 on a 400 px view puts the water top at 100 px.
        float waterTop = getHeight() * (1f - level / 100f);
        drawWave(canvas, backPaint, waterTop, waveShift);
        // The back wave is drawn first so the front wave paints over it.
        drawWave(canvas, frontPaint, waterTop, waveShift + FRONT_PHASE);
    }

    /**
     * Fills the area below one sine wave, one wave length across the width, centred on waterTop.
     */
    private void drawWave(Canvas canvas, Paint paint, float waterTop, float shift) {
        int width = getWidth();
        int height = getHeight();
        path.reset();
        // Starts at the bottom left so closing the path fills everything below the curve.
        path.moveTo(0, height);
        for (int i = 0; i <= SEGMENTS; i++) {
            float x = width * i / (float) SEGMENTS;
            // One full sine across the width; a shift of 1 gives the same curve as 0.
            double angle = 2 * Math.PI * ((float) i / SEGMENTS + shift);
            // Screen y grows downward, so the wave rises and falls by amplitude around waterTop.
            path.lineTo(x, waterTop + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
