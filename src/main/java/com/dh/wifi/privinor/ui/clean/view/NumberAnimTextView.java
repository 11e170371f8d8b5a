/*
 * TextView that counts from one number to another over a set duration, appends a postfix, and
 * calls an end listener when it finishes. setNumberString parses both strings, runs a linear
 * 0-to-1 ValueAnimator, and maps each fraction onto the range; the four other range setters call
 * it unchanged. The animator field holds the one live run. Starting a new run, or any outside
 * setText, cancels the old run and strips its listeners. showText sets selfSet so that the view's
 * own updates do not cancel the run. Input that cannot be parsed skips the animation, shows the
 * target, and notifies the end listener at once.
 */
package com.dh.wifi.privinor.ui.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.Locale;

public class NumberAnimTextView extends TextView {

    public interface OnEndListener {
        void onEnd();
    }

    /**
     * In milliseconds.
     */
    private long duration = 2000;
    private String postfix = "";
    private OnEndListener onEndListener;
    private ValueAnimator animator;
    /**
     * True only while showText is inside setText.
     */
    private boolean selfSet;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumberString(String from, String to) {
        // Stops any earlier run first and removes its end listener, so that run never calls
        // notifyEnd.
        cancelAnimation();
        final double start;
        final double end;
        try {
            // trim allows surrounding spaces. A null string throws NullPointerException, which is
            // a RuntimeException, so it also takes the fallback path.
            start = Double.parseDouble(from.trim());
            end = Double.parseDouble(to.trim());
        } catch (RuntimeException e) {
            // The fallback shows the target text exactly as given, without reformatting.
            showText(to + postfix);
            notifyEnd();
            return;
        }
        // Decimal if either string contains a dot: 0 to 12.5 shows two decimals throughout, while
        // 0 to 12 shows whole numbers.
        final boolean decimal = from.contains(".") || to.contains(".");
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            // From 10 to 50 at fraction 0.25, for example, this gives 10 + 40 × 0.25 = 20.
            double value = start + (end - start) * animation.getAnimatedFraction();
            showText(format(value, decimal) + postfix);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ignores the end of a run that is no longer the current one.
                if (animator != valueAnimator) {
                    return;
                }
                animator = null;
                // Sets the exact end value, since the last update frame may not land on it.
                showText(format(end, decimal) + postfix);
                notifyEnd();
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    public void setNumber(String from, String to) {
        setNumberString(from, to);
    }

    public void animateRange(String from, String to) {
        setNumberString(from, to);
    }

    public void setNumberRange(String from, String to) {
        setNumberString(from, to);
    }

    public void setRange(String from, String to) {
        setNumberString(from, to);
    }

    /**
     * Also changes the length of a run already in progress.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setPostfixString(String postfix) {
        // Null becomes empty, so the word null is never appended.
        this.postfix = postfix == null ? "" : postfix;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnEndLisenter(OnEndListener listener) {
        this.onEndListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Outside calls cancel the running animation so it cannot overwrite the new text.
        if (!selfSet) {
            cancelAnimation();
        }
        super.setText(text, type);
    }

    private void showText(String text) {
        selfSet = true;
        try {
            setText(text);
        } finally {
            selfSet = false;
        }
    }

    private void notifyEnd() {
        OnEndListener listener = onEndListener;
        if (listener != null) {
            listener.onEnd();
        }
    }

    private void cancelAnimation() {
        ValueAnimator running = animator;
        if (running != null) {
            // The field is cleared and the listeners removed before cancel, so cancel neither
            // updates the text nor reports an end.
            animator = null;
            running.removeAllUpdateListeners();
            running.removeAllListeners();
            running.cancel();
        }
    }

    private static String format(double value, boolean decimal) {
        if (decimal) {
            // Locale.US forces a dot as the decimal separator; 3.14159 becomes 3.14.
            return String.format(Locale.US, "%.2f", value);
        }
        // Math.round rounds half up: 2.5 shows 3 and -2.5 shows -2.
        return String.valueOf(Math.round(value));
    }
}
