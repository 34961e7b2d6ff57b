/*
 * Shows a plain Toasty toast by posting it to MyApp.SOLE_HANDLER; the context argument is unused,
 * and the toast is built with MyApp.getInstance() instead.
 */
package com.selvivel.aiot.anbaown.utils;

import android.content.Context;

import com.selvivel.aiot.MyApp;

import es.dmoral.toasty.Toasty;

public class ToastUtil {


    public static void show(Context context, String message) {
        MyApp.SOLE_HANDLER.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Toasty.normal(MyApp.getInstance(), message).show();
                    }
                }
        );
    }


}
