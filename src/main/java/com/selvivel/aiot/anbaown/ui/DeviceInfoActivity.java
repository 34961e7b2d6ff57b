/*
 * Shows one bound device's details and actions: nickname, VIP end time, SD card status, sharing,
 * settings and unbinding. The device record arrives as the "devicebean" intent extra and is reused
 * by every handler and passed on to the nickname and settings screens. A PanelDevice built from
 * its iotId is initialised first; only on success are the attributes requested from
 * DevicePresenter, which answers through onGetAttrsOk or onGetAttrsFail. Share and unbind results
 * come back through the other ViewsIf callbacks.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.ObjAttrsBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.customview.ShareDevicePopView;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.lxj.xpopup.XPopup;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

public class DeviceInfoActivity extends BaseActivity implements ViewsIf.Device.UnBind, ViewsIf.Device.OnGetObjAttrs, ViewsIf.ShareDevice {
    private CustomTitleBar titlebar;
    private TextView unbind;
    private TextView divice_nick;
    private TextView txt_vip_time;
    private TextView txt_sdcard_status;
    private ConstraintLayout device_nickname;
    /**
     * Read from the intent in initView; the share handler returns early while it is null.
     */
    BindedDevicesBean.DataBean dataBean;
    PanelDevice panDevice = null;
    /**
     * Stays null until onGetAttrsOk parses a reply, so the detail button refuses to open before
     * then.
     */
    ObjAttrsBean lastObjAttrsBean = null;
    private ConstraintLayout device_detail;
    private ConstraintLayout share_mydevice;
    private ConstraintLayout device_setting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initView() {
        device_detail = findViewById(R.id.device_detail);
        txt_vip_time = findViewById(R.id.txt_vip_time);
        txt_sdcard_status = findViewById(R.id.txt_sdcard_status);
        share_mydevice = findViewById(R.id.share_mydevice);
        share_mydevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean == null) {
                    return;
                }
                // An owned value of 0 marks a non-owner; such users only get a toast saying that
                // administrators alone can share.
                if (dataBean.getOwned() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.info(aContext, "管理员才能分享设备").show();
                        }
                    });
                } else {
                    ShareDevicePopView view = new ShareDevicePopView(aContext);
                    view.setOnConfirmListener(new ShareDevicePopView.OnConfirmListener() {
                        @Override
                        public void onConfirm(String text, ShareDevicePopView view) {
                            // Only null or empty input is rejected, with no format check; the
                            // popup stays open so the user can retry.
                            if (text == null || text.equals("")) {
                                ToastUtil.show(aContext, "请输入正确的手机号码");
                                return;
                            }
                            // The result arrives later through onShareOk or onShareFail; the popup
                            // is dismissed without waiting for it.
                            DevicePresenter.getIns().shareDevice(dataBean.getIotId(), text, DeviceInfoActivity.this);
                            view.hideSoftInput();
                            view.dismiss();
                        }
                    });
                    new XPopup.Builder(aContext).asCustom(view).show();

                }
            }
        });

        device_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastObjAttrsBean == null) {
                    ToastUtil.show(aContext, "数据尚未加载");
                    return;
                }

                // Hands the parsed attribute bean to the detail screen, which is why the null
                // check above must come first.
                Intent intent = new Intent(aContext, DeviceDetailActivity.class);
                intent.putExtra("obj", lastObjAttrsBean);
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });
        device_setting = findViewById(R.id.device_setting);
        device_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aContext, DeviceSettingActivity.class);
                intent.putExtra("devicebean", dataBean);
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });
        //获取设备数据
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");

        //绑定标题栏和解绑按钮
        titlebar = findViewById(R.id.titlebar);
        unbind = findViewById(R.id.unbind);

        //绑定昵称和昵称容器
        device_nickname = findViewById(R.id.device_nickname);
        device_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aContext, DeviceNickSet2Activity.class);
                intent.putExtra("devicebean", dataBean);
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });
        divice_nick = findViewById(R.id.divice_nick);
        // Shows the nickname carried in the intent; a change made on DeviceNickSet2Activity is not
        // reflected here.
        divice_nick.setText(dataBean.getNickName());

        panDevice = new PanelDevice(dataBean.getIotId());
        // Initialisation is asynchronous, and attributes can only be fetched once the panel model
        // exists, so the fetch is chained inside the callback. On failure the screen closes
        // itself.
        panDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                if (!isSuccess) {
                    ToastUtil.show(aContext, "初始化设备模型失败");
                    finishLater();
                    return;
                }
                DevicePresenter.getIns().getObjectAttrs(panDevice, DeviceInfoActivity.this);
            }
        });

        // VIP status is read from a static map on DeviceCtrlActivity keyed by iotId; if no entry
        // exists, the field keeps its layout text.
        IsVipBean lastIsVipBean = DeviceCtrlActivity.lastIsVipBeanMaps.get(dataBean.getIotId());
        if (lastIsVipBean != null) {
            if (lastIsVipBean.getData().isIsVip()) {
                txt_vip_time.setText(lastIsVipBean.getData().getEndTime());
            } else {
                txt_vip_time.setText("未开通");
            }

        }
    }

    @Override
    protected void initData() {
        // initData relies on titlebar and unbind having been found in initView, so it must run
        // after it.
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        unbind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ToastUtil.show(aContext, "正在解绑");
                // The presenter receives the activity through a WeakReference and reports back
                // through onUnbindSuccess or onFailure.
                DevicePresenter.getIns().unbind(new WeakReference<>(DeviceInfoActivity.this), dataBean.getIotId());

            }
        });
    }

    @Override
    public void onFailure(String s) {
        ToastUtil.show(aContext, "解绑失败");
    }

    @Override
    public void onUnbindSuccess() {
        // Waits 2000 ms, then confirms, opens the main screen and closes this one, so the user
        // lands back on the device list.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "解绑成功");
                startActivity(new Intent(aContext, AnBaMainActivity.class));
                NiceEffects.comeAnim(aContext);
                finishLater();
            }
        }, 2000);

    }

    @Override
    public void onGetAttrsOk(Object data) {
        lastObjAttrsBean = JSON.parseObject(data.toString(), ObjAttrsBean.class);
        // A storage status value of 1 shows "normal"; any other value is shown as no card
        // inserted.
        if (lastObjAttrsBean.getData().getStorageStatus().getValue() == 1) {
            txt_sdcard_status.setText("正常");
        } else {
            txt_sdcard_status.setText("未插卡");
        }
    }

    @Override
    public void onGetAttrsFail(Object data) {
        ToastUtil.show(aContext, "获取属性失败");
    }

    @Override
    public void onShareFail(String cause) {
        // Share callbacks are posted to the UI thread before touching the toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "分享失败:" + cause);
            }
        });
    }

    @Override
    public void onShareOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "分享成功");
            }
        });
    }
}
