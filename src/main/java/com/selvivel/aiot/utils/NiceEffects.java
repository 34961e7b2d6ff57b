package com.selvivel.aiot.utils;

import android.app.Activity;

import com.selvivel.aiot.R;

/**
 * Screen transitions. Call right after startActivity (comeAnim) or finish (goAnim).
 */
public class NiceEffects {

    /**
     * Forward: the new screen slides in from the right.
     */
    public static void comeAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Back: the previous screen slides in from the left.
     */
    public static void goAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
