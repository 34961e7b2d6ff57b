/*
 * Static wrappers over android.util.Log that log under one fixed tag; for a null message they log
 * a fixed warning text instead and return.
 */
package com.selvivel.aiot.anbaown.utils;

import android.util.Log;

/**
 * FeiyuLog
 */

public class FeiyuLog{

    final static String TAG = "feiyu----";

    public static void e(String msg) {
        if (msg == null) {
            Log.e(TAG, "你在打印一个空指针!!!");
            return;
        }
         Log.e(TAG, msg);
    }
    public static void d(String msg) {
        if (msg == null) {
            Log.d(TAG, "你在打印一个空指针!!!");
            return;
        }
         Log.d(TAG, msg);
    }
}
