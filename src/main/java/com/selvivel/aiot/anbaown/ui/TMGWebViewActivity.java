/*
 * Loads an OAuth authorize page in a WebView and checks each navigation for a "code=" parameter.
 * When isTokenUrl finds one, the code goes back to the caller under the "AuthCode" extra with
 * RESULT_CODE, and the activity finishes. Other URLs are loaded in the same WebView. The back
 * action steps through the WebView history before it leaves the screen.
 */
package com.selvivel.aiot.anbaown.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.utils.NiceEffects;

public class TMGWebViewActivity extends BaseActivity {

    /**
     * Assigned in initWebView, which initView runs before it attaches the client and loads url.
     */
    private WebView webbview;
    public static final int RESULT_CODE = 3345;
    private final String url = "https://oauth.taobao.com/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://redirect.example&view=wap";
    private CustomTitleBar titlebar;
    /**
     * Written only by isTokenUrl and read right after that method returns true.
     */
    private String mAuthCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tmgweb_view;
    }

    @Override
    protected void initView() {
        super.initView();
        initWebView();
        webbview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The check runs before a page loads, so the redirect that carries the code is
                // intercepted and never displayed.
                if (isTokenUrl(url)) {
                    Intent intent = new Intent();
                    intent.putExtra("AuthCode", mAuthCode);
                    setResult(RESULT_CODE, intent);
                    finish();
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webbview.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webbview = findViewById(R.id.webbview);
        titlebar = findViewById(R.id.titlebar);
        titlebar.setLeftIconOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
                NiceEffects.goAnim(TMGWebViewActivity.this);
            }
        });
        WebSettings webSettings = webbview.getSettings();
        // Enables JavaScript, DOM storage and the database API so the page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only at the first page does it leave the screen
        // with the exit animation.
        if (webbview.canGoBack()) {
            webbview.goBack();
        } else {
            super.onBackPressed();
            NiceEffects.goAnim(this);
        }
    }

    /**
     * Also stores the extracted code in mAuthCode. For "...?code=abc&state=x" and for "...?code=abc"
     * it finds "abc" and returns true.
     */
    private boolean isTokenUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("code=")) {
            // Splitting on "code=" puts whatever follows the first match into codelist[1]. A URL
            // that ends in "code=" yields a single piece, so the method returns false.
            String[] codelist = url.split("code=");
            if (codelist.length>1) {
                String[] tokenlist = codelist[1].split("&");
                if (tokenlist.length > 0) {
                    mAuthCode = tokenlist[0];
                    return true;
                }
            }
        }
        return false;
    }
}
