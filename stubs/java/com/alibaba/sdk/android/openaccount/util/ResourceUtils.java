/*
 * Stand-in for the OpenAccount resource lookup (com.alibaba.sdk.android.openaccount.util): an id by
 * its name in the app's resources, 0 when there is none.
 */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

public class ResourceUtils {
    public static int getRId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
