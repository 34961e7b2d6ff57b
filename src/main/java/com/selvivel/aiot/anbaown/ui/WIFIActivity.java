/*
 * Provisions a device scanned from a QR code onto the phone's current Wi-Fi and then binds it to
 * the account. initView reads the QRCodeBean extra, fills the SSID field from the connected
 * network and wires the next button. onStart re-checks the Wi-Fi state and the 2.4 GHz band, and
 * offers the system network picker when either check fails. startAddDevice drives AddDeviceBiz:
 * once preparation reports 1 it shows a countdown popup and hands over the SSID and password. On a
 * provisioned result it either skips binding for a device already in
 * BoundDeviceListAdapter.bindDevs or fetches a device token for the presenter. The binding outcome
 * arrives through onBindOk, onBindFailed and onHasBindFromOther.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.QRCodeBean;
import com.selvivel.aiot.anbaown.contract.BindWifiDeviceContract;
import com.selvivel.aiot.anbaown.customview.CountDownView;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.other.BoundDeviceListAdapter;
import com.selvivel.aiot.anbaown.presenter.BindWifiDevicePresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

/**
 * 这个主要是进行扫码配网的工作
 */
public class WIFIActivity extends BaseActivity implements BindWifiDeviceContract.View {

    private CustomTitleBar titlebar;
    private TextView edi_wifi_account;
    private EditText edi_wifi_password;
    private TextView next_step;
    /**
     * Fetched from the application context in initView and reused by the click handler and by
     * onStart.
     */
    WifiManager wifiManager;
    /**
     * Receives this view only through a WeakReference.
     */
    private BindWifiDeviceContract.Presenter presenter;
    /**
     * Taken from the "QRCODEBEAN" extra; startAddDevice reads the product key and device name from
     * it.
     */
    private QRCodeBean qrCodeBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi;
    }

    // 传入参数所用的key
    public static final String STR_IOTID = "iotId";
    /**
     * Non-null from the time showPeiwangView creates a countdown until dismissPeiwangView clears
     * it; allowFlingFinish and dismissPeiwangView both test it.
     */
    CountDownView countDownView;

    @Override
    protected void initView() {
        titlebar = findViewById(R.id.titlebar);
        edi_wifi_account = findViewById(R.id.edi_wifi_account);
        edi_wifi_password = findViewById(R.id.edi_wifi_password);
        next_step = findViewById(R.id.next_step);
        presenter = new BindWifiDevicePresenter(new WeakReference<BindWifiDeviceContract.View>(this));

        qrCodeBean = (QRCodeBean) getIntent().getSerializableExtra("QRCODEBEAN");
        // Gives the title bar a transparent background with white text.
        titlebar.setTransTitleBarBG();
        titlebar.setAllTextColor(Color.WHITE);
        // 隐藏下划线
        titlebar.findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
        // 点击返回键即返回
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        /*  检查手机是否开启wifi */
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is filled in here only when Wi-Fi is on; otherwise onStart shows the connect
        // dialog.
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (wifiEnabled) {
            // 如果wifi开启拿到连接信息
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // getSSID returns a UTF-8 name wrapped in double quotes, so "\"Home\"" is shown as
            // Home.
            if (connectionInfo != null)
                edi_wifi_account.setText(connectionInfo.getSSID().replaceAll("\"", ""));
        }
        next_step.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 点击配网的时候
                // 要在用户填写了完毕了wifi信息才算是正式开启了扫描
                if (wifiManager == null) {
                    showToastAndToWifiSet("没有连接WiFi,去连接");
                    return;
                }
                // The frequency is in MHz, and only a 2.4 GHz connection is accepted for
                // provisioning. As in onStart, the band check needs API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !is24GHz(wifiManager.getConnectionInfo().getFrequency()))
                    showToastAndToWifiSet("当前连接WiFi信号不是2.4G,去切换");
                else {
                    // Both fields must be non-empty, so a network with an empty password is
                    // rejected here.
                    if (edi_wifi_account.getText().toString().equals("") || edi_wifi_password.getText().toString().equals("")) {
                        ToastUtil.show(WIFIActivity.this, "请填写当前连接Wi-Fi的账号或密码信息");
                    } else {
                        startAddDevice();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null manager or disabled Wi-Fi leads to the same connect dialog. With Wi-Fi on, the
        // SSID field is refreshed every time the screen starts again, for example after the user
        // changes network in the picker.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null)
                showToastAndToWifiSet("没有连接WiFi,去连接");
            else {
                // wifi是打开的,那么显示当前的wifi信息
                edi_wifi_account.setText(connectionInfo.getSSID().replaceAll("\"", ""));
                // Below API 21 no frequency is read, and any band is accepted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!is24GHz(wifiManager.getConnectionInfo().getFrequency()))
                        showToastAndToWifiSet("当前连接WiFi信号不是2.4G,去切换");
                }
            }
        } else {
            showToastAndToWifiSet("没有连接WiFi,去连接");
        }
    }

    @Override
    protected boolean allowFlingFinish() {
        // Returns false while the countdown popup is showing, so a fling gesture cannot leave the
        // screen mid-provisioning; with no popup the fling is allowed.
        if (countDownView == null)
            return true;
        if (countDownView.isShow()) {
            return false;
        } else
            return true;
    }

    private void showToastAndToWifiSet(String msg) {
        // The dialog ignores back presses and outside touches, so the user must either open the
        // picker or leave this screen.
        new XPopup.Builder(aContext)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm("提示", msg, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 如果确认就直接到wifi设置页面
                        Intent intent = new Intent();
                        // Opens the system Wi-Fi picker by its action string; this activity stays
                        // underneath, and onStart re-checks the connection on return.
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(intent);
                        NiceEffects.comeAnim(aContext);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        finish();
                        NiceEffects.goAnim(aContext);
                    }
                })
                .show();
    }

    /**
     * 显示配网提示的界面
     */
    public void showPeiwangView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edi_wifi_password.getWindowToken(), 0);
                // An existing countdown view is reused. Its stop button cancels AddDeviceBiz and
                // clears the view through dismissPeiwangView.
                if (countDownView == null)
                    countDownView = new CountDownView(aContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 停止配网
                            AddDeviceBiz.getInstance().stopAddDevice();
                            dismissPeiwangView();
                            ToastUtil.show(aContext, "已停止配网");
                        }
                    });

                new XPopup.Builder(aContext)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .asCustom(countDownView).show();
            }
        });
    }

    /**
     * 隐藏配网提示的界面
     */
    public void dismissPeiwangView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when nothing is showing, so repeated calls, such as onBindFailed running
                // after the success path already dismissed the popup, do nothing.
                if (countDownView == null || !countDownView.isShow())
                    return;
                countDownView.dismiss();
                // Cleared so that the next showPeiwangView builds a fresh countdown.
                countDownView = null;
            }
        });
    }

    /**
     * 配网
     */
    private void startAddDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = qrCodeBean.getProduct_key();
        deviceInfo.deviceName = qrCodeBean.getDevice_name();
        // The target device is set before startAddDevice so that this run uses the scanned product
        // key and device name.
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(aContext, new IAddDeviceListener() {
            // 添加设备的回调
            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {

            }

            @Override
            public void onProvisionPrepare(int i) {
                FeiyuLog.d("onProvisionPrepare在执行...i=" + i);
                if (i == 1) {
                    // 即将开始配网, 显示倒计时提示卡片
                    showPeiwangView();

                    // The credentials are read at this point, not when the button was pressed, so
                    // any edits made in between are used.
                    String pw = edi_wifi_password.getText().toString();
                    String ac = edi_wifi_account.getText().toString();
                    AddDeviceBiz.getInstance().toggleProvision(ac, pw, 90);
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                FeiyuLog.d("onProvisionStatus...");
            }

            @Override
            public void onProvisioning() {

            }

            @Override
            public void onProvisionedResult(boolean b, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                if (b) {
                    // 配网成功
                    dismissPeiwangView();
                    boolean isBinded = false;
                    // The already-bound check compares both the product key and the device name
                    // against bindDevs. A match skips the token request and returns to the main
                    // screen.
                    for (BindedDevicesBean.DataBean bean : BoundDeviceListAdapter.bindDevs) {
                        if (bean.getProductKey().equals(deviceInfo.productKey) && bean.getDeviceName().equals(deviceInfo.deviceName)) {
                            isBinded = true;
                            break;
                        }
                    }
                    if (isBinded) {
                        ToastUtil.show(aContext, "设备已经绑定过,配网成功");
                        toMainAc();
                        return;
                    }
                    ToastUtil.show(aContext, "配网成功,正在绑定设备");
                    // The loading indicator stays until a bind callback clears it; onBindFailed
                    // does so through dismissLoading.
                    showLoading("", false);
                    // 这个地方需要从api获取token然后再上传给服务器
                    LocalDeviceMgr.getInstance().getDeviceToken(aContext, deviceInfo.productKey, deviceInfo.deviceName, 60000, 5000, new IOnDeviceTokenGetListener() {
                        @Override
                        public void onSuccess(String s) {
                            // 拿到设备token后上传到服务器
                            FeiyuLog.d("获取token成功");
                            // The token goes to the presenter together with the device info, and
                            // its answer returns through the contract callbacks.
                            presenter.bindWifiDevice(deviceInfo, s);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            // 获取设备token失败
                            FeiyuLog.e("获取token失败" + errorMsg);
                            onBindFailed(errorMsg);
                        }
                    });
                } else {
                    // 配网失败
                    FeiyuLog.e("配网失败了dcErrorCode" + dcErrorCode.code);
                    // On failure, provisioning is stopped before the error is reported.
                    // onBindFailed both closes the countdown and shows the error toast.
                    AddDeviceBiz.getInstance().stopAddDevice();
                    onBindFailed("配网失败");
                }

            }
        });
    }

    @Override
    public void onBindFailed(String msg) {
        //如果绑定失败
        dismissPeiwangView();
        // Called from provisioning and bind callbacks off the main thread, where no toast can be made.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasty.error(aContext,msg).show();
            }
        });
        // Clears the indicator that showLoading raised in the success path.
        dismissLoading();
    }

    @Override
    public void onBindOk(final String iotId) {
        //绑定成功
        dismissPeiwangView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 跳转到配网成功界面
                Intent intent = new Intent(aContext, SetNetSucceedActivity.class);
                // The new device's iotId goes to SetNetSucceedActivity under STR_IOTID; this
                // activity is not finished here.
                intent.putExtra(STR_IOTID,iotId);
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });
    }

    @Override
    public void onHasBindFromOther(String msg) {
        ToastUtil.show(aContext, msg);
        // After the toast, the main screen opens 2000 ms later through toMainAc.
        toMainAc();
    }

    private void toMainAc() {
        // Posted on the app's shared handler with a 2000 ms delay so that the toast shows before
        // AnBaMainActivity starts; this activity is not finished.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开始主页
                AnBaMainActivity.start(aContext);
                NiceEffects.comeAnim(aContext);
            }
        }, 2000);
    }

    /**
     * 判断WiFi频率是否在2.4G范围内
     */
    private boolean is24GHz(int freq){
        // Uses strict bounds in MHz: 2412 and 2437 pass, while 2400, 2500 and 5180 fail.
        return freq > 2400 && freq < 2500;
    }

}
