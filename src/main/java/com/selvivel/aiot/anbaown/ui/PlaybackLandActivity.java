/*
 * Shows a device's playback video full-screen in landscape, with all playback work done by a bound
 * PlayBackService. initView binds the service. When the binder arrives, onBinderInitOk wires the
 * four menu buttons and puts a fresh ZoomableTextureView into video_containe: the VOD player gets
 * it when the "istfchecked" extra is true (the default), the HLS player otherwise. Playback state
 * comes back as EventBus Messages that show or remove the loading overlay, switch the pause icon
 * or close the screen. Pause, voice and quality flags live on the binder's attribute delegate, not
 * in this activity, and updateUI redraws the controls from them.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.customview.AnBaLoading;
import com.selvivel.aiot.anbaown.service.PlayBackService;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频横屏
 */
public class PlaybackLandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Device received under "devicebean"; forwarded in the bind intent so the service gets the
     * same device.
     */
    private BindedDevicesBean.DataBean dataBean;
    /**
     * bindService returns at once and the binder arrives later here; every player access waits for
     * onServiceConnected, which hands over to onBinderInitOk.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeiyuLog.e("playbackservice绑定成功,获取binder成功");
            binder = (PlayBackService.MyBinder) service;
            onBinderInitOk();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the binder field keeps its old reference after a disconnect.
            FeiyuLog.e("服务已断开绑定");
        }
    };
    /**
     * Null until onServiceConnected; the click handlers and the texture view setup both
     * dereference it, which is why they are attached only from onBinderInitOk.
     */
    PlayBackService.MyBinder binder;
    ViewHolder vh;
    /**
     * Loading overlay currently inside video_containe, or null when none is shown; the null checks
     * in showVideoLoading and cancelVideoLoading keep at most one.
     */
    AnBaLoading videoLoading;
    /**
     * True selects the VOD player and false the HLS player, both for the surface and for the
     * play/pause button.
     */
    boolean isTFCardChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_land;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so orientation, title and
        // fullscreen settings all come before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");
        // A missing extra defaults to true, which means VOD playback.
        isTFCardChecked = getIntent().getBooleanExtra("istfchecked", true);

        vh = new ViewHolder(getWindow().getDecorView().findViewById(android.R.id.content));
        // Registers the Message subscribers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        vh.menu_img_share.setVisibility(View.INVISIBLE);//不显示分享按钮
        // In landscape the screen button shows the restore icon, and tapping it finishes this
        // activity.
        vh.menu_img_screen_on.setImageResource(R.drawable.screen_off);//设置横向图标的恢复图标

        Intent intent = new Intent(this, PlayBackService.class);
        intent.putExtra("devicebean", dataBean);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
        // serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * onBinder初始化好之后，调用该方法
     */
    private void onBinderInitOk() {
        // Listeners are attached only now, so no tap reaches onClick while binder is still null.
        vh.menu_img_zanting.setOnClickListener(this);
        vh.menu_img_voice_on.setOnClickListener(this);
        vh.menu_txt_gaoqing.setOnClickListener(this);
        vh.menu_img_screen_on.setOnClickListener(this);

        setTextureViewForWhich(isTFCardChecked);
    }

    private void setTextureViewForWhich(boolean isVod) {
        // Clears whatever the container held before, so repeated calls do not stack texture views.
        vh.video_containe.removeAllViews();
        // A size of 0 with all four edges pinned to the parent is ConstraintLayout's
        // match-constraint, so the view fills the container.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                0, 0);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        ZoomableTextureView view = new ZoomableTextureView(this);
        view.setLayoutParams(params);
        // The parent of the screen button is the control bar that taps on the video show and hide.
        final View menu = (View) (vh.menu_img_screen_on.getParent());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each finger-down flips the bar between visible and invisible; returning true
                // consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (menu.getVisibility() == View.VISIBLE) {
                        menu.setVisibility(View.INVISIBLE);
                    } else {
                        menu.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
        vh.video_containe.addView(view);


        // The chosen player drops its old surface before it is given the new view.
        if (isVod) {
            binder.getVodPlayer().clearTextureView();
            binder.getVodPlayer().setTextureView(view);
        } else {
            binder.getHlsPlayer().clearTextureView();
            binder.getHlsPlayer().setTextureView(view);
        }
    }

    /**
     * 视频开始缓冲
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsBuffring(Object o) {
        // A subscriber taking Object receives every posted event, so each handler checks the what
        // code and ignores the others.
        if (((Message) o).what != Message.PLAYBACK_VIDEO_ISBUFFRING) {
            return;
        }
        showVideoLoading();//展示加载
    }

    /**
     * 视频缓冲结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsReady(Object o) {
        if (((Message) o).what != Message.PLAYBACK_VIDEO_ISREADY) {
            return;
        }
        // Ready means buffering is over and playback runs: overlay removed, pause icon shown.
        cancelVideoLoading();//取消加载
        setVideoIsPlaying(true);//视频在播放中
    }

    /**
     * 视频停止
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsEnded(Object o) {
        if (((Message) o).what != Message.PLAYBACK_VIDEO_ISENDED) {
            return;
        }
        // Ended removes the overlay and marks the delegate as paused, showing the start icon.
        cancelVideoLoading();//取消加载
        setVideoIsPlaying(false);//视频暂停中
    }

    /**
     * 视频播放完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsCompletion(Object o) {
        if (((Message) o).what != Message.PLAYBACK_VIDEO_ISCOMPLETION) {
            return;
        }
        // Completion closes the landscape screen.
        finish();
    }

    /**
     * 取消视频加载
     */
    public void cancelVideoLoading() {
        // Wrapped in runOnUiThread so any thread may call it; the null check makes a second cancel
        // do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoLoading == null) {
                    return;
                }
                vh.video_containe.removeView(videoLoading);
                videoLoading = null;
            }
        });
    }

    /**
     * 更新播放状态和按钮ui
     *
     * @param isPlaying
     */
    public void setVideoIsPlaying(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the player's real state in the delegate so the next tap on the pause
                // button chooses the right action; isPlaying true gives isPause false and the
                // pause icon.
                binder.getAttrDelegate().isPause = !isPlaying;
                if (isPlaying) {
                    vh.menu_img_zanting.setImageResource(R.drawable.video_pause);
                } else {
                    vh.menu_img_zanting.setImageResource(R.drawable.video_start);
                }
            }
        });
    }

    /**
     * 展示视频加载
     */
    public void showVideoLoading() {
        // A loading view already shown is kept, so cancelVideoLoading removes the only one.
        if (videoLoading != null) return;
        videoLoading = new AnBaLoading(this);
        // WRAP_CONTENT with all four edges pinned to the parent centers the overlay in the
        // container.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        videoLoading.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the overlay above the texture view on API 21 and later; on older versions
            // only the add order keeps it on top.
            videoLoading.setElevation(1000);
        }
        vh.video_containe.addView(videoLoading);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and unbinds after super.onDestroy, pairing the register and
        // bind done in initView.
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the screen button is the last case.
        if (v.getId() == vh.menu_img_zanting.getId()) {
            //播放/停止的监听
            if (isTFCardChecked) {
                // Reads isPause before flipping it: paused calls start, playing calls pause, on
                // the player picked by isTFCardChecked.
                if (binder.getAttrDelegate().isPause) {
                    //如果是暂停状态，则使其立刻开始
                    binder.getVodPlayer().start();
                } else {
                    binder.getVodPlayer().pause();//如果是播放状态，则使其暂停
                }
            } else {
                if (binder.getAttrDelegate().isPause) {
                    //如果是暂停状态，则使其立刻开始
                    binder.getHlsPlayer().start();
                } else {
                    binder.getHlsPlayer().pause();//如果是播放状态，则使其暂停
                }
            }
            // Flag flipped after the player call; e.g. isPause true, start(), isPause false, then
            // updateUI shows the pause icon.
            binder.getAttrDelegate().isPause = !binder.getAttrDelegate().isPause;
            updateUI();
        } else {
            if (v.getId() == vh.menu_img_voice_on.getId()) {
                // Voice is flipped first and then applied to both players whatever the mode:
                // volume 1 when on, 0 when off.
                binder.getAttrDelegate().isVoiceOn = !binder.getAttrDelegate().isVoiceOn;
                //声音开关的监听
                if (binder.getAttrDelegate().isVoiceOn) {
                    binder.getVodPlayer().setVolume(1);
                    binder.getHlsPlayer().setVolume(1);
                } else {
                    binder.getVodPlayer().setVolume(0);
                    binder.getHlsPlayer().setVolume(0);
                }
                updateUI();
            } else {
                if (v.getId() == vh.menu_txt_gaoqing.getId()) {
                    // Only the flag and label change; no player call is made.
                    binder.getAttrDelegate().isHignQuality = !binder.getAttrDelegate().isHignQuality;
                    //设置高清的监听
                    //只改变本地的，不设置高清
                    updateUI();
                } else {
                    if (v.getId() == vh.menu_img_screen_on.getId()) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Redraws every control from the delegate: paused shows the start icon, playing the pause
     * icon; voice on or off picks its icon; quality true shows the high label, false the standard
     * one.
     */
    private void updateUI() {
        if (binder.getAttrDelegate().isPause) {
            vh.menu_img_zanting.setImageResource(R.drawable.video_start);
        } else {
            vh.menu_img_zanting.setImageResource(R.drawable.video_pause);
        }

        if (binder.getAttrDelegate().isVoiceOn) {
            vh.menu_img_voice_on.setImageResource(R.drawable.voice_on);
        } else {
            vh.menu_img_voice_on.setImageResource(R.drawable.voice_off);
        }

        if (binder.getAttrDelegate().isHignQuality) {
            vh.menu_txt_gaoqing.setText("高清");
        } else {
            vh.menu_txt_gaoqing.setText("标清");
        }
    }

    public static class ViewHolder {
        public View rootView;
        public ConstraintLayout video_containe;
        public ImageView menu_img_zanting;
        public ImageView menu_img_voice_on;
        public TextView menu_txt_gaoqing;
        public ImageView menu_img_share;
        public ImageView menu_img_screen_on;

        /**
         * Looks up each control once from the content root so later code reads fields instead of
         * searching again.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.video_containe = (ConstraintLayout) rootView.findViewById(R.id.video_containe);
            this.menu_img_zanting = (ImageView) rootView.findViewById(R.id.menu_img_zanting);
            this.menu_img_voice_on = (ImageView) rootView.findViewById(R.id.menu_img_voice_on);
            this.menu_txt_gaoqing = (TextView) rootView.findViewById(R.id.menu_txt_gaoqing);
            this.menu_img_share = (ImageView) rootView.findViewById(R.id.menu_img_share);
            this.menu_img_screen_on = (ImageView) rootView.findViewById(R.id.menu_img_screen_on);
        }
    }

    @Override
    protected boolean allowFlingFinish() {
        return false;
    }
}
