package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Three segments side by side, labelled by android:entries; the segment of the current state is
 * highlighted. States 0, 1 and 2 are the device's values. A tap sets the state and reports it;
 * setNowStatus only shows a state and reports nothing.
 */
public class ThreeStateButton extends LinearLayout {
    public interface OnStatusChanged {
        void onStatusChange(int nowStatus);
    }

    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFEEEEEE;

    private TextView[] segments = new TextView[3];
    private int nowStatus = 0;
    private OnStatusChanged onStatusChanged;

    public ThreeStateButton(Context context) {
        this(context, null);
    }

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            final int status = i;
            TextView segment = new TextView(context);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(13);
            segment.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
            if (labels != null && i < labels.length) {
                segment.setText(labels[i]);
            }
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNowStatus(status);
                    if (onStatusChanged != null) {
                        onStatusChanged.onStatusChange(status);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            addView(segment, lp);
            segments[i] = segment;
        }
        refresh();
    }

    public void setOnStatusChanged(OnStatusChanged onStatusChanged) {
        this.onStatusChanged = onStatusChanged;
    }

    /**
     * Shows the state without calling the listener, so refreshing from the device writes nothing
     * back.
     */
    public void setNowStatus(int nowStatus) {
        this.nowStatus = nowStatus;
        refresh();
    }

    private void refresh() {
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 3; i++) {
            boolean on = i == nowStatus;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(on ? COLOR_ON : COLOR_OFF);
            // Only the outer corners of the first and last segment are rounded.
            float l = i == 0 ? radius : 0;
            float r = i == 2 ? radius : 0;
            bg.setCornerRadii(new float[]{l, l, r, r, r, r, l, l});
            segments[i].setBackgroundDrawable(bg);
            segments[i].setTextColor(on ? 0xFFFFFFFF : 0xFF666666);
        }
    }
}
