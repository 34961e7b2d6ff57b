/*
 * Stand-in for the Aliyun IoT app framework's base activity (com.aliyun.iot.aep.sdk.framework):
 * a plain Activity.
 */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Activity;

public class AActivity extends Activity {
}
