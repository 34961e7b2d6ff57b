/*
 * Runs the two playback players and the panel device for one bound device, so that a bound client
 * can drive playback while playback events go out over EventBus. onStartCommand builds each
 * resource lazily: it reads the device bean from the intent, opens a PanelDevice for its iotId,
 * then creates a VodPlayer and an HlsPlayer and wires their listeners. Each player starts itself
 * once it reports prepared, and its state, first-frame and completion callbacks are turned into
 * Message posts. Clients reach the same field instances through MyBinder. onDestroy releases both
 * players and sets them back to null.
 */
package com.selvivel.aiot.anbaown.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.player.HlsPlayer;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields stay null until onStartCommand has run, so a client that binds before the service is
 * started gets nulls from every MyBinder getter except getAttrDelegate.
 */
public class PlayBackService extends Service {
    HlsPlayer hlsPlayer;
    VodPlayer vodPlayer;
    PanelDevice panelDevice;
    /**
     * Read once from the first start intent and kept for the life of the service; later intents
     * cannot switch to another device.
     */
    private BindedDevicesBean.DataBean dataBean;
    /**
     * One flag holder per service instance, created with the service, so every client bound to it
     * sees and changes the same flags.
     */
    private AttrDelegate attrDelegate = new AttrDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent returns before anything is built only while no bean is held
        // yet; once the bean is set, a null intent still reaches the lazy setup below. The first
        // start must carry a serializable DataBean under "devicebean", because its iotId is used
        // next.
        if (dataBean==null) {
            if (intent == null) return super.onStartCommand(intent, flags, startId);
            dataBean = (BindedDevicesBean.DataBean) intent.getSerializableExtra("devicebean");
        }
        if (panelDevice==null) {
            // Built only once; the init callback ignores its result, so nothing here waits for or
            // checks whether init succeeded.
            panelDevice = new PanelDevice(dataBean.getIotId());
            panelDevice.init(PlayBackService.this, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                }
            });

        }

        // The null check makes repeated startService calls reuse this player and its listeners
        // instead of stacking a second set.
        if (vodPlayer == null) {
            vodPlayer = new VodPlayer(getApplicationContext());
            vodPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(PlayerException e) {
                    FeiyuLog.e("e.getCode()" + e.getCode() + "e.getSubCode()" + e.getSubCode() + "回放--VodPlayerException e: " + e.toString());
                }
            });

            //stateReady:   2
            //statePlaying: 3
            //statePause:   4
            vodPlayer.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                @Override
                public void onPlayerStateChange(int playState) {
                    // Only states 2, 3 and 4 post a message; any other state is logged and nothing
                    // else happens.
                    FeiyuLog.d("vodPlayer的播放状态变更了..." + playState);
                    //页面感知
                    if (playState == 2)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISBUFFRING, null);
                        EventBus.getDefault().post(message);
                    }
                    if (playState == 3)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISREADY, null);
                        EventBus.getDefault().post(message);
                    }
                    if (playState == 4)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISENDED, null);
                        EventBus.getDefault().post(message);
                    }
                }
            });

            //vodPlayer加载完毕
            vodPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Prepared is enough to start, so the player begins playing as soon as it
                    // finishes loading, with no separate start call.
                    vodPlayer.start();

                }
            });

            //第一帧到达
            vodPlayer.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
                // Only the VOD player reports a start position; the HLS player posts no
                // PLAYBACK_VIDEO_STARTNOW message. Integer division truncates, so a position of
                // 12750 ms becomes 12.
                @Override
                public void onRenderedFirstFrame() {
                    //第一帧开始，获取时间
                    // getCurrentPosition返回是 ms 单位
                    long left = vodPlayer.getCurrentPosition() / 1000;    // left 单位:秒
                    // PLAYBACK_VIDEO_STARTNOW carries the first-frame position in whole seconds.
                    Message message = new Message(Message.PLAYBACK_VIDEO_STARTNOW, (int) left);
                    EventBus.getDefault().post(message);
                }
            });

            vodPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    //播放完成了。
                    Message message = new Message(Message.PLAYBACK_VIDEO_ISCOMPLETION, null);
                    EventBus.getDefault().post(message);
                }
            });
        }




        if (hlsPlayer == null) {
            // Its listeners mirror the VOD player's error, state, completion and prepared
            // handling, so subscribers get the same Message codes from either player.
            hlsPlayer = new HlsPlayer(getApplicationContext());
            hlsPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(PlayerException e) {
                    FeiyuLog.e("e.getCode()" + e.getCode() + "e.getSubCode()" + e.getSubCode() + "回放--hls-PlayerException e: " + e.toString());
                }
            });

            //stateReady:   2
            //statePlaying: 3
            //statePause:   4
            hlsPlayer.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                @Override
                public void onPlayerStateChange(int playState) {
                    FeiyuLog.d("hlsPlayer的播放状态变更了..." + playState);
                    //页面感知
                    if (playState == 2)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISBUFFRING, null);
                        EventBus.getDefault().post(message);
                    }
                    if (playState == 3)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISREADY, null);
                        EventBus.getDefault().post(message);
                    }
                    if (playState == 4)  {
                        Message message = new Message(Message.PLAYBACK_VIDEO_ISENDED, null);
                        EventBus.getDefault().post(message);
                    }
                }
            });

            hlsPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    //播放完成了。
                    Message message = new Message(Message.PLAYBACK_VIDEO_ISCOMPLETION, null);
                    EventBus.getDefault().post(message);
                }
            });

            //hlsplayer加载完毕
            hlsPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    hlsPlayer.start();
                }
            });
        }

        // Returns the base class result for every path, so restart behaviour is whatever Service
        // gives by default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {    //使用MyBinder对象，返回给activity，activity可以拿到 PlayBackService中的对象
        // A new binder is made per bind, but each one reads the service's live fields, so all
        // clients share the same players and delegate.
        return new MyBinder();
    }


    /**
     * The getters return fields as they are when called, so a player obtained before onDestroy is
     * a released instance, and calls after onDestroy return null.
     */
    public class MyBinder extends Binder {
        public PanelDevice getPanelDevice() {
            return panelDevice;
        }
        public VodPlayer getVodPlayer() {
            return vodPlayer;
        }
        public HlsPlayer getHlsPlayer() {
            return hlsPlayer;
        }
        public AttrDelegate getAttrDelegate() {
            return attrDelegate;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁播放器
        if (vodPlayer != null) {
            // Fields are nulled after release so the binder getters return null rather than a
            // released player; the panel device is left as it is.
            vodPlayer.release();
            vodPlayer = null;
        }
        if (hlsPlayer != null) {
            hlsPlayer.release();
            hlsPlayer = null;
        }
        FeiyuLog.d("playbackservice 被销毁了");

    }

    /**
     * Plain mutable flags, all starting true; nothing in this service reads or writes them, so
     * their meaning is set by the clients that share them.
     */
    public static class AttrDelegate {
        public boolean isPause = true;
        public boolean isVoiceOn = true;
        public boolean isHignQuality = true;
    }
}
