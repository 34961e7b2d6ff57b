/*
 * Shows one of two bundled HTML pages in a WebView. The boolean extra is_service_item selects the
 * agreement page and its title when true; otherwise the privacy page is shown, including when the
 * extra is absent. initView wires the title bar's back icon, tunes the WebView settings and starts
 * the load, while initData does nothing.
 */
package com.selvivel.aiot.anbaown.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.utils.NiceEffects;

public class WebViewActivity extends BaseActivity {
    private CustomTitleBar titlebar;
    private WebView web_v;

    @Override
    protected void initView() {
        boolean isServiceItem = getIntent().getBooleanExtra("is_service_item", false);
        titlebar = (CustomTitleBar) findViewById(R.id.titlebar);
        web_v = (WebView) findViewById(R.id.web_v);
        titlebar.findViewById(R.id.text_more).setVisibility(View.GONE);
        // The back icon finishes the activity first and then runs the NiceEffects exit animation
        // with aContext.
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
                NiceEffects.goAnim(aContext);
            }
        });


        WebSettings webSettings = web_v.getSettings();
        // Wide viewport together with overview mode lays the page out at its own width and opens
        // it zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true); 	//支持缩放

        web_v.getSettings().setDomStorageEnabled(true);//启用dom存储api

        // 排版适应屏幕
        web_v.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (isServiceItem) {
            titlebar.setTitle("服务协议");
            web_v.loadUrl("file:///android_asset/agreement.html");
        } else {
            titlebar.setTitle("隐私政策");
            web_v.loadUrl("file:///android_asset/privacy.html");
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initData() {

    }
}
