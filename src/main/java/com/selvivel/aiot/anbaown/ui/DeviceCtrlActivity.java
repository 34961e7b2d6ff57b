/*
 * Shows the live video and controls of one camera device in two layouts, portrait and landscape.
 * Both are inflated once and kept, and onConfigurationChanged swaps which one is the content view.
 * onCreate starts and binds IPCLiveService, and the views are built and wired only when its binder
 * arrives, so listeners that use binder run after it is set. Button state lives in the service's
 * BtnStateManager: a listener changes that state, calls the player, intercom or a presenter, then
 * calls updateUI with flag bits to redraw both layouts. Device attributes arrive through the
 * ViewsIf callbacks, player state through EventBus Message posts.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.ObjAttrsBean;
import com.selvivel.aiot.anbaown.customview.AnBaLoading;
import com.selvivel.aiot.anbaown.customview.CtrlPanelView;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.customview.RecordView;
import com.selvivel.aiot.anbaown.customview.ShareDevicePopView;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.presenter.PaymentPresenter;
import com.selvivel.aiot.anbaown.service.IPCLiveService;
import com.selvivel.aiot.anbaown.utils.BtnStateManager;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.lxj.xpopup.XPopup;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four ViewsIf interfaces make this activity the callback target passed to DevicePresenter and
 * PaymentPresenter. onGetAttrsOk and the two share callbacks wrap their work in runOnUiThread.
 * onGetExpireTime, onGetAttrsFail and onSetPropertiesFail act on whatever thread calls them.
 */
public class DeviceCtrlActivity extends BaseActivity implements ViewsIf.Device.OnGetObjAttrs, ViewsIf.Device.OnObjAttrsChanged,
        ViewsIf.GetVipExpireTime, ViewsIf.ShareDevice {

    /**
     * Intent extra key under which the huifang button passes the storage status from the latest
     * attributes reply to PlayBackActivity.
     */
    public static final String STORAGE_STATUS_BEAN = "STORAGE_STATUS_BEAN";
    /**
     * Static, so every instance shares it and it outlives this screen. onGetExpireTime stores each
     * reply under the device's iotId, whether or not the device has VIP, and a later reply for the
     * same device replaces the earlier one.
     */
    public static Map<String, IsVipBean> lastIsVipBeanMaps = new HashMap<>();
    /**
     * Null until onServiceConnected. Views and their listeners are built only after it is set,
     * which is why most listeners use it without a null check. onServiceDisconnected leaves it as
     * it was.
     */
    IPCLiveService.MyBinder binder;
    /**
     * Read from the "devicebean" extra in onCreate and passed on to the service, PlayBackActivity,
     * DeviceInfoActivity and CloudDiskActivity. Its iotId goes into every device command sent from
     * here.
     */
    BindedDevicesBean.DataBean dataBean;
    /**
     * Both layouts are inflated once in onBinderInitOk and reused on every rotation. Their views
     * and holders therefore live for the whole screen, and updateUI can redraw both at once,
     * whether shown or not.
     */
    View landView;
    ViewHolderPor mVhPor;
    ViewHolderLand mViewHolderLand;
    View portraitView;
    /**
     * The latest parsed attributes reply. It is null until onGetAttrsOk runs, and while it is null
     * the huifang and title-bar info buttons do nothing.
     */
    ObjAttrsBean lastAttrsBean=null;
    /**
     * Orientation locks. The screen button or the back key sets one lock and clears the other. The
     * sensor listener ignores turns toward the other orientation while a lock is set, and clears
     * the lock once the device is held in the locked orientation. Example: in landscape the button
     * requests SENSOR_PORTRAIT and sets orientationPortraitLocked; readings near 90 or 270 are
     * then ignored until a reading near 0 or 180 clears it.
     */
    boolean orientationLandscapeLocked = false;
    boolean orientationPortraitLocked = false;
    /**
     * onStop skips stopLive while this is true.
     */
    boolean screenOrientationChanging = false;//是否正在切换屏幕横竖屏
    OrientationEventListener orientationListener;
    /**
     * Attached to the portrait paizhao container and the landscape paizhao icon, so both share one
     * state in the service's BtnStateManager.
     */
    View.OnClickListener paiZhaoClickCallback = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            // The paizhao state goes to STATUS_ACTIVE while shooting and is reset to STATUS_ENABLE
            // after 2500 ms whatever the result.
            binder.getBtnStateManager().paizhao_btn_state = BtnStateManager.STATUS_ACTIVE;
            updateUI(BtnStateManager.PAIZHAO_HAS_CHANGED);
            // Each shot gets its own file in the camera folder, named from the current
            // millisecond, so taps a moment apart do not overwrite each other.
            File pic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera",
                    "anbaSpots_" + System.currentTimeMillis() + ".jpg");
            FeiyuLog.d("照片路径将会是:" + pic.getAbsolutePath());
            // snapShotToFile reports success as a boolean, and the toast below is picked from that
            // result.
            boolean state = binder.getLivePlayer().snapShotToFile(pic);
            if (state) {
                ToastUtil.show(aContext, "照片已存至相册");
            } else {
                ToastUtil.show(aContext, "拍照失败");
            }
            // The media scan broadcast is sent for the path even when the snapshot failed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pic)));//让相册马上显示图片
            MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binder.getBtnStateManager().paizhao_btn_state = BtnStateManager.STATUS_ENABLE;
                    updateUI(BtnStateManager.PAIZHAO_HAS_CHANGED);
                }
            }, 2500);
        }
    };
    /**
     * Toggles recording on the service's isRecording flag rather than on luzhi_btn_state. The
     * start branch records into a new file, marks the button active and adds the RecordView
     * overlays. The stop branch resets the button first, stops, shows a toast chosen by the stop
     * result, then removes the overlays. The same listener serves both layouts.
     */
    View.OnClickListener luzhiClickCallback = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns without any change if the service or its player is not there yet.
            if (binder==null||binder.getLivePlayer()==null) return;
            if (!binder.getServiceIns().isRecording) {
                // Video goes to the same camera folder as snapshots, named from the current
                // millisecond with an .mp4 extension.
                File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera",
                        "anbaRecords_" + System.currentTimeMillis() + ".mp4");
                binder.startRecordVideo(videoFile);
                binder.getBtnStateManager().luzhi_btn_state = BtnStateManager.STATUS_ACTIVE;
                updateUI(BtnStateManager.LUZHI_HAS_CHANGED);
                showStartRecord();
            } else {
                binder.getBtnStateManager().luzhi_btn_state = BtnStateManager.STATUS_ENABLE;
                updateUI(BtnStateManager.LUZHI_HAS_CHANGED);
                // The result of stopRecordVideo picks the toast; the button has already been reset
                // either way.
                if (binder.stopRecordVideo()) {
                    ToastUtil.show(aContext, "已保存至相册");
                } else {
                    ToastUtil.show(aContext, "录制失败");
                }
                finishRecord();
            }
        }
    };

    /**
     * Removes at most one RecordView from each container. Each loop breaks right after removing,
     * because removeView shifts later children down an index. showStartRecord never leaves more
     * than one overlay per container, so one removal clears it.
     */
    private void finishRecord() {
        FeiyuLog.e("finishRecord 执行了...");
        for (int i = 0; i < mVhPor.video_container.getChildCount(); i++) {
            View child = mVhPor.video_container.getChildAt(i);
            if (child instanceof RecordView) {
                mVhPor.video_container.removeView(child);
                break;
            }
        }
        for (int i = 0; i < mViewHolderLand.video_container.getChildCount(); i++) {
            View child = mViewHolderLand.video_container.getChildAt(i);
            if (child instanceof RecordView) {
                mViewHolderLand.video_container.removeView(child);
                break;
            }
        }
    }

    View.OnClickListener jianghuaClickCallback = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The state toggles between STATUS_ENABLE and STATUS_ACTIVE, and intercom start and
            // stop follow it. Any value other than STATUS_ENABLE is treated as active.
            if (binder.getBtnStateManager().jianghua_btn_state == BtnStateManager.STATUS_ENABLE) {
                binder.getBtnStateManager().jianghua_btn_state = BtnStateManager.STATUS_ACTIVE;
                binder.getLiveIntercomIns().start();
            } else {
                binder.getBtnStateManager().jianghua_btn_state = BtnStateManager.STATUS_ENABLE;
                binder.getLiveIntercomIns().stop();
            }
            updateUI(BtnStateManager.JIANGHUA_HAS_CHANGED);
        }
    };
    /**
     * Shared by the portrait and landscape screen icons. It asks for the sensor variant of the
     * opposite orientation and sets the matching lock, so the sensor listener does not turn the
     * screen straight back. The lock clears when the device is physically turned to match.
     */
    View.OnClickListener orientationSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                orientationPortraitLocked = true;
                orientationLandscapeLocked = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientationLandscapeLocked = true;
                orientationPortraitLocked = false;
            }
        }
    };
    /**
     * Shared by both layouts. It sends MicSwitch with the opposite of the current flag, then flips
     * the flag and redraws without waiting for the reply. Example: with voice on it sends
     * MicSwitch 0 and the icon turns to voice_off at once. onSetPropertiesFail only shows a toast,
     * and the flag stays as set.
     */
    OnSingleClickListener voiceListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (binder.getBtnStateManager().menus_bar_voice_state_is_on) {
                manageDeviceMicState(false);
            } else {
                manageDeviceMicState(true);
            }
            binder.getBtnStateManager().menus_bar_voice_state_is_on = !binder.getBtnStateManager().menus_bar_voice_state_is_on;
            updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
        }
    };
    /**
     * Sends the opposite quality and flips the flag before any reply. High sends 0 and becomes
     * standard; standard sends 2 and becomes high. onGetAttrsOk uses the same pairing:
     * StreamVideoQuality 2 is treated as high and any other value as standard.
     */
    OnSingleClickListener videoQualityListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            int newQuilty = binder.getBtnStateManager().menus_bar_mp4quality_state_is_hign ? 0 : 2;
            DevicePresenter.getIns().changeStreamVideoQualityState(binder.getPanDevice(), dataBean.getIotId()
                    , newQuilty, DeviceCtrlActivity.this);
            binder.getBtnStateManager().menus_bar_mp4quality_state_is_hign = !binder.getBtnStateManager().menus_bar_mp4quality_state_is_hign;
            updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
        }
    };
    /**
     * Only owned devices can be shared: an owned value of 0 shows a toast and opens nothing.
     * Otherwise a popup collects the target. A null or empty target keeps the popup open with a
     * toast so the user can try again. Any other text is passed to shareDevice as typed, and the
     * result comes back through onShareOk or onShareFail.
     */
    OnSingleClickListener shareListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (dataBean.getOwned() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(aContext, "管理员才能分享设备").show();
                    }
                });
                return;
            }
            final ShareDevicePopView popView = new ShareDevicePopView(aContext);
            popView.setOnConfirmListener(new ShareDevicePopView.OnConfirmListener() {
                @Override
                public void onConfirm(String target, ShareDevicePopView popup) {
                    if (target == null || target.equals("")) {
                        ToastUtil.show(aContext, "请输入正确的手机号码");
                        return;
                    }
                    DevicePresenter.getIns().shareDevice(dataBean.getIotId(), target, DeviceCtrlActivity.this);
                    popup.hideSoftInput();
                    popup.dismiss();
                }
            });
            new XPopup.Builder(aContext).asCustom(popView).show();
        }
    };
    /**
     * Flips the play flag and drives the player only when its state allows. A stop is sent only
     * from play states 2 or 3, and a prepare only from state 4, the same checks stopLive and
     * recoverLive use. In any other state only the flag and the icon change. IPCLIVE_READY and
     * IPCLIVE_ENDED events later overwrite the flag through setVideoIsPlaying.
     */
    OnSingleClickListener pauseListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (binder == null || binder.getLivePlayer() == null) return;
            int state = binder.getLivePlayer().getPlayState();
            if (binder.getBtnStateManager().menus_bar_play_state_is_playing) {
                binder.getBtnStateManager().menus_bar_play_state_is_playing = false;
                if (state == 2 || state == 3) {
                    binder.getLivePlayer().stop();
                }
            } else {
                binder.getBtnStateManager().menus_bar_play_state_is_playing = true;
                if (state == 4) {
                    binder.getLivePlayer().prepare();
                }
            }
            updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
        }
    };
    /**
     * Whether the landscape button boxes are visible. A short tap on the landscape video toggles
     * it, and showOrHideBtns applies it.
     */
    private boolean land_show_btns = true;
    /**
     * The cast to IPCLiveService.MyBinder holds only for a service in this process, which hands
     * back its Binder object directly.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeiyuLog.e("服务绑定,获取binder成功");
            binder = (IPCLiveService.MyBinder) service;
            // onBinderInitOk runs on every connection. Its null checks keep the layouts from being
            // rebuilt, while commonInit and the attribute and VIP requests run again.
            onBinderInitOk();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Each swap sets the window flag, makes the kept layout the content view, and calls
     * setTextureView to give the player a fresh texture view inside the layout now shown.
     * Landscape sets FLAG_FULLSCREEN and portrait clears it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPortrait()) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(portraitView);
            setTextureView(true);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(landView);
            setTextureView(false);
        }
    }

    /**
     * Creates the landscape holder and wires its paizhao, luzhi and speak icons to the same
     * listeners the portrait buttons use, so state stays in one place. The screen icon shows
     * screen_off because tapping it in landscape returns to portrait. The landscape texture view
     * is not created here but on the first switch to landscape.
     */
    private void initLandView(View landView) {
        this.mViewHolderLand = new ViewHolderLand(landView);
        FeiyuLog.e("initLandView(View landView)执行了");
        mViewHolderLand.menu_img_screen_on.setImageResource(R.drawable.screen_off);
        mViewHolderLand.img_paizhao.setOnClickListener(paiZhaoClickCallback);
        mViewHolderLand.img_luzhi.setOnClickListener(luzhiClickCallback);
        mViewHolderLand.img_speak.setOnClickListener(jianghuaClickCallback);
        View videoMenuContainer = mViewHolderLand.rootView.findViewById(R.id.video_menu);
        videoMenuContainer.setBackgroundResource(R.color.trans_black_bg);
    }

    /**
     * Adds one RecordView per container. It first calls finishRecord, so each container ends up
     * with one fresh overlay even if one was already there. Each overlay starts from the service's
     * recordSecs and writes its progress back there, so the overlays share one running count.
     * Elevation 2000 keeps the overlay above the loading overlay's 1000, and the margins are 20
     * pixels, not dp.
     */
    private void showStartRecord() {
        if (binder == null) return;
        if (binder.getLivePlayer() == null) return;
        finishRecord();
        if (howManyRecordView(mVhPor.video_container) < 1) {
            RecordView recordView = new RecordView(this, binder.getServiceIns().recordSecs, new RecordView.OnProgressChanged() {
                @Override
                public void onProgress(int progress) {
                    binder.getServiceIns().recordSecs = progress;
                }
            });
            ConstraintLayout.LayoutParams viewlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewlp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            viewlp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            viewlp.rightMargin = 20;
            viewlp.topMargin = 20;
            recordView.setLayoutParams(viewlp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordView.setElevation(2000);
            }
            mVhPor.video_container.addView(recordView);
        }
        if (howManyRecordView(mViewHolderLand.video_container) < 1) {
            RecordView recordViewLand = new RecordView(this, binder.getServiceIns().recordSecs, new RecordView.OnProgressChanged() {
                @Override
                public void onProgress(int progress) {
                    binder.getServiceIns().recordSecs = progress;
                }
            });
            ConstraintLayout.LayoutParams viewlpLand = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewlpLand.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            viewlpLand.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            viewlpLand.rightMargin = 20;
            viewlpLand.topMargin = 20;
            recordViewLand.setLayoutParams(viewlpLand);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordViewLand.setElevation(2000);
            }
            mViewHolderLand.video_container.addView(recordViewLand);
        }
    }

    /**
     * dataBean is read before super.onCreate. The service is both started and bound: starting
     * keeps it running apart from this binding until releaseService stops it, and binding delivers
     * the connection callback that builds the screen. The isRegistered check guards against
     * registering twice, which EventBus rejects with an exception.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The device bean travels in the service intent under the same "devicebean" key.
        Intent intent = new Intent(this, IPCLiveService.class);
        intent.putExtra("devicebean", dataBean);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the portrait holder and wires it. setTextureView(true) attaches the portrait texture
     * view to the player here, before the layout becomes the content view, so binder must already
     * be set. The title bar, ctrl pane, huifang and action-button listeners are set here; the
     * menu-bar icons are wired in commonInit.
     */
    private void initPortraitView(View view) {
        mVhPor = new ViewHolderPor(view);
        setTextureView(true);
        View titleLine = mVhPor.titlebar.findViewById(R.id.title_line);
        titleLine.setVisibility(View.GONE);

        // Opens playback only after attributes are loaded, because it passes their storage status
        // along.
        mVhPor.img_huifang.setOnClickListener(new View.OnClickListener() {   //视频回放
            @Override
            public void onClick(View v) {
                if(lastAttrsBean==null) return;
                Intent intent = new Intent(DeviceCtrlActivity.this, PlayBackActivity.class);
                intent.putExtra("devicebean", dataBean);
                intent.putExtra(STORAGE_STATUS_BEAN, lastAttrsBean.getData().getStorageStatus());
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });

        // Uses the product name when the nickname is null or empty.
        String title = dataBean.getNickName() == null || dataBean.getNickName().equals("") ?
                dataBean.getProductName() : dataBean.getNickName();
        mVhPor.titlebar.setTitle(title);
        mVhPor.titlebar.setTransTitleBarBG();
        mVhPor.titlebar.setAllTextColor(Color.WHITE);
        updateUI(BtnStateManager.PAIZHAO_HAS_CHANGED | BtnStateManager.LUZHI_HAS_CHANGED | BtnStateManager.JIANGHUA_HAS_CHANGED | BtnStateManager.BAOJING_HAS_CHANGED | 16);
        mVhPor.titlebar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lastAttrsBean==null){
                    FeiyuLog.e("还未获取到物的属性");
                    return;
                }
                Intent intent = new Intent(aContext, DeviceInfoActivity.class);
                intent.putExtra("devicebean", dataBean);
                startActivity(intent);
                NiceEffects.comeAnim(aContext);
            }
        });
        // The back arrow finishes, plays the exit animation and stops the service. onDestroy calls
        // releaseService again, and stopService for a service that is no longer running does
        // nothing and returns false.
        mVhPor.titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                NiceEffects.goAnim(aContext);
                releaseService();
            }
        });
        // Throttle: a drag event within 250 ms of the last sent command is dropped, not queued.
        // lastHandleTime starts at 0, so the first event always passes. Example: for events 100 ms
        // and 260 ms after a sent command, the first is dropped and the second is sent.
        mVhPor.ctrlPane.setOnDragListener(new CtrlPanelView.OnDragListener() {
            final int TIME_INTERVAL = 250;
            long lastHandleTime = 0;

            @Override
            public void onDrag(int actionType, int step) {
                long curtime = System.currentTimeMillis();
                if ((curtime - lastHandleTime) < TIME_INTERVAL) return;
                invokeService(actionType, step);
                this.lastHandleTime = curtime;
            }

            // Only the log line goes to the UI thread; moveSight runs on the thread that delivered
            // the drag.
            private void invokeService(final int actionType, final int step) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FeiyuLog.d("现在:actionType" + actionType + "---step-" + step);
                    }
                });
                moveSight(actionType, step);
            }
        });
        mVhPor.btn_paizhao_container.setOnClickListener(paiZhaoClickCallback);
        mVhPor.btn_container_cloudstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceCtrlActivity.this.aContext, CloudDiskActivity.class);
                intent.putExtra("devicebean", dataBean);
                DeviceCtrlActivity.this.startActivity(intent);
                NiceEffects.comeAnim(DeviceCtrlActivity.this.aContext);
            }
        });
        mVhPor.btn_container_luzhi.setOnClickListener(luzhiClickCallback);
        mVhPor.btn_container_speak.setOnClickListener(jianghuaClickCallback);
        mVhPor.btn_container_ring.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a panel device no command is sent and the button state is left
                // unchanged.
                if (binder.getPanDevice() == null) return;
                int newState;//准备修改为的状态
                // baojing STATUS_ENABLE sends AlarmWarningSound 1 and moves to STATUS_ACTIVE. Any
                // other state sends 0 and moves to STATUS_ENABLE. The payload is
                // {"iotId":…,"items":{"AlarmWarningSound":n}}. The button state changes without
                // waiting for the reply.
                if (binder.getBtnStateManager().baojing_btn_state == BtnStateManager.STATUS_ENABLE) {//如果报警按钮还未被按下
                    newState = 1;
                } else {//如果报警按钮已被按下
                    newState = 0;
                }
                JSONObject jsonObject = new JSONObject();
                JSONObject items = new JSONObject();
                try {
                    jsonObject.put("iotId", dataBean.getIotId());
                    items.put("AlarmWarningSound", newState);
                    jsonObject.put("items", items);
                } catch (JSONException e) {
                    FeiyuLog.e("json转换异常");
                    return;
                }
                DevicePresenter.getIns().changeDeviceAttr(binder.getPanDevice(), DeviceCtrlActivity.this, jsonObject.toString());
                if (newState == 1) {
                    binder.getBtnStateManager().baojing_btn_state = BtnStateManager.STATUS_ACTIVE;
                } else {
                    binder.getBtnStateManager().baojing_btn_state = BtnStateManager.STATUS_ENABLE;
                }
                updateUI(BtnStateManager.BAOJING_HAS_CHANGED);
            }
        });
    }
    /**
     * Refreshes the IoT credential asynchronously. On success it queries the VIP expiry for this
     * device with the refreshed identity, and the reply arrives in onGetExpireTime. A failed
     * refresh does nothing, and a null manager only shows a toast.
     */
    private void getVipExpireTime() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(getApplication());
        if (ioTCredentialManage == null) {
            ToastUtil.show(aContext, "获取用户数据时失败");
            return;
        }
        ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                PaymentPresenter.getIns().queryVipExpireTime(dataBean.getIotId(), ioTCredentialData.identity, DeviceCtrlActivity.this);
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
            }
        });
    }

    /**
     * Counts AnBaLoading children. showVideoLoading adds an overlay only when this count is 0,
     * which keeps at most one per container.
     */
    private int howManyLoadingView(ViewGroup viewGroup) {
        int count = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof AnBaLoading) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts RecordView children for the one-per-container check in showStartRecord.
     */
    private int howManyRecordView(ViewGroup viewGroup) {
        int count = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RecordView) {
                count++;
            }
        }
        return count;
    }

    /**
     * Acts on both containers at once, so the hidden layout already matches when the screen
     * rotates. Hiding removes the first AnBaLoading in each container. Showing adds one only where
     * none exists, so repeated IPCLIVE_BUFFERING events do not stack overlays. The overlay is
     * centred by constraining all four sides to the parent, with elevation 1000, below
     * RecordView's 2000.
     */
    public void showVideoLoading(boolean isShown) {
        if (!isShown) {
            for (int i = 0; i < mVhPor.video_container.getChildCount(); i++) {
                View child = mVhPor.video_container.getChildAt(i);
                if (child instanceof AnBaLoading) {
                    mVhPor.video_container.removeView(child);
                    break;
                }
            }
            for (int i = 0; i < mViewHolderLand.video_container.getChildCount(); i++) {
                View child = mViewHolderLand.video_container.getChildAt(i);
                if (child instanceof AnBaLoading) {
                    mViewHolderLand.video_container.removeView(child);
                    break;
                }
            }
        } else {
            if (howManyLoadingView(mVhPor.video_container) < 1) {
                AnBaLoading loadingView = new AnBaLoading(this);
                ConstraintLayout.LayoutParams viewlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewlp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                loadingView.setLayoutParams(viewlp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadingView.setElevation(1000);
                }
                mVhPor.video_container.addView(loadingView);
            }
            if (howManyLoadingView(mViewHolderLand.video_container) < 1) {
                AnBaLoading loadingViewLand = new AnBaLoading(this);
                ConstraintLayout.LayoutParams viewlp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewlp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                viewlp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                loadingViewLand.setLayoutParams(viewlp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadingViewLand.setElevation(1000);
                }
                mViewHolderLand.video_container.addView(loadingViewLand);
            }
        }
    }

    /**
     * Runs once the binder is set. The portrait layout is inflated, wired and made the content
     * view; the landscape layout is inflated and wired but kept aside. Inflating against the decor
     * view with attachToRoot false resolves the root's layout params without attaching it.
     * commonInit must come after both holders exist, since it wires both and updateUI returns
     * early while either is null. Then the device attributes and the VIP expiry are requested.
     */
    private void onBinderInitOk() {
        ViewGroup layoutContainer = (ViewGroup) this.getWindow().getDecorView();
        if (portraitView == null) {
            portraitView = LayoutInflater.from(this).inflate(R.layout.activity_device_ctrl, layoutContainer, false);
            initPortraitView(portraitView);
            setContentView(portraitView);
        }
        if (landView == null) {
            landView = LayoutInflater.from(this).inflate(R.layout.activity_device_ctrl_land, layoutContainer, false);
            initLandView(landView);
        }
        commonInit();
        // This activity is passed as the callback for the attributes reply.
        DevicePresenter.getIns().getObjectAttrs(binder.getPanDevice(), this);
        getVipExpireTime();
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including undefined, counts as not
     * portrait.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Looks the boxes up with the activity's findViewById, so it finds them in whichever layout is
     * the content view; it is called only from the landscape touch handler. INVISIBLE keeps their
     * space in the layout.
     */
    private void showOrHideBtns() {
        View btnsBox = findViewById(R.id.ver_btn_box);
        View btnsBox2 = findViewById(R.id.bbbb);
        if (land_show_btns) {
            btnsBox.setVisibility(View.VISIBLE);
            btnsBox2.setVisibility(View.VISIBLE);
        } else {
            btnsBox.setVisibility(View.INVISIBLE);
            btnsBox2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the listeners both layouts share and starts the orientation sensor. It then redraws
     * the menu bar and shows the bit rate for 15 readings 400 ms apart, about 6 seconds.
     */
    private void commonInit() {
        mVhPor.menu_img_screen_on.setOnClickListener(orientationSwitchListener);
        mViewHolderLand.menu_img_screen_on.setOnClickListener(orientationSwitchListener);
        // A reconnect replaces the listener; onDestroy disables the last one.
        if (orientationListener != null) orientationListener.disable();
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (Math.abs(rotation + 0) < 5) {
                    rotation = 0;
                } else if (Math.abs(rotation - 90) < 5) {
                    rotation = 90;
                } else if (Math.abs(rotation - 180) < 5) {
                    rotation = 180;
                } else if (Math.abs(rotation - 270) < 5) {
                    rotation = 270;
                }
                // Near 0 and 180 the listener requests portrait and reverse portrait unless
                // landscape is locked, and clears the portrait lock. Near 90 and 270 it requests
                // reverse landscape and landscape unless portrait is locked, and clears the
                // landscape lock. Reaching the locked orientation is what releases its lock.
                switch (rotation) {
                    case 0://设备是竖着的
                        if (!orientationLandscapeLocked) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            orientationPortraitLocked = false;
                        }
                        break;
                    case 90:
                        if (!orientationPortraitLocked) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            orientationLandscapeLocked = false;
                        }
                        break;
                    case 270:
                        if (!orientationPortraitLocked) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            orientationLandscapeLocked = false;
                        }
                        break;
                    case 180:
                        if (!orientationLandscapeLocked) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            orientationPortraitLocked = false;
                        }
                        break;
                }
            }
        };
        orientationListener.enable();
        mVhPor.menu_img_voice_on.setOnClickListener(voiceListener);
        mViewHolderLand.menu_img_voice_on.setOnClickListener(voiceListener);
        mVhPor.menu_txt_gaoqing.setOnClickListener(videoQualityListener);
        mViewHolderLand.menu_txt_gaoqing.setOnClickListener(videoQualityListener);
        mVhPor.menu_img_share.setOnClickListener(shareListener);
        mViewHolderLand.menu_img_share.setOnClickListener(shareListener);
        mVhPor.menu_img_zanting.setOnClickListener(pauseListener);
        mViewHolderLand.menu_img_zanting.setOnClickListener(pauseListener);
        updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
        setBitRate(15, 400);
    }

    /**
     * Shows the player's current bitRate and reposts itself every jiangeInms ms, count times in
     * all, then hides the label. The thresholds are powers of 1000 and integer division truncates:
     * 999 shows 999B/S, 2,345 shows 2KB/S, and 1,500,000 shows 1MB/S. If binder or the player is
     * missing, the chain ends without hiding the label.
     */
    private void setBitRate(final int count, final int jiangeInms) {
        if (binder == null) return;
        if (binder.getLivePlayer() == null) return;
        if (count > 0) {
            int bitRate = binder.getLivePlayer().getCurrentPlayInfo().bitRate;
            String str_bitrate;
            if (bitRate < 1000) {
                str_bitrate = bitRate + "B/S";
            } else if (bitRate < 1000000) {
                str_bitrate = (bitRate / 1000) + "KB/S";
            } else {
                str_bitrate = (bitRate / 1000000) + "MB/S";
            }
            mVhPor.txt_bit_rate.setText(str_bitrate);
            // Each step posts the next with count - 1, so one call gives count readings followed
            // by one hide.
            MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBitRate(count - 1, jiangeInms);
                }
            }, jiangeInms);
        } else {
            mVhPor.txt_bit_rate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collects the TextureView children first and removes them afterwards, because removing inside
     * the index loop would shift the next child into the current index and skip it.
     */
    private void removeAlreadyExistsTextureView(ViewGroup videoContainer) {
        List<TextureView> removeList = new ArrayList<>();
        for (int i = 0; i < videoContainer.getChildCount(); i++) {
            if (videoContainer.getChildAt(i) instanceof TextureView) {
                removeList.add((TextureView) videoContainer.getChildAt(i));
            }
        }
        for (TextureView view : removeList) {
            videoContainer.removeView(view);
        }
    }

    /**
     * Builds a ZoomableTextureView that fills the container: size 0 with all four sides
     * constrained to the parent. It adds the view after removing any earlier TextureView from that
     * container, and hands it to the player. Portrait taps show the bit rate again; landscape
     * touches are handled below.
     */
    private void setTextureView(boolean is_portrait) {
        if (is_portrait) {//竖屏
            removeAlreadyExistsTextureView(mVhPor.video_container);
            ConstraintLayout.LayoutParams vp = new ConstraintLayout.LayoutParams(0, 0);
            vp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ZoomableTextureView textureView = new ZoomableTextureView(this);
            textureView.setLayoutParams(vp);
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override//点击展示比特率
                public void onClick(View view) {
                    // The label stays visible while a chain is running, so taps during a chain do
                    // not start another.
                    if (mVhPor.txt_bit_rate.getVisibility() == View.VISIBLE) return;
                    mVhPor.txt_bit_rate.setVisibility(View.VISIBLE);
                    setBitRate(15, 400);
                }
            });
            mVhPor.video_container.addView(textureView);
            binder.getLivePlayer().setTextureView(textureView);
        } else {//横屏
            removeAlreadyExistsTextureView(mViewHolderLand.video_container);
            ConstraintLayout.LayoutParams vp = new ConstraintLayout.LayoutParams(0, 0);
            vp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            vp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ZoomableTextureView textureView = new ZoomableTextureView(this);
            textureView.setLayoutParams(vp);
            mViewHolderLand.video_container.addView(textureView);
            binder.getLivePlayer().setTextureView(textureView);
            // The touch listener goes on the new texture view, whatever else the container holds.
            // Returning true consumes every event, so the view's own onTouchEvent does not
            // receive them.
            textureView.setOnTouchListener(new View.OnTouchListener() {
                // A touch that moves under 30 px on both axes counts as a tap and toggles the
                // button boxes. A longer swipe sends moveSight along its larger axis with step 3:
                // right gives direction 1, left 0, down 3 and up 2, and equal offsets count as
                // vertical. Example: down at (100,100) and up at (180,110) give offsets 80 and 10,
                // so direction 1. Up at (110,120) gives a largest offset of 20, so it is a tap.
                int downX, downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            FeiyuLog.e("按下的x坐标是: " + downX);
                            FeiyuLog.e("按下的y坐标是: " + downY);
                            break;
                        case MotionEvent.ACTION_UP:
                            int xOffset = (int) (event.getX() - downX);
                            int yOffset = (int) (event.getY() - downY);
                            FeiyuLog.e("xOffset is " + xOffset);
                            FeiyuLog.e("yOffset is " + yOffset);
                            if (Math.max(Math.abs(xOffset), Math.abs(yOffset)) < 30) {//移动小于30px将视为点击事件
                                land_show_btns = !land_show_btns;
                                showOrHideBtns();
                            } else {
                                int direction;
                                if (Math.abs(xOffset) > Math.abs(yOffset)) {
                                    direction = xOffset > 0 ? 1 : 0;
                                } else {
                                    direction = yOffset > 0 ? 3 : 2;
                                }
                                moveSight(direction, 3);
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Stops playback when the screen is hidden, unless an orientation change is flagged. onRestart
     * pairs with it through recoverLive.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!screenOrientationChanging) {
            stopLive();
            FeiyuLog.e("ctrl界面的onstop执行了..");
        }
    }

    /**
     * Fling-to-exit is allowed only in portrait; onExitByFling then stops the service.
     */
    @Override
    protected boolean allowFlingFinish() {
        return isPortrait();
    }

    /**
     * Resumes what onStop stopped. recoverLive acts only when the player is in state 4.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recoverLive();
    }

    /**
     * Stops only from play states 2 or 3. Any other state, or a missing binder or player, leaves
     * the player alone.
     */
    private void stopLive() {
        if (binder == null) return;
        if (binder.getLivePlayer() == null) return;
        if (binder.getLivePlayer().getPlayState() != 3
                && binder.getLivePlayer().getPlayState() != 2)
            return;
        binder.getLivePlayer().stop();
    }

    private void recoverLive() {
        if (binder == null) return;
        if (binder.getLivePlayer() == null) return;
        if (binder.getLivePlayer().getPlayState() != 4) return;
        binder.getLivePlayer().prepare();
    }

    /**
     * Stops the started service. While this activity is still bound, the service stays up until
     * unbindService in onDestroy, because a bound service is destroyed only once it is both
     * stopped and unbound.
     */
    private void releaseService() {
        Intent intent = new Intent(this, IPCLiveService.class);
        stopService(intent);
    }

    /**
     * Sends a PTZActionControl service call as
     * {"identifier":"PTZActionControl","iotId":…,"args":{"ActionType":direction,"Step":stepUnit}}.
     * Callers pass either the ctrl pane's values or the landscape swipe mapping. A failed call or
     * an AError result shows a toast; success shows nothing.
     */
    private void moveSight(int direction, int stepUnit) {
        JSONObject args = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("ActionType", direction);
            params.put("Step", stepUnit);
            args.put("identifier", "PTZActionControl");
            args.put("iotId", dataBean.getIotId());
            args.put("args", params);
        } catch (JSONException e) {
            FeiyuLog.e("步进控制json转换异常");
            return;
        }
        binder.getPanDevice().invokeService(args.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                if (!isSuccess || o instanceof AError) {
                    ToastUtil.show(aContext, "步进控制失败");
                }
            }
        });
    }

    /**
     * Builds {"iotId":…,"items":{"MicSwitch":1 or 0}} and sends it as a property change, with this
     * activity as the callback.
     */
    private void manageDeviceMicState(boolean state) {
        JSONObject jsonObject = new JSONObject();
        JSONObject items = new JSONObject();
        try {
            jsonObject.put("iotId", dataBean.getIotId());
            items.put("MicSwitch", state ? 1 : 0);
            jsonObject.put("items", items);
        } catch (JSONException e) {
            FeiyuLog.e("json转换异常");
            return;
        }
        DevicePresenter.getIns().changeDeviceAttr(binder.getPanDevice(), this, jsonObject.toString());
    }

    /**
     * In landscape, back turns the screen to portrait and locks it instead of leaving. Only in
     * portrait does back leave the screen and stop the service.
     */
    @Override
    public void onBackPressed() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            orientationPortraitLocked = true;
            orientationLandscapeLocked = false;
        } else {
            super.onBackPressed();
            releaseService();
        }
    }


    /**
     * All three subscribers take Object, so EventBus delivers every event posted on the default
     * bus to each of them. Each casts to Message and filters on what (IPCLIVE_*). Only Message
     * events may be posted while this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateBuffering(Object obj) {
        Message msg = (Message) obj;
        switch (msg.what) {
            // Buffering shows the loading overlay in both layouts.
            case Message.IPCLIVE_BUFFERING:
                showVideoLoading(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateReady(Object obj) {
        Message msg = (Message) obj;
        switch (msg.what) {
            // Ready hides the overlay and marks the play button as playing.
            case Message.IPCLIVE_READY:
                FeiyuLog.e("接收到IPCLIVE_READY事件");
                showVideoLoading(false);
                setVideoIsPlaying(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateEnded(Object obj) {
        Message msg = (Message) obj;
        switch (msg.what) {
            // Ended marks the play button as stopped and hides the overlay.
            case Message.IPCLIVE_ENDED:
                setVideoIsPlaying(false);
                showVideoLoading(false);
                break;
        }
    }

    /**
     * Keeps the menu-bar play icon in step with the player events; a missing binder skips the
     * update.
     */
    private void setVideoIsPlaying(boolean isplaying) {
        if (binder == null) return;
        binder.getBtnStateManager().menus_bar_play_state_is_playing = isplaying;
        updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
    }

    @Override
    protected void onDestroy() {
        // Unbinding alone does not stop the started service, so a screen closed by any path
        // releases it too; the next camera's live screen then starts a service of its own.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // unbindService takes the same connection object that onCreate passed to bindService.
        unbindService(serviceConnection);
        releaseService();
        if (orientationListener != null) orientationListener.disable();
    }

    /**
     * Parses the reply into ObjAttrsBean and seeds the button state from it. StreamVideoQuality 2
     * means high and MicSwitch 1 means voice on, and each is skipped when absent. Example: quality
     * 0 and mic 1 give standard quality and voice on.
     */
    @Override
    public void onGetAttrsOk(final Object res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeiyuLog.e("获取属性成功,之后将设置界面...");
                lastAttrsBean = JSON.parseObject(res.toString(), ObjAttrsBean.class);
                if (lastAttrsBean.getData().getStreamVideoQuality() != null) {
                    binder.getBtnStateManager().menus_bar_mp4quality_state_is_hign =
                            lastAttrsBean.getData().getStreamVideoQuality().getValue() == 2;
                }
                if (lastAttrsBean.getData().getMicSwitch() != null) {
                    binder.getBtnStateManager().menus_bar_voice_state_is_on =
                            lastAttrsBean.getData().getMicSwitch().getValue() == 1;
                }
                // An alarm value of 1 sets STATUS_ACTIVE. Any other value leaves baojing_btn_state
                // as it was.
                if (lastAttrsBean.getData().getAlarmWarningSound().getValue() == 1) {
                    binder.getBtnStateManager().baojing_btn_state = BtnStateManager.STATUS_ACTIVE;
                }
                // BAOJING_HAS_CHANGED only touches portrait views, so it is skipped in landscape.
                if (!isPortrait()) {
                    updateUI(BtnStateManager.MENUSBAR_HAS_CHANGED);
                } else {
                    updateUI(BtnStateManager.BAOJING_HAS_CHANGED | BtnStateManager.MENUSBAR_HAS_CHANGED);
                }
            }
        });
    }

    /**
     * Failure is only logged. lastAttrsBean stays as it was, so before a first success the huifang
     * and info buttons stay inactive.
     */
    @Override
    public void onGetAttrsFail(Object res) {
        FeiyuLog.d("获取物的属性失败");
    }

    /**
     * Nothing to do on success: each sender already updated its button state when it sent the
     * request.
     */
    @Override
    public void onSetPropertiesOk() {

    }

    /**
     * Only a toast; the button state set when the request was sent stays as it is.
     */
    @Override
    public void onSetPropertiesFail() {
        ToastUtil.show(aContext, "设置属性失败");
    }

    /**
     * Share results are shown on the UI thread, since the presenter's calling thread is not
     * assumed here.
     */
    @Override
    public void onShareFail(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "分享失败:" + reason);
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

    /**
     * whatToUpdate is a bit set of BtnStateManager's *_HAS_CHANGED flags. BAOJING touches portrait
     * views only, and MENUSBAR is the menu bar's play, voice and quality state. Other bits, such as
     * 16, have no branch. Nothing happens until the binder and both view holders exist. Each
     * branch reads its state when the posted runnable runs, not when updateUI is called.
     */
    public void updateUI(int whatToUpdate) {
        if (binder == null) return;
        if (mVhPor == null || mViewHolderLand == null) return;
        // Each test checks its flag's bits in whatToUpdate, so several flags can be OR'ed into one
        // call and each matching block posts its own redraw.
        if ((whatToUpdate & BtnStateManager.PAIZHAO_HAS_CHANGED) == BtnStateManager.PAIZHAO_HAS_CHANGED) {
            MyApp.SOLE_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Portrait shows black text and a black icon when enabled, and the active
                    // colour with a red icon when active. Landscape shows a gray or a red icon. A
                    // state that is neither leaves the last drawing in place.
                    switch (binder.getBtnStateManager().paizhao_btn_state) {
                        case BtnStateManager.STATUS_ENABLE:
                            mVhPor.txt_paizhao.setTextColor(Color.BLACK);
                            mVhPor.img_paizhao.setImageResource(R.drawable.camera_black);    //拍照
                            mViewHolderLand.img_paizhao.setImageResource(R.drawable.camera_gray);
                            break;
                        case BtnStateManager.STATUS_ACTIVE:
                            mVhPor.txt_paizhao.setTextColor(BtnStateManager.TXT_COLOR_ACTIVE);
                            mVhPor.img_paizhao.setImageResource(R.drawable.camera_red);
                            mViewHolderLand.img_paizhao.setImageResource(R.drawable.camera_red);
                            break;
                    }
                }
            });
        }
        if ((whatToUpdate & BtnStateManager.LUZHI_HAS_CHANGED) == BtnStateManager.LUZHI_HAS_CHANGED) {
            MyApp.SOLE_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    switch (binder.getBtnStateManager().luzhi_btn_state) {
                        case BtnStateManager.STATUS_ENABLE:
                            mVhPor.txt_luzhi.setTextColor(Color.BLACK);
                            mVhPor.img_luzhi.setImageResource(R.drawable.video_black);
                            mViewHolderLand.img_luzhi.setImageResource(R.drawable.video_gray);
                            break;
                        case BtnStateManager.STATUS_ACTIVE:
                            mVhPor.txt_luzhi.setTextColor(BtnStateManager.TXT_COLOR_ACTIVE);
                            mVhPor.img_luzhi.setImageResource(R.drawable.video_red);
                            mViewHolderLand.img_luzhi.setImageResource(R.drawable.video_red);
                            break;
                    }
                }
            });
        }
        if ((whatToUpdate & BtnStateManager.JIANGHUA_HAS_CHANGED) == BtnStateManager.JIANGHUA_HAS_CHANGED) {
            MyApp.SOLE_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    switch (binder.getBtnStateManager().jianghua_btn_state) {
                        case BtnStateManager.STATUS_ENABLE:
                            mVhPor.txt_speak.setTextColor(Color.BLACK);
                            mVhPor.img_speak.setImageResource(R.drawable.speak_black);
                            mViewHolderLand.img_speak.setImageResource(R.drawable.speak_gray);
                            break;
                        case BtnStateManager.STATUS_ACTIVE:
                            mVhPor.txt_speak.setTextColor(BtnStateManager.TXT_COLOR_ACTIVE);
                            mVhPor.img_speak.setImageResource(R.drawable.speak_red);
                            mViewHolderLand.img_speak.setImageResource(R.drawable.speak_red);
                            break;
                    }
                }
            });
        }
        if ((whatToUpdate & BtnStateManager.BAOJING_HAS_CHANGED) == BtnStateManager.BAOJING_HAS_CHANGED) {
            MyApp.SOLE_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    switch (binder.getBtnStateManager().baojing_btn_state) {
                        case BtnStateManager.STATUS_ENABLE:
                            mVhPor.txt_ring.setTextColor(Color.BLACK);
                            mVhPor.img_ring.setImageResource(R.drawable.ring_black);
                            break;
                        case BtnStateManager.STATUS_ACTIVE:
                            mVhPor.txt_ring.setTextColor(BtnStateManager.TXT_COLOR_ACTIVE);
                            mVhPor.img_ring.setImageResource(R.drawable.ring_red);
                            break;
                    }
                }
            });
        }
        // Redraws the three menu-bar items in both layouts from their flags: the play or pause
        // icon, voice on or off, and the quality label text.
        if ((whatToUpdate & BtnStateManager.MENUSBAR_HAS_CHANGED) == BtnStateManager.MENUSBAR_HAS_CHANGED) {
            MyApp.SOLE_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (binder.getBtnStateManager().menus_bar_play_state_is_playing) {
                        mVhPor.menu_img_zanting.setImageResource(R.drawable.video_pause);
                        mViewHolderLand.menu_img_zanting.setImageResource(R.drawable.video_pause);
                    } else {
                        mVhPor.menu_img_zanting.setImageResource(R.drawable.video_start);
                        mViewHolderLand.menu_img_zanting.setImageResource(R.drawable.video_start);
                    }
                    if (binder.getBtnStateManager().menus_bar_voice_state_is_on) {
                        mVhPor.menu_img_voice_on.setImageResource(R.drawable.voice_on);
                        mViewHolderLand.menu_img_voice_on.setImageResource(R.drawable.voice_on);
                    } else {
                        mVhPor.menu_img_voice_on.setImageResource(R.drawable.voice_off);
                        mViewHolderLand.menu_img_voice_on.setImageResource(R.drawable.voice_off);
                    }
                    if (binder.getBtnStateManager().menus_bar_mp4quality_state_is_hign) {
                        mViewHolderLand.menu_txt_gaoqing.setText("高清");
                        mVhPor.menu_txt_gaoqing.setText("高清");
                    } else {
                        mViewHolderLand.menu_txt_gaoqing.setText("标清");
                        mVhPor.menu_txt_gaoqing.setText("标清");
                    }
                }
            });
        }
    }

    /**
     * Leaving by fling also stops the service, as the back arrow and the back key in portrait do.
     */
    @Override
    protected void onExitByFling() {
        super.onExitByFling();
        releaseService();
    }

    /**
     * No layout id: the content view is set from onBinderInitOk and onConfigurationChanged, using
     * the kept layouts.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Caches the reply, then reminds only VIP devices with fewer than 7 days left, at most once
     * per 24 hours per device. The last reminder time is stored under "last_remind_time" plus the
     * iotId and defaults to 0, so the first check always reminds. Example: a reminder 23 hours ago
     * is skipped, while one 25 hours ago shows the toast and stores the current time.
     */
    @Override
    public void onGetExpireTime(IsVipBean data) {
        lastIsVipBeanMaps.put(dataBean.getIotId(), data);
        if (!data.getData().isIsVip()) return;
        if (data.getData().getVipDays() < 7) {
            long lastRemindTime = SPUtil.getIns().getLong("last_remind_time" + dataBean.getIotId(), 0);
            // 24 * 60 * 60 * 1000 is one day in ms, 86,400,000, which fits in an int before it is
            // compared with the long difference.
            if (System.currentTimeMillis() - lastRemindTime > 24 * 60 * 60 * 1000) {
                ToastUtil.show(aContext, "您的云存套餐时间已不足7天");
                SPUtil.getIns().edit().putLong("last_remind_time" + dataBean.getIotId(), System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Holds the portrait layout's views, found once from its root. Several ids also exist in the
     * landscape layout, but each holder searches only its own root, so the two sets never mix.
     */
    public static class ViewHolderPor {
        public View rootView;
        public CustomTitleBar titlebar;
        public ConstraintLayout video_container;
        public ImageView menu_img_zanting;
        public ImageView menu_img_voice_on;
        public TextView menu_txt_gaoqing;
        public ImageView menu_img_share;
        public ImageView menu_img_screen_on;
        public ImageView img_huifang;
        public CtrlPanelView ctrlPane;
        public TextView txt_paizhao;
        public ImageView img_paizhao;
        public ConstraintLayout btn_paizhao_container;
        public TextView txt_luzhi;
        public TextView txt_bit_rate;
        public ImageView img_luzhi;
        public ConstraintLayout btn_container_luzhi;
        public TextView txt_speak;
        public ImageView img_speak;
        public ConstraintLayout btn_container_speak;
        public TextView txt_ring;
        public ImageView img_ring;
        public ConstraintLayout btn_container_ring;
        public TextView txt_cloudstore;
        public ImageView img_cloudstore;
        public ConstraintLayout btn_container_cloudstore;

        public ViewHolderPor(View view) {
            this.rootView = view;
            titlebar = view.findViewById(R.id.titlebar);
            video_container = view.findViewById(R.id.video_container);
            menu_img_zanting = view.findViewById(R.id.menu_img_zanting);
            menu_img_voice_on = view.findViewById(R.id.menu_img_voice_on);
            menu_txt_gaoqing = view.findViewById(R.id.menu_txt_gaoqing);
            menu_img_share = view.findViewById(R.id.menu_img_share);
            menu_img_screen_on = view.findViewById(R.id.menu_img_screen_on);
            img_huifang = view.findViewById(R.id.img_huifang);
            ctrlPane = view.findViewById(R.id.ctrlPane);
            txt_paizhao = view.findViewById(R.id.txt_paizhao);
            img_paizhao = view.findViewById(R.id.img_paizhao);
            btn_paizhao_container = view.findViewById(R.id.btn_paizhao_container);
            txt_luzhi = view.findViewById(R.id.txt_luzhi);
            txt_bit_rate = view.findViewById(R.id.txt_bit_rate);
            img_luzhi = view.findViewById(R.id.img_luzhi);
            btn_container_luzhi = view.findViewById(R.id.btn_container_luzhi);
            txt_speak = view.findViewById(R.id.txt_speak);
            img_speak = view.findViewById(R.id.img_speak);
            btn_container_speak = view.findViewById(R.id.btn_container_speak);
            txt_ring = view.findViewById(R.id.txt_ring);
            img_ring = view.findViewById(R.id.img_ring);
            btn_container_ring = view.findViewById(R.id.btn_container_ring);
            txt_cloudstore = view.findViewById(R.id.txt_cloudstore);
            img_cloudstore = view.findViewById(R.id.img_cloudstore);
            btn_container_cloudstore = view.findViewById(R.id.btn_container_cloudstore);
        }
    }

    /**
     * Holds the landscape layout's views, a subset of the portrait ones. It has no title bar, ctrl
     * pane, ring or cloud-store views, and its paizhao, luzhi and speak buttons are bare icons
     * without text.
     */
    public static class ViewHolderLand {
        public View rootView;
        public ConstraintLayout video_container;
        public ImageView img_paizhao;
        public ImageView img_luzhi;
        public ImageView img_speak;
        public ConstraintLayout ver_btn_box;
        public ImageView menu_img_zanting;
        public ImageView menu_img_voice_on;
        public TextView menu_txt_gaoqing;
        public ImageView menu_img_share;
        public ImageView menu_img_screen_on;
        public ConstraintLayout bbbb;

        public ViewHolderLand(View view) {
            this.rootView = view;
            video_container = view.findViewById(R.id.video_container);
            img_paizhao = view.findViewById(R.id.img_paizhao);
            img_luzhi = view.findViewById(R.id.img_luzhi);
            img_speak = view.findViewById(R.id.img_speak);
            ver_btn_box = view.findViewById(R.id.ver_btn_box);
            menu_img_zanting = view.findViewById(R.id.menu_img_zanting);
            menu_img_voice_on = view.findViewById(R.id.menu_img_voice_on);
            menu_txt_gaoqing = view.findViewById(R.id.menu_txt_gaoqing);
            menu_img_share = view.findViewById(R.id.menu_img_share);
            menu_img_screen_on = view.findViewById(R.id.menu_img_screen_on);
            bbbb = view.findViewById(R.id.bbbb);
        }
    }
}
