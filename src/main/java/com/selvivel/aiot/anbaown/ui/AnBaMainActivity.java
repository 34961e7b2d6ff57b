/*
 * Main screen that hosts MainFragment and MineFragment behind a two-tab icon bar. onCreate applies
 * the user's chosen background, fills the shared display metrics, registers the token-invalid
 * listener, makes the presenter and asks for permissions. Every onResume refreshes the token and
 * requests the device list; the presenter's callbacks pass the results to the fragments on the UI
 * thread and log out when a refresh fails. Granted permissions lead to a last-known location and a
 * HAD_GET_LOCATION post, denied ones close every activity. The Tmall Genie web view result is
 * passed on to TmallGeniePresenter, which reports back through bindOk and bindFail.
 */
package com.selvivel.aiot.anbaown.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.contract.MainContract;
import com.selvivel.aiot.anbaown.presenter.MainPresenter;
import com.selvivel.aiot.anbaown.presenter.TmallGeniePresenter;
import com.selvivel.aiot.anbaown.presenter.UserPresenter;
import com.selvivel.aiot.anbaown.utils.ActivityCollector;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.next.easynavigation.view.EasyNavigationBar;
import com.tencent.bugly.Bugly;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述:app主界面，分为两部分
 */
public class AnBaMainActivity extends BaseActivity implements MainContract.View,
        EasyPermissions.PermissionCallbacks, ViewsIf.TmallGenie.BindUI {
    /**
     * Requested under code 200; onGetPermissionsOk and onPermissionsDenied both key on that same
     * code.
     */
    private static final String[] perms = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static and shared, so it is filled in onCreate before super.onCreate and any other class can
     * read the screen size from it.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Stays null until the permission callback finds a network-provider fix, and stays null if
     * there is none.
     */
    public static Location lastKnownLocation = null;
    private EasyNavigationBar navigationBar;
    MainFragment mainFragment;
    MineFragment mineFragment;
    public MainContract.Presenter presenter;

    /**
     * Casts the context to Activity for the enter animation, so passing a non-Activity context
     * throws ClassCastException after the activity has been started.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AnBaMainActivity.class);
        context.startActivity(intent);
        NiceEffects.comeAnim((Activity) context);
    }

    /**
     * Empty titles together with tabTextSize(0) leave the tabs icon-only; the icon arrays are
     * parallel, index 0 for MainFragment and 1 for MineFragment, and must keep the same order as
     * the fragment list.
     */
    String[] tabText = {"", ""};
    private int[] normalIcon = {R.drawable.ai_normal, R.drawable.account_normal};
    private int[] selectIcon = {R.drawable.ai_select, R.drawable.account_select};

    /**
     * Starts at 0, so the first back press only records its time and never exits.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setBgByUserlike();      //换背景
        getWindowManager().getDefaultDisplay().getMetrics(AnBaMainActivity.displayMetrics);
        showTitle(false);
        // The listener is replaced with null in onDestroy; until then an invalid token sends the
        // user back to login.
        IoTCredentialManageImpl.getInstance(this.getApplication()).setIotTokenInvalidListener(new IoTTokenInvalidListener() {
            @Override
            public void onIoTTokenInvalid() {
                AnBaMainActivity.this.logoutAndToLogin();
            }
        });
        super.onCreate(savedInstanceState);
        // The presenter holds only a weak reference to this view, so it does not keep the activity
        // reachable.
        presenter = new MainPresenter(new WeakReference<MainContract.View>(this));

        //申请权限
        EasyPermissions.requestPermissions(this, "APP正常运行需要以下权限", 200, perms);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void setBgByUserlike() {
        // Preference values 0 to 8 pick maintheme01 to maintheme09, so 3 gives maintheme04; the
        // default 0 is used when nothing is stored, and any other value leaves the current
        // background unchanged.
        switch (SPUtil.getIns().getInt("bg_number", 0)){
            case 0:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme01);
                break;
            case 1:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme02);
                break;
            case 2:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme03);
                break;
            case 3:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme04);
                break;
            case 4:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme05);
                break;
            case 5:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme06);
                break;
            case 6:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme07);
                break;
            case 7:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme08);
                break;
            case 8:
                getWindow().setBackgroundDrawableResource(R.drawable.maintheme09);
        }
    }

    @Override
    protected void initView() {
        navigationBar = findViewById(R.id.navigationBar);

        mainFragment = new MainFragment();
        mineFragment = new MineFragment();

        // Order here decides which fragment each tab shows, so it has to match tabText, normalIcon
        // and selectIcon.
        List<Fragment> list = new ArrayList<>();
        list.add(mainFragment);
        list.add(mineFragment);

        navigationBar
                .titleItems(tabText)
                .navigationBackground(Color.parseColor("#33f3f3f3"))
                .normalIconItems(normalIcon)
                .iconSize(40)
                .tabTextSize(0)
                .tabTextTop(0)
                .selectIconItems(selectIcon)
                .onTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabClickEvent(View view, int position) {
                        // The first tab gets the user's chosen background back, and any other tab
                        // gets a plain white one.
                        if (position ==0) {
                            setBgByUserlike();
                        } else {
                            getWindow().setBackgroundDrawableResource(R.drawable.white_bgg);
                        }
                        return false;
                    }
                })
                .fragmentList(list)
                .fragmentManager(getSupportFragmentManager())
                .canScroll(false)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 800 ms close every activity: presses at 10000 and 10500 give 500 and
        // exit, while 10000 then 10900 only stores 10900. Because super is not called, a single
        // press never leaves the screen.
        long current = Calendar.getInstance().getTimeInMillis();
        if (current - lastClickTime < 800) {
            ActivityCollector.finishAll();
        } else {
            lastClickTime = current;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User info is reloaded whenever this request code returns, whatever the result code.
        if (requestCode == MineFragment.SET_USER_INFO) {
            //刷新用户信息
            UserPresenter.getIns().getUserInfoFromYun();
        }

        // Both the request code and the result code must match before the "AuthCode" extra is
        // read; bindAccount reports back through bindOk or bindFail on this activity.
        if (requestCode == MineFragment.TO_TMG_WEBVIEW_REQ_CODE && resultCode == TMGWebViewActivity.RESULT_CODE) {
            //天猫精灵授权
            String accessToken = data.getStringExtra("AuthCode");
            TmallGeniePresenter.getIns().bindAccount(accessToken, this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any screen refreshes the token and reloads the
        // device list.
        presenter.refreshToken();    //刷新Token
        presenter.getDevicesForUser(1, AnBaMainActivity.this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        //弹框引导用户打开通知栏权限
        checkNotificationPermissionAndOpen();
    }

    private void checkNotificationPermissionAndOpen() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        if (notificationManagerCompat.areNotificationsEnabled()) {
            //通知栏权限开启
            return;
        } else {
            //通知栏权限未开启
            new XPopup.Builder(this).asConfirm("提示", "APP正常运行需要开启通知栏权限", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent mIntent = new Intent();
                    // From Android O on, the app-notification-settings page is targeted with the
                    // package name extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        mIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                    }
                    // These extras go on for every version and every model, even when the action
                    // is replaced below.
                    mIntent.putExtra("app_package", getPackageName());
                    mIntent.putExtra("app_uid", getApplicationInfo().uid);
                    // Below Android O, and on this model, the app-details page for this package
                    // opens instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || "MI 6".equals(Build.MODEL)) {
                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri =Uri.fromParts("package",getPackageName(),null);
                        mIntent.setData(uri);
                    }
                    // The action set last wins, so the older-version and model check overrides the
                    // Android O action chosen above.
                    startActivity(mIntent);
                }
            }).show();
        }
    }

    @Override
    protected boolean allowFlingFinish() {
        // Returns false, turning the base class's fling-finish hook off for this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the shared credential manager no longer calls back into this
        // destroyed activity.
        IoTCredentialManageImpl.getInstance(this.getApplication()).setIotTokenInvalidListener(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.anba_activity_main;
    }

    @Override
    public void onRefreshFailed() {
        // A failed token refresh is handled exactly like an invalid token: logout and go to login.
        logoutAndToLogin();
    }

    @Override
    public void onRefreshTokenOk() {
        FeiyuLog.e("onRefreshTokenOk()--->");
    }

    @Override
    public void onGetDevicesFailed(String errorMsg) {
        // The toast and the fragment update are moved onto the UI thread, since this callback may
        // arrive on another thread; errorMsg itself is not shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getApplicationContext(), "获取绑定设备列表失败");
                mainFragment.onGetDevicesFailed();
            }
        });
    }

    @Override
    public void onGetDevicesOk(JSONObject data) {
        // JSON parsing runs on the calling thread, and only the hand-off to the fragments goes
        // through the UI thread.
        BindedDevicesBean lastBindedDevs = JSON.parseObject(data.toString(), BindedDevicesBean.class);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainFragment.onGetDevicesOk(lastBindedDevs);
                // MineFragment gets only the total count, while MainFragment gets the whole bean.
                mineFragment.onGetDevicesCount(lastBindedDevs.getTotal());
            }
        });
    }

    /**
     * Runs only once every permission requested under code 200 is granted. It takes the network
     * provider's last-known fix; if there is none it logs and returns without posting, otherwise
     * it posts HAD_GET_LOCATION so subscribers can read the static lastKnownLocation.
     */
    @AfterPermissionGranted(200)
    public void onGetPermissionsOk() {
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        AnBaMainActivity.lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (AnBaMainActivity.lastKnownLocation == null) {
            FeiyuLog.e("最后已知位置为空");
            return;
        }

        Message message = new Message(Message.HAD_GET_LOCATION, null);
        EventBus.getDefault().post(message);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial of any permission in the code-200 request closes the whole app.
        if (requestCode == 200) {
            ActivityCollector.finishAll();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void bindOk() {
        // Called by TmallGeniePresenter after the auth code from the web view is bound.
        ToastUtil.show(aContext, "授权成功");
    }

    @Override
    public void bindFail(String s) {
        // Shows the failure text passed back by the bind call after the fixed prefix.
        ToastUtil.show(aContext, "授权失败:" + s);
    }
}
