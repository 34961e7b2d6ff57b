/*
 * Settings screen for one bound camera, which arrives in the launching intent as the serializable
 * "devicebean" extra. It builds a PanelDevice for that device's iotId. It also starts and binds
 * IPCLiveService with the same extra, and on every resume asks DevicePresenter for the device's
 * attributes. The parsed snapshot in lastObjAttrsBean then sets the switches and three-state
 * buttons. Each control builds a JSON request of the form {"iotId": id, "items": {Property:
 * value}} for DevicePresenter.changeDeviceAttr, while reboot and factory reset call invokeService
 * directly. The alarm switch, reboot and reset go through the service binder's PanelDevice rather
 * than the activity's own, so they do nothing until onServiceConnected has stored the binder.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.ObjAttrsBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.customview.ThreeStateButton;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.service.IPCLiveService;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three presenter callback interfaces, so DevicePresenter can report attribute
 * reads, property writes and notification-setting results back to this screen.
 */
public class DeviceSettingActivity extends BaseActivity implements ViewsIf.Device.OnGetObjAttrs,ViewsIf.Device.OnObjAttrsChanged,ViewsIf.Device.OnNotificationSetting {
    private CustomTitleBar titlebar;
    private Switch ImageFlipStateSwitch;
    private Switch FollowHumanSwitch;
    private Switch AlarmModeSwitch;
    private Switch push_notification_switch;
    private ThreeStateButton btn_motiondetectsensitivity;
    private ThreeStateButton btn_record_video_pattern;
    private ThreeStateButton btn_daynight;
    /**
     * Must be present in the launching intent, because initView calls getIotId on it with no null
     * check. Its iotId goes into every request built here.
     */
    BindedDevicesBean.DataBean dataBean;
    private TextView reboot,reset_all_setting;
    /**
     * Null until onServiceConnected runs. The alarm, reboot and reset handlers check it and show a
     * toast instead of acting while it is null.
     */
    IPCLiveService.MyBinder binder;

    /*
    服务绑定的时候，保存binder引用
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on IPCLiveService returning its MyBinder from onBind.
            binder = (IPCLiveService.MyBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the binding made in initView is released here. Because the service was also started
        // with startService, it stays running after this unbind.
        unbindService(serviceConnection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initView(){
        super.initView();
        titlebar = (CustomTitleBar) findViewById(R.id.titlebar);
        // Read before anything else in initView, since the PanelDevice, the service intent and
        // every request all need its iotId.
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");
        // The device object exists as soon as this line runs, but init completes asynchronously.
        // The handlers below only test panDevice for null, not whether init succeeded.
        panDevice = new PanelDevice(dataBean.getIotId());
        // 初始化物模型数据
        panDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // When the thing-model init fails, the screen shows a toast and closes through
                // finishLater; a successful init needs no further action here.
                if(!b){
                    ToastUtil.show(aContext,"初始化设备模型失败");
                    finishLater();
                }
            }
        });

        Intent intent = new Intent(this, IPCLiveService.class);
        intent.putExtra("devicebean",dataBean);
        // The service is started before it is bound, so it outlives this binding. BIND_AUTO_CREATE
        // creates it if the start has not happened yet.
        startService(intent);
        bindService(intent,serviceConnection, BIND_AUTO_CREATE);

        ImageFlipStateSwitch = (Switch) findViewById(R.id.ImageFlipStateSwitch);
        AlarmModeSwitch = (Switch) findViewById(R.id.AlarmModeSwitch);
        push_notification_switch = (Switch) findViewById(R.id.push_notification_switch);
        btn_motiondetectsensitivity = (ThreeStateButton) findViewById(R.id.btn_motiondetectsensitivity);
        btn_daynight = (ThreeStateButton) findViewById(R.id.btn_daynight);
        btn_record_video_pattern = (ThreeStateButton) findViewById(R.id.btn_record_video_pattern);
        FollowHumanSwitch = (Switch) findViewById(R.id.FollowHumanSwitch);
        // The answer arrives asynchronously in onNotificationOprateResult with actionType "get",
        // which sets this switch.
        DevicePresenter.getIns().getNotificationSetting(dataBean.getIotId(),this);
        push_notification_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the switch has already toggled, so isChecked is
                // the state the user wants. The reply comes back as actionType "set".
                DevicePresenter.getIns().setNotificationSetting(dataBean.getIotId(),push_notification_switch.isChecked(),DeviceSettingActivity.this);
            }
        });


        // The new status integer is sent unchanged. For example, status 2 becomes {"iotId": id,
        // "items": {"MotionDetectSensitivity": 2}}.
        btn_motiondetectsensitivity.setOnStatusChanged(new ThreeStateButton.OnStatusChanged() {
            @Override
            public void onStatusChange(int nowStatus) {
                if(panDevice == null){
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();

                try {
                    request.put("iotId" , dataBean.getIotId());
                    items.put("MotionDetectSensitivity" , nowStatus);
                    request.put("items",items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(panDevice,DeviceSettingActivity.this,request.toString());
            }
        });

        // Same request shape as the sensitivity button, but the status goes into the
        // StorageRecordMode property.
        btn_record_video_pattern.setOnStatusChanged(new ThreeStateButton.OnStatusChanged() {
            @Override
            public void onStatusChange(int nowStatus) {
                if(panDevice == null){
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();

                try {
                    request.put("iotId" , dataBean.getIotId());
                    items.put("StorageRecordMode" , nowStatus);
                    request.put("items",items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(panDevice,DeviceSettingActivity.this,request.toString());
            }
        });
        // Same request shape again, with the status written to DayNightMode.
        btn_daynight.setOnStatusChanged(new ThreeStateButton.OnStatusChanged() {
            @Override
            public void onStatusChange(int nowStatus) {
                if(panDevice == null){
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();

                try {
                    request.put("iotId" , dataBean.getIotId());
                    items.put("DayNightMode" , nowStatus);
                    request.put("items",items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(panDevice,DeviceSettingActivity.this,request.toString());
            }
        });

        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        ImageFlipStateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(panDevice == null){
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();
                int isOpen;
                // The device property takes an integer, so the switch's new boolean state is
                // mapped to 1 when checked and 0 when unchecked.
                if(ImageFlipStateSwitch.isChecked()){
                    isOpen = 1;
                }else{
                    isOpen = 0;
                }
                try {
                    request.put("iotId" , dataBean.getIotId());
                    items.put("ImageFlipState" , isOpen);
                    request.put("items",items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(panDevice,DeviceSettingActivity.this,request.toString());
            }
        });
        FollowHumanSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the switch state after the toggle, which is the value that will be sent if
                // the checks below pass.
                FeiyuLog.e("onClick执行了现在switch的状态是"+FollowHumanSwitch.isChecked());
                if(panDevice == null){
                    return;
                }
                // Only sent if a snapshot has arrived and reported IntelligentTracking; otherwise
                // the click is dropped and the switch keeps its local toggle.
                if(lastObjAttrsBean == null || lastObjAttrsBean.getData().getIntelligentTracking() == null){
                    return;
                }
                // Same 1/0 mapping as the flip switch, but written to the IntelligentTracking
                // property.
                int isOpen;
                if(FollowHumanSwitch.isChecked()){
                    isOpen = 1;
                }else{
                    isOpen = 0;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();
                try {
                    request.put("iotId" , dataBean.getIotId());
                    items.put("IntelligentTracking" , isOpen);
                    request.put("items",items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(panDevice,DeviceSettingActivity.this,request.toString());
            }
        });

        AlarmModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other property writes, the alarm goes through the service's
                // PanelDevice. It therefore needs the binder rather than this activity's
                // panDevice.
                if(binder == null){
                    ToastUtil.show(aContext,"服务尚未绑定");
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items = new JSONObject();
                //点击后开关已切换，打开时开启告警
                if(AlarmModeSwitch.isChecked()){
                    try {
                        request.put("iotId" , dataBean.getIotId());
                        items.put("AlarmSwitch" , 1);
                        request.put("items",items);
                    } catch (JSONException e) {
                        FeiyuLog.e("json转换异常");
                        return;
                    }
                    DevicePresenter.getIns().changeDeviceAttr(binder.getPanDevice(),DeviceSettingActivity.this,request.toString());
                }else {//关闭时关闭告警
                    try {
                        request.put("iotId" , dataBean.getIotId());
                        items.put("AlarmSwitch" , 0);
                        request.put("items",items);
                    } catch (JSONException e) {
                        FeiyuLog.e("json转换异常");
                        return;
                    }
                    DevicePresenter.getIns().changeDeviceAttr(binder.getPanDevice(),DeviceSettingActivity.this,request.toString());
                }
            }
        });

        reboot = (TextView) findViewById(R.id.reboot);
        reboot.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //检查是否绑定服务
                if(binder == null){
                    ToastUtil.show(aContext,"服务尚未绑定");
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items=new JSONObject();

                try {
                    // Service calls use a different shape from property writes: an "identifier"
                    // naming the device service plus an "args" object, which is empty here.
                    request.put("identifier" , "Reboot");
                    request.put("iotId" , dataBean.getIotId());
                    request.put("args",items);
                } catch (JSONException e) {
                    FeiyuLog.e("步进控制json转换异常");
                    return;
                }
                binder.getPanDevice().invokeService(request.toString(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        // Counts as failure either when the flag is false or when the returned
                        // object is an AError, even if the flag is true.
                        if(!b || (o instanceof AError)){
                            ToastUtil.show(aContext,"重启失败");
                        }else{
                            ToastUtil.show(aContext,"重启成功");
                        }
                    }
                });
            }
        });
        reset_all_setting = (TextView) findViewById(R.id.reset_all_setting);
        reset_all_setting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //检查是否绑定服务
                if(binder == null){
                    ToastUtil.show(aContext,"服务尚未绑定");
                    return;
                }
                JSONObject  request=new JSONObject();
                JSONObject items=new JSONObject();

                try {
                    // Same invokeService shape as Reboot, calling the DeviceDefault service with
                    // empty args.
                    request.put("identifier" , "DeviceDefault");
                    request.put("iotId" , dataBean.getIotId());
                    request.put("args",items);
                } catch (JSONException e) {
                    FeiyuLog.e("步进控制json转换异常");
                    return;
                }
                binder.getPanDevice().invokeService(request.toString(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        if(!b || (o instanceof AError)){
                            ToastUtil.show(aContext,"恢复出厂设置失败");
                        }else{
                            ToastUtil.show(aContext,"恢复出厂设置成功");
                        }
                    }
                });
            }
        });
    }
    //当前页面的物模型数据
    ObjAttrsBean lastObjAttrsBean = null;

    /**
     * Needs lastObjAttrsBean to be set, and only IntelligentTracking is allowed to be missing.
     * ImageFlipState, AlarmSwitch, StorageRecordMode, MotionDetectSensitivity and DayNightMode are
     * read without null checks. Calling setChecked does not fire the switches' OnClickListeners,
     * so refreshing the switches here sends nothing back to the device.
     */
    private void updateUIaccordingObjAttr(){
        //翻转开关控制
        ImageFlipStateSwitch.setChecked(lastObjAttrsBean.getData().getImageFlipState().getValue() == 1);
        AlarmModeSwitch.setChecked(lastObjAttrsBean.getData().getAlarmSwitch().getValue() == 1);
        //人形追踪属性可能不存在
        if(lastObjAttrsBean.getData().getIntelligentTracking() != null){
            FollowHumanSwitch.setChecked(lastObjAttrsBean.getData().getIntelligentTracking().getValue() == 1);
        }
        // The raw property integers are passed straight to the three-state buttons, matching the
        // values their listeners send.
        btn_record_video_pattern.setNowStatus(lastObjAttrsBean.getData().getStorageRecordMode().getValue());
        btn_motiondetectsensitivity.setNowStatus(lastObjAttrsBean.getData().getMotionDetectSensitivity().getValue());
        btn_daynight.setNowStatus(lastObjAttrsBean.getData().getDayNightMode().getValue());
    }
    /**
     * Assigned in initView before any listener is registered, and shared by the non-alarm property
     * writes and the attribute fetch in onResume.
     */
    PanelDevice panDevice = null;
    @Override
    public void onNotificationOprateResult(String actionType,boolean nowState) {
        //切换开关
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(actionType.equals("get")){
                    push_notification_switch.setChecked(nowState);
                }
                if(actionType.equals("set")){
                    if(nowState){
                        ToastUtil.show(aContext,"修改成功");
                    }
                }
            }
        });
    }
    /**
     * 获取对象属性成功的回调
     *
     * @param o 返回参数
     */
    @Override
    public void onGetAttrsOk(final Object o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeiyuLog.e(o.toString());
                // Each successful read replaces the whole snapshot. The FollowHuman click handler
                // checks this field before it will send anything.
                lastObjAttrsBean = JSON.parseObject(o.toString(),ObjAttrsBean.class);
                updateUIaccordingObjAttr();
            }
        });
    }

    @Override
    protected void onResume() {
        // Fetching on every resume reloads the device state whenever the user comes back to this
        // screen. The result arrives in onGetAttrsOk or onGetAttrsFail.
        super.onResume();
        //页面每次进入重绘UI
        DevicePresenter.getIns().getObjectAttrs(panDevice,this);
    }

    /**
     * 获取对象属性失败的回调
     *
     * @param o 返回参数
     */
    @Override
    public void onGetAttrsFail(Object o) {
        // A failed read closes the screen through finishLater, just as a failed PanelDevice init
        // does.
        ToastUtil.show(aContext, "获取设备信息失败");
        finishLater();
    }

    @Override
    public void onSetPropertiesFail() {
        // Shared by every changeDeviceAttr call on this screen, so the toast does not say which
        // property failed. The control keeps the value the user chose.
        ToastUtil.show(aContext, "修改失败");
    }

    @Override
    public void onSetPropertiesOk() {
        // Also shared by all property writes, so the same toast confirms any switch or three-state
        // button change.
        ToastUtil.show(aContext, "修改成功");
    }
}
