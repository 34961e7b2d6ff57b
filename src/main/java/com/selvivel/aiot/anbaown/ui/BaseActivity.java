/*
 * Base class for the app's screens. onCreate registers the screen in ActivityCollector, applies
 * the no-title flag, inflates getLayoutId's layout and installs a right-fling gesture, then calls
 * initView and then initData. Subclasses can veto fling-closing through allowFlingFinish and react
 * to it through onExitByFling. The loading view is added to and removed from the content root on
 * the UI thread, one at a time. When a request reports an expired login, logoutAndToLogin signs
 * out, finishes every collected screen and restarts from StartActivity.
 */
package com.selvivel.aiot.anbaown.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.anbaown.customview.AnBaLoading;
import com.selvivel.aiot.anbaown.utils.ActivityCollector;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.MyIotCallback;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.page.main.StartActivity;
import com.selvivel.aiot.utils.NiceEffects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有界面的基类: 布局加载, 右滑关闭, 加载框, 登录失效处理
 */
public abstract class BaseActivity extends AppCompatActivity implements MyIotCallback.NetFailOrUserInfoExpired {
    protected Activity aContext;
    private boolean showTitle = true;
    private GestureDetector flingDetector;
    private AnBaLoading loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aContext is set first, so initView, initData and the posted runnables can all use it.
        aContext = this;
        ActivityCollector.addActivity(this);
        // A window feature must be requested before setContentView. That is why showTitle(false)
        // only works when called before super.onCreate.
        if (!showTitle) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // 返回0的界面自己设置内容
        if (getLayoutId() != 0) {
            // getLayoutId is called twice, so it has to return the same value each time.
            setContentView(getLayoutId());
        }
        flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the gesture's down event.
                // allowFlingFinish is checked on every fling, so a subclass can switch it on and
                // off at runtime.
                if (e1 == null || !allowFlingFinish()) return false;
                float dx = e2.getX() - e1.getX();
                // 向右快速滑动且横向距离大于纵向时关闭界面
                if (dx > 200 && Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && velocityX > 1000) {
                    finish();
                    // The transition is applied right after finish, as NiceEffects requires, and
                    // only then is the subclass hook called.
                    NiceEffects.goAnim(BaseActivity.this);
                    onExitByFling();
                    return true;
                }
                return false;
            }
        });
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 必须在super.onCreate之前调用
     */
    public void showTitle(boolean show) {
        showTitle = show;
    }

    protected boolean allowFlingFinish() {
        return true;
    }

    protected void onExitByFling() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector before the views. When a fling closes the screen, that
        // event is consumed and child views never see it.
        if (flingDetector != null && flingDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void finishLater() {
        // finish runs 500 ms later on the shared handler, which keeps a reference to this screen
        // until then.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    public void showLoading(String msg, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call while a loading view is shown does nothing, so views never stack.
                // The msg argument is not displayed.
                if (loadingView != null) return;
                loadingView = new AnBaLoading(aContext);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView, lp);
                // Only a cancelable loading view can be dismissed by tapping it.
                if (cancelable) {
                    loadingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissLoading();
                        }
                    });
                }
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing when nothing is shown is a no-op. The view is removed from whatever
                // parent it actually has.
                if (loadingView == null) return;
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                loadingView = null;
            }
        });
    }

    /**
     * 登录失效: 退出登录, 关闭所有界面, 重新走启动页进入登录
     */
    @Override
    public void logoutAndToLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        // The login screen opens after a successful logout.
                        toLogin();
                    }

                    @Override
                    public void onLogoutFailed(int code, String error) {
                        FeiyuLog.e("退出登录失败" + code + error);
                        // The login screen also opens after a failed logout, so an expired session
                        // always ends at StartActivity.
                        toLogin();
                    }
                });
            }
        });
    }

    private void toLogin() {
        // 已在退出中(另一个失效回调已处理)则不再重复打开登录
        if (isFinishing()) return;
        // Every collected screen is finished, this one included, before the start screen opens.
        ActivityCollector.finishAll();
        Intent intent = new Intent(MyApp.getInstance(), StartActivity.class);
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start a screen from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getInstance().startActivity(intent);
    }

    @Override
    public void netFail(IoTRequest request, Exception e) {
        FeiyuLog.e("网络异常" + e);
        // A network failure only logs and shows a toast; the request is not retried.
        ToastUtil.show(aContext, "网络异常");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also passes the result to EasyPermissions with this screen as the receiver, so it can
        // deliver its grant and denial callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the screen on destroy stops finishAll from touching screens that are already
        // gone.
        ActivityCollector.removeActivity(this);
    }
}
