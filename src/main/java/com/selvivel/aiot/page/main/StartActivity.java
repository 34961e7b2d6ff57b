/*
 * Shows a splash screen for two seconds and then routes the user. A shared-preferences flag
 * records whether the user has agreed in the user-protocol popup. If the flag is set, the user
 * goes straight to the main activity when logged in, or to the login flow otherwise. If not, the
 * splash turns into a welcome image with a try button that opens the popup. Agreeing runs the same
 * routing and stores the flag, so later launches skip the welcome step. The logged-in and login
 * paths finish this activity half a second later through the main-thread handler.
 */
package com.selvivel.aiot.page.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.customview.UserProtocolPopView;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.WebViewActivity;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.lxj.xpopup.XPopup;

public class StartActivity extends AActivity {
    private ImageView lllgo;
    private TextView llltext;
    private Button try_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        initView();
        // Posted to the shared app handler; after 2000 ms it either routes a returning user at
        // once or switches the screen to the welcome state and waits for the try button.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The user may have left the splash screen before the delay ran out.
                if (isFinishing()) return;
                if (hasLookedWelcome())
                {
                    toNextAcByLoginStatus();
                }
                else
                {
                    // First launch: the logo and caption are hidden and the window background
                    // becomes the welcome image, leaving the try button as the only way forward.
                    lllgo.setVisibility(View.INVISIBLE);
                    llltext.setVisibility(View.INVISIBLE);
                    getWindow().setBackgroundDrawableResource(R.drawable.welcome);
                    try_btn.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }
    // 判断用户是否已看过欢迎页
    private boolean hasLookedWelcome()
    {
        // Defaults to false when the key is absent, so a fresh install or cleared app data shows
        // the welcome step.
        return SPUtil.getIns().getBoolean("HAS_LOOKED_HELLO", false);
    }
    /**
     * 如果已经登陆跳转到home页
     */
    private void toNextAcByLoginStatus()
    {
        // The main screen is started first, and this activity finishes 500 ms later through
        // finishLater.
        if (LoginBusiness.isLogin())
        {
            Intent intent = new Intent(this, AnBaMainActivity.class);
            startActivity(intent);
            NiceEffects.comeAnim(this);
            finishLater();
        }
        else
        {


            // Only region type 1 leads to the login flow; any other value just writes an error log
            // and leaves the user on this screen without finishing it.
            int regionType = GlobalConfig.getInstance().getInitConfig().getRegionType();
            if (regionType == 1){
                //跳转到登录页面
                startLogin();
            }else{
                FeiyuLog.e("准备执行已移除的gotoCountryList()方法");
            }
        }
    }


    private void startLogin()
    {
        // finishLater is called right after login starts, without waiting for either callback, so
        // this activity closes 500 ms later whatever the login result.
        LoginBusiness.login(new ILoginCallback()
        {
            @Override public void onLoginSuccess()
            {
                AnBaMainActivity.start(StartActivity.this);
            }

            @Override public void onLoginFailed(int i, String s)
            {
                ToastUtil.show(StartActivity.this, s);
            }
        });
        finishLater();
    }
    private void killProcess()
    {
        LinkToast.makeText(this, R.string.region_restart_confirm).show();
        ThreadPool.MainThreadHandler.getInstance().post(() -> Process.killProcess(Process.myPid()), 2000);
    }

    private void finishLater()
    {
        // Posts finish to the main-thread handler with a 500 ms delay, so the caller returns first
        // and the screen closes after the next screen has been started.
        ThreadPool.MainThreadHandler.getInstance().post(this::finish, 500);
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();


    }

    private void initView() {

        try_btn = findViewById(R.id.try_btn);
        // Each click builds a fresh protocol popup with its own callbacks and shows it through
        // XPopup.
        try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProtocolPopView userProtocolPopView = new UserProtocolPopView(StartActivity.this);
                userProtocolPopView.setLogic(new UserProtocolPopView.Logic() {
                    @Override
                    public void onServiceClick() {
                        // Both document links open WebViewActivity; the is_service_item extra is
                        // true for the service item and false for the privacy item.
                        Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                        intent.putExtra("is_service_item", true);
                        startActivity(intent);
                        NiceEffects.comeAnim(StartActivity.this);
                    }
                    @Override public void onAgreeClick()
                    {
                        // Routing starts before the flag is written. apply saves the flag
                        // asynchronously, and once it is stored, the next launch routes straight
                        // after the splash delay.
                        toNextAcByLoginStatus();
                        SPUtil.getIns().edit().putBoolean("HAS_LOOKED_HELLO", true).apply();
                    }

                    @Override
                    public void onPrivacyClick() {
                        Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                        intent.putExtra("is_service_item", false);
                        startActivity(intent);
                        NiceEffects.comeAnim(StartActivity.this);
                    }
                });
                new XPopup.Builder(StartActivity.this).asCustom(userProtocolPopView).show();
            }


        });
        // The delayed task in onCreate reads these views, so they must be assigned here, before
        // that task runs.
        lllgo = findViewById(R.id.lllgo);
        llltext = findViewById(R.id.llltext);
    }
}
