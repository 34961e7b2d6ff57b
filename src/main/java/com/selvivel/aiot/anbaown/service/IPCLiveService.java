/*
 * Android service that holds the live-view objects for one bound camera: the live player, the
 * panel device, the two-way intercom and a button state manager. onStartCommand reads the device
 * bean from the intent once and lazily creates the panel device and the player, which prepares
 * itself and starts as soon as it is prepared; player state changes are posted as Message events
 * on EventBus. Clients bind to get a MyBinder, which hands out these objects, lazily creates the
 * intercom and drives local recording, updating isRecording and recordSecs on the service.
 * onDestroy releases the player and the intercom.
 */
package com.selvivel.aiot.anbaown.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.utils.BtnStateManager;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class IPCLiveService extends Service {
    //视屏播放控制器
    LivePlayer livePlayer;
    //正在录像标识
    public boolean isRecording = false;

    //已录制时间
    public int recordSecs = 0;
    //录像文件指针
    File recordFile = null;

    //对讲控制器
    LiveIntercomV2 intercom;

    //绑定的设备实体类
    BindedDevicesBean.DataBean dataBean;
    /**
     * Created once in onStartCommand for dataBean's iotId and handed out through getPanDevice.
     */
    PanelDevice panDevice;

    //按钮状态管理器
    BtnStateManager btnStateManager;


    /**
     * 生命周期函数
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FeiyuLog.e("IPCLiveService-\u521b\u5efa\u4e86");
        // Created in onCreate, so it exists before any client binds.
        btnStateManager = new BtnStateManager();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // dataBean is read from the first intent that carries one; later start commands reuse it
        // even if their intent names another device.
        if (dataBean == null) {
            // With no stored dataBean and a null intent, nothing is created and the service just
            // returns the default start mode.
            if (intent == null) return super.onStartCommand(intent, flags, startId);
            dataBean = (BindedDevicesBean.DataBean) intent.getSerializableExtra("devicebean");
        }


        if (panDevice == null) {
            //获取设备实体，并初始化
            panDevice = new PanelDevice(dataBean.getIotId());

            // The init callback is empty, so the outcome of init is never checked before the
            // device is used.
            panDevice.init(IPCLiveService.this, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                }
            });

        }


        if (livePlayer == null) {
            //初始化播放控制器
            livePlayer = new LivePlayer(getApplicationContext());
            livePlayer.setIPCLiveDataSource(dataBean.getIotId(), 0);
            livePlayer.setReconnectCount(3); //这个是直播断开后的重试次数
            // Only states 2, 3 and 4 are forwarded as EventBus messages; every other state code is
            // dropped.
            livePlayer.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                @Override
                public void onPlayerStateChange(int i) {

                    // 2: 缓冲中
                    if (i == 2) {
                        FeiyuLog.e("onPlayerStateChange--> PlayerState is STATE_BUFFERING");
                        Message msg = new Message(Message.IPCLIVE_BUFFERING, null);
                        EventBus.getDefault().post(msg);
                    }

                    // 3: 就绪
                    if (i == 3) {
                        FeiyuLog.e("onPlayerStateChange--> PlayerState is STATE_READY");

                        Message msg = new Message(Message.IPCLIVE_READY, null);
                        EventBus.getDefault().post(msg);
                    }
                    // 4: 播放结束
                    if (i == 4) {
                        FeiyuLog.e("onPlayerStateChange--> PlayerState is STATE_ENDED");
                        Message msg = new Message(Message.IPCLIVE_ENDED, null);
                        EventBus.getDefault().post(msg);
                    }
                }

            });
            livePlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Playback starts by itself once preparation completes, so clients never need
                    // to call start.
                    livePlayer.start();
                }
            });
            livePlayer.setOnErrorListener(new OnErrorListener() {
                int tryCount = 0;

                @Override
                public void onError(PlayerException e) {
                    // tryCount++ compares the old value: the first error (0) and the second (1)
                    // trigger a new prepare, and the third and every later error are ignored. The
                    // counter is never reset, so this player gets two retries in total.
                    if (tryCount++ < 2) livePlayer.prepare();
                }
            });

            // Starts asynchronous preparation; onPrepared above then starts playback.
            livePlayer.prepare();

        }
        FeiyuLog.d("onstartcommand\u6267\u884c\u5b8c\u6bd5");
        return super.onStartCommand(intent, flags, startId);
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (livePlayer != null) {
            livePlayer.release();
            // Nulling the fields makes the binder getters return null for this instance after
            // destruction.
            livePlayer = null;
        }
        if (intercom != null) {
            intercom.release();
            intercom = null;
        }
        FeiyuLog.e("IPCLiveService-\u88ab\u9500\u6bc1\u4e86");

    }

    //声明一个代理客户端，用于调用服务里的方法
    public class MyBinder extends Binder {
        public IPCLiveService getServiceIns() {

            return IPCLiveService.this;
        }

        //获取播放控制器
        public LivePlayer getLivePlayer() {
            return livePlayer;
        }

        //获取按钮状态管理器
        public BtnStateManager getBtnStateManager() {
            return btnStateManager;
        }

        //获取操作设备的对象
        public PanelDevice getPanDevice() {
            return panDevice;
        }

        //对讲控制器
        public LiveIntercomV2 getLiveIntercomIns() {

            if (intercom == null) {
                // Uses double-talk mode with mono 8 kHz G.711A audio and needs dataBean's iotId,
                // so onStartCommand must have stored a device bean before this is first called.
                intercom = new LiveIntercomV2(IPCLiveService.this, dataBean.getIotId(), LiveIntercomV2.LiveIntercomMode.DoubleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);

                intercom.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
                    @Override
                    public void onTalkReady() {
                        ToastUtil.show(IPCLiveService.this, "\u53ef\u4ee5\u5f00\u59cb\u8bb2\u8bdd\u4e86");
                    }

                    @Override
                    public void onError(LiveIntercomException e) {
                        FeiyuLog.e(e.toString());
                        ToastUtil.show(IPCLiveService.this, "\u5bf9\u8bb2\u53d1\u751f\u9519\u8bef");

                    }

                    @Override
                    public void onRecordBufferReceived(byte[] bytes, int i, int i1) {

                    }

                    @Override
                    public void onRecordStart() {
                        // Live playback is muted while the microphone is recording and set back to
                        // full volume in onRecordEnd.
                        if (getLivePlayer() != null) getLivePlayer().setVolume(0f);
                    }

                    @Override
                    public void onRecordEnd() {
                        if (getLivePlayer() != null) getLivePlayer().setVolume(1f);
                    }
                });
            }
            return intercom;
        }

        //开始录制视频
        public void startRecordVideo(File file) {
            // Without a player nothing is recorded and isRecording stays unchanged.
            if (livePlayer == null) return;
            // The file is kept so stopRecordVideo can ask the media scanner to index the same
            // path.
            recordFile = file;
            livePlayer.startRecordingContent(recordFile);
            isRecording = true;
            recordSecs = 0;


        }

        //停止录制视频
        public boolean stopRecordVideo() {
            //播放器还没准备好
            if (livePlayer == null) return false;
            // The scan broadcast is sent only when the player reports that the recording was
            // saved.
            boolean ifRecordSuccess = livePlayer.stopRecordingContent();
            if (ifRecordSuccess) //录制成功
                //使媒体库赶紧扫描这个视屏文件
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(recordFile))); //录制并保存视频成功
            // The recording flag and counter are reset even when saving failed; recordSecs is set
            // to 0 here and in startRecordVideo, and this class never increments it.
            isRecording = false;
            recordSecs = 0;

            return ifRecordSuccess;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        FeiyuLog.d("onbind\u6267\u884c\u5f00\u59cb");

        // Each bind returns a new MyBinder, and every one of them points to this same service
        // instance and its shared objects.
        return new MyBinder();
    }
}
