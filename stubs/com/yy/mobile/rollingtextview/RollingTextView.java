package com.yy.mobile.rollingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.yy.mobile.rollingtextview.a.h;

/**
 * Stand-in for the rolling text library's view (the library is not served): a TextView that shows
 * the text it is given at once and keeps the strategy, character order and animation settings.
 */
public class RollingTextView extends TextView {
    private h charStrategy = h.c();
    private CharSequence charOrder = "";
    private long animationDuration;
    private Interpolator animationInterpolator;

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharStrategy(h strategy) {
        charStrategy = strategy;
    }

    /** Sets the characters the text rolls through. */
    public void a(CharSequence order) {
        charOrder = order;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animationInterpolator = interpolator;
    }

    /** The characters now shown. */
    public char[] getCurrentText() {
        return getText().toString().toCharArray();
    }
}
