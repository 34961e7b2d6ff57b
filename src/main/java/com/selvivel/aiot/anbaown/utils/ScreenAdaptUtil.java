/*
 * Rescales display density so layouts treat the screen's short side as 360 dp, and sizes a
 * ListView to show every row. setCustomDensity captures the unscaled density and scaled density
 * once and keeps the scaled density current through a configuration callback. It then writes the
 * same new values into both the application's and the given activity's DisplayMetrics.
 */
package com.selvivel.aiot.anbaown.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * desc   : 修改 density 适配
 */
public class ScreenAdaptUtil {
    // 需要转换的密度
    private static float sNoncompatDensity;
    // 需要转换的 ScaledDensity
    private static float sNoncompatScaledDensity;


    /**
     * 常规设备的单位像素，以短边 360dp 作基准
     */
    public static void setCustomDensity(Activity activity, final Application application) {

        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Zero means the values are not yet captured. The original values are saved before they
        // are overwritten below, so later calls keep the real font-to-density ratio, and the
        // callback is registered only once.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;// 字体缩放倍数
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // A font-size change refreshes the saved scaled density, so the text ratio
                        // used below follows it.
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        int screenWidth;
        if (appDisplayMetrics.widthPixels>appDisplayMetrics.heightPixels){
            screenWidth=appDisplayMetrics.heightPixels;
        }else {
            screenWidth=appDisplayMetrics.widthPixels;
        }
        // For example, a 1080x2340 screen has a short side of 1080, giving density 3.0 and
        // densityDpi 160 x 3.0 = 480; scaled density keeps the original scaled-to-plain ratio.
        final float targetDensity = screenWidth / 360.0F;
        FeiyuLog.e("targetDensity: "+ targetDensity);
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        final int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;

    }

    /**
     * 解决scrollview中嵌套listview只显示第一条的问题
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View
            // 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Height is the sum of the measured row heights plus one divider between each pair of
        // rows. Measuring with 0,0 (unspecified) gives each row its natural size, and zero rows
        // yield height 0.
        params.height = totalHeight
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个ListView完整显示需要的高度
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }
}
