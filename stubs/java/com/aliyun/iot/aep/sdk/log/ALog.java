/*
 * Stand-in for the Aliyun IoT log (com.aliyun.iot.aep.sdk.log): android.util.Log.
 */
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
