/*
 * Builds a recording badge in code, without a layout file: a rounded translucent background, a
 * small red dot and a white mm:ss timer. A Runnable posted on the view's own message queue adds
 * one second, redraws the text, calls the listener and posts itself again. Counting therefore runs
 * only between attach and detach.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Recording badge: a red dot and the elapsed time as mm:ss. It counts on from startSecs once per
 * second while attached, reports each new count to OnProgressChanged, and stops when detached.
 */
public class RecordView extends LinearLayout {
    public interface OnProgressChanged {
        void onProgress(int progress);
    }

    /**
     * Seconds shown. It starts at startSecs and is kept across a detach, so a re-attached badge
     * continues from where it stopped instead of restarting.
     */
    private int secs;
    private OnProgressChanged onProgressChanged;
    private TextView timeText;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts before displaying: with startSecs 5 the text reads 00:05 at first and 00:06
            // one second after attach, and the listener then receives 6.
            secs++;
            timeText.setText(format(secs));
            if (onProgressChanged != null) {
                onProgressChanged.onProgress(secs);
            }
            postDelayed(this, 1000);
        }
    };

    public RecordView(Context context, int startSecs, OnProgressChanged l) {
        super(context);
        this.secs = startSecs;
        this.onProgressChanged = l;

        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x88000000);
        bg.setCornerRadius(12 * density);
        setBackgroundDrawable(bg);

        View dot = new View(context);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(0xFFFF0000);
        dot.setBackgroundDrawable(dotBg);
        LayoutParams dotLp = new LayoutParams((int) (8 * density), (int) (8 * density));
        dotLp.rightMargin = (int) (6 * density);
        addView(dot, dotLp);

        timeText = new TextView(context);
        timeText.setTextColor(0xFFFFFFFF);
        timeText.setTextSize(14);
        timeText.setText(format(secs));
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending tick first, so a second attach without a detach in between cannot
        // start two chains that count twice per second.
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    /**
     * Integer division gives minutes and remainder gives seconds: 125 gives 02:05. Minutes are not
     * capped, so 6000 gives 100:00.
     */
    private static String format(int secs) {
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }
}
