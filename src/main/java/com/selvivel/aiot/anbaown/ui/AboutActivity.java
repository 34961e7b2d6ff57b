/*
 * Shows the app's version name from PackageUtils and closes with the NiceEffects exit animation
 * when the title bar's left icon is tapped; the rest is the base activity's hooks.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.utils.PackageUtils;
import com.selvivel.aiot.utils.NiceEffects;

public class AboutActivity extends BaseActivity  {

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.versionCode)).setText("版本号：" + PackageUtils.getVersionName(AboutActivity.this));
        findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Rounds to the nearest pixel using the system display density: 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, cast to 26.
     */
    private int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    @Override
    protected void initData() {
        ((CustomTitleBar)findViewById(R.id.titlebar)).setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the close uses the custom transition.
                NiceEffects.goAnim(aContext);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}
