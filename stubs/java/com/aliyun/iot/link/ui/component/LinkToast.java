/*
 * Stand-in for the Aliyun IoT link UI toast (com.aliyun.iot.link.ui.component): an android Toast.
 */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.widget.Toast;

/**
 * Wraps an Android Toast of short duration, made from a string resource or plain text.
 */
public class LinkToast {
    private final Toast toast;

    private LinkToast(Toast toast) {
        this.toast = toast;
    }

    public static LinkToast makeText(Context context, int resId) {
        return new LinkToast(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
    }

    public static LinkToast makeText(Context context, String text) {
        return new LinkToast(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
