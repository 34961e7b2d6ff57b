/*
 * Debounces clicks: onSingleClick runs only when at least 1000 ms have passed since the last
 * accepted click, and ignored clicks do not reset that time.
 */
package com.selvivel.aiot.anbaown.utils;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    /*多次点击时间间隔*/
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /*上次点击时间*/
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
    public abstract void onSingleClick(View v);
}
