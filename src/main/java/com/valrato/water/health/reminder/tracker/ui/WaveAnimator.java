package com.valrato.water.health.reminder.tracker.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs a ValueAnimator in one of two ways: built on a WaveView it keeps the waves moving; built on
 * a WaveAnimatorConfig it runs the configured values and reports them to the AnimationListener.
 */
public class WaveAnimator {
    /** Time for the waves to move one wave length. */
    private static final long WAVE_DURATION = 1500L;

    private final ValueAnimator animator;
    private AnimationListener listener;

    public interface AnimationListener {
        void onUpdate(float value);

        void onEnd();
    }

    /**
     * Values for a one-off animation; the interpolator may stay null for the default one.
     */
    public static class WaveAnimatorConfig {
        public float from;
        public float to = 1f;
        public int repeatCount;
        public long duration = 1000L;
        public TimeInterpolator interpolator;
    }

    public WaveAnimator(final WaveView waveView) {
        // Runs 0 to 1 linearly, over and over; the jump from 1 back to 0 is the same sine phase,
        // so the waves move without a visible jump.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WAVE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> waveView.setWaveShift((float) animation.getAnimatedValue()));
    }

    public WaveAnimator(WaveAnimatorConfig config) {
        animator = ValueAnimator.ofFloat(config.from, config.to);
        animator.setDuration(config.duration);
        animator.setRepeatCount(config.repeatCount);
        // Left unset, the animator keeps its default interpolator.
        if (config.interpolator != null) {
            animator.setInterpolator(config.interpolator);
        }
        animator.addUpdateListener(animation -> {
            // The listener is read on every update, so it may be set after start.
            if (listener != null) {
                listener.onUpdate((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        animator.start();
    }
}
