/*
 * Plays back a camera's recordings from either its TF card, through the service's VOD player and
 * an event picture list, or cloud storage, through its HLS player and a record file list. The
 * players and the shared pause, voice and quality flags live in PlayBackService and are reached
 * through the binder, so most setup waits until onServiceConnected calls afterBindServiceInit.
 * adapter.tfChecked picks the mode everywhere: tab clicks, date picks and month changes arrive as
 * EventBus Message posts and re-query VideoPresenter, whose callbacks fill the adapter and the
 * drag bar's gray marks. Dragging the time bar seeks and scrolls the list, and tapping a row
 * restarts the matching player at that row's time.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.CloudVideoListBean;
import com.selvivel.aiot.anbaown.bean.EventPicListBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.ObjAttrsBean;
import com.selvivel.aiot.anbaown.customview.AnBaLoading;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.customview.MyCalendarView;
import com.selvivel.aiot.anbaown.customview.TimeDragBar;
import com.selvivel.aiot.anbaown.other.VideoListAdapter;
import com.selvivel.aiot.anbaown.presenter.VideoPresenter;
import com.selvivel.aiot.anbaown.service.PlayBackService;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.daimajia.swipe.SwipeLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PlayBackActivity extends BaseActivity implements View.OnClickListener, ViewsIf.Event, VideoPresenter.DeleteCloudVideoUI {
    private ViewHolder vh;
    /**
     * Device passed in as the "devicebean" extra; its iotId keys every presenter query and player
     * data source, and it is forwarded to the service and to child activities.
     */
    private BindedDevicesBean.DataBean dataBean;
    /**
     * Set only in onServiceConnected; every handler that reaches a player or the attribute flags
     * needs the service to be connected first.
     */
    PlayBackService.MyBinder binder;
    /**
     * Row the user last confirmed for deletion, kept so onDeleteVideoOk can drop it from the cloud
     * list once the server confirms.
     */
    CloudVideoListBean.RecordFileListBean lastWantDeleteBean = null;

    private MyCalendarView myCalendarView;
    private BasePopupView myBasePopupView;
    /**
     * The adapter holds both lists, TF event pictures and cloud record files, and its tfChecked
     * flag decides which one is shown and which player is used.
     */
    private VideoListAdapter adapter = new VideoListAdapter();
    /**
     * Storage state from the caller; any value other than 1 makes the TF tab show the no-card tip.
     */
    ObjAttrsBean.DataBean.StorageStatusBean storageStatusBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes first and dataBean is read before super.onCreate, because initView
        // forwards dataBean to the service and the subscribers can fire once registered.
        EventBus.getDefault().register(this);
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");
        storageStatusBean = (ObjAttrsBean.DataBean.StorageStatusBean) getIntent().getSerializableExtra("STORAGE_STATUS_BEAN");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_back;
    }

    /**
     * Binding is what starts the real setup: the binder cast here gives access to both players and
     * the shared attribute delegate.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            FeiyuLog.e("playbackservice绑定成功,获取binder成功");
            binder = (PlayBackService.MyBinder) iBinder;
            afterBindServiceInit();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            FeiyuLog.e("服务已断开绑定");
        }
    };

    /**
     * At most one loading view exists; it is added on top of the video container and removed by
     * cancelVideoLoading.
     */
    AnBaLoading videoLoading;

    /**
     * Every handler below takes Object, so each posted event reaches all of them; each casts to
     * Message and returns unless its own what code matches, so only Message objects may be posted
     * while this screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsBuffring(Object o) {
        Message message = (Message) o;
        if (message.what != Message.PLAYBACK_VIDEO_ISBUFFRING) {
            return;
        }
        showVideoLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsReady(Object o) {
        Message message = (Message) o;
        if (message.what != Message.PLAYBACK_VIDEO_ISREADY) {
            return;
        }
        // Ready means frames are coming, so the spinner goes and the pause icon plus the shared
        // isPause flag switch to playing.
        cancelVideoLoading();
        setVideoIsPlaying(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsEnded(Object o) {
        Message message = (Message) o;
        if (message.what != Message.PLAYBACK_VIDEO_ISENDED) {
            return;
        }
        // Unlike completion, an end event also clears any spinner still shown.
        cancelVideoLoading();
        setVideoIsPlaying(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoIsCompletion(Object o) {
        Message message = (Message) o;
        if (message.what != Message.PLAYBACK_VIDEO_ISCOMPLETION) {
            return;
        }
        setVideoIsPlaying(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStartNow(Object o) {
        Message message = (Message) o;
        if (message.what != Message.PLAYBACK_VIDEO_STARTNOW) {
            return;
        }
        // For PLAYBACK_VIDEO_STARTNOW, data must be an Integer of seconds since midnight.
        int secInDay = (Integer) message.data;
        whenVideoStart(secInDay);
    }

    /**
     * Builds a new ZoomableTextureView for each call, sized 0x0 with all four edges tied to the
     * parent so it fills the container, and hands it to the chosen player after clearing that
     * player's old surface.
     */
    private void setTextureViewForWhich(boolean isVod) {
        vh.video_containe.setVisibility(View.VISIBLE);
        // Drops the previous texture view and any other child, so only the new surface stays in
        // the container.
        vh.video_containe.removeAllViews();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        ZoomableTextureView zoomableTextureView = new ZoomableTextureView(PlayBackActivity.this);
        zoomableTextureView.setLayoutParams(layoutParams);
        vh.video_containe.addView(zoomableTextureView);
        // True selects the VOD player used for TF playback, false the HLS player used for cloud
        // files.
        if (isVod) {
            binder.getVodPlayer().clearTextureView();
            binder.getVodPlayer().setTextureView(zoomableTextureView);
        } else {
            binder.getHlsPlayer().clearTextureView();
            binder.getHlsPlayer().setTextureView(zoomableTextureView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateSelected(Object o) {
        Message message = (Message) o;
        if (message.what != Message.DATE_SELECTED) {
            return;
        }
        // Range rule shared with the tab handlers: a past day spans start to start + 86399
        // seconds, while today ends at the current time, so no future range is queried.
        long startSec = myCalendarView.getLastSelectedTimeInMills() / 1000;
        long endSec;
        if (myCalendarView.lastSelectedIsCurrentDay()) {
            endSec = System.currentTimeMillis() / 1000;
        } else {
            endSec = startSec + 86400 - 1;
        }
        // Moves the drag bar back to midnight of the new day.
        if (vh.time_drag != null)
            vh.time_drag.setTimeOffset(0);
        if (adapter.tfChecked) {
            //重置播放状态
            binder.getVodPlayer().reset();
            //设置新的dataSource
            adapter.getPicBeanList().clear();
            adapter.notifyDataSetChanged();
            // The presenter takes milliseconds here, while the player below takes seconds cast to
            // int.
            VideoPresenter.getIns().queryEventsList(dataBean.getIotId(), startSec * 1000, endSec * 1000, 0, this);
            binder.getVodPlayer().setDataSourceByIPCRecordTime(dataBean.getIotId(), (int) startSec, (int) endSec, 0);

            // Prepare runs after the new source is set and before the surface is attached; TF
            // playback starts at offset 0 of the day.
            binder.getVodPlayer().prepare();

            setTextureViewForWhich(true);
        } else {
            // Cloud mode only clears and re-queries; the list refills in onGetCloudStorageListOk.
            adapter.getBeanlist().clear();
            adapter.notifyDataSetChanged();
            VideoPresenter.getIns().getCloudStoreVideoList(dataBean.getIotId(), (int) startSec, (int) endSec, 0, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTFhasClicked(Object o) {
        Message message = (Message) o;
        if (message.what != Message.TF_CLICK) {
            return;
        }
        //更新状态为暂停
        binder.getAttrDelegate().isPause = true;
        adapter.tfChecked = true;
        updateUI();
        //更换状态
        binder.getHlsPlayer().reset();

        //未插卡时显示提示
        if (storageStatusBean.getValue() != 1) {
            showTipText("当前设备未插卡");
        }

        //如果数据为空则进行获取
        if (adapter.getPicBeanList().size() == 0) {
            long startMillis = myCalendarView.getLastSelectedTimeInMills();
            // 86399000 ms is 86399 seconds, the same day span used in onDateSelected.
            long endMillis = myCalendarView.lastSelectedIsCurrentDay() ? System.currentTimeMillis() : startMillis + 86399000L;
            VideoPresenter.getIns().queryEventsList(dataBean.getIotId(), startMillis, endMillis, 0, this);
        }
        //更新列表
        adapter.notifyDataSetChanged();
        //更新灰色时间缩略条
        FeiyuLog.e("在onTFhasClicked行调用了updateGrayLine");
        // Redraws the drag bar marks from the TF picture list that is now active.
        updateGrayLine();
    }

    /**
     * Hides the whole video container while the tip is shown; setTextureViewForWhich makes it
     * visible again.
     */
    private void showTipText(String notf_text) {
        vh.video_containe.setVisibility(View.GONE);
        vh.notf_tiptext.setText(notf_text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudHasClicked(Object o) {
        Message message = (Message) o;
        if (message.what != Message.CLOUD_CLICK) {
            return;
        }
        //更新状态为暂停
        binder.getAttrDelegate().isPause = true;
        adapter.tfChecked = false;
        updateUI();
        //更换状态
        binder.getVodPlayer().reset();
        if (!adapter.tfChecked) {
            // Clears any no-card tip and hides the video area until a cloud row is tapped.
            showTipText("");
        }

        //如果列表无数据进行连网获取
        if (adapter.getBeanlist().size() == 0) {
            // Same range rule as onDateSelected, in seconds for the cloud list query.
            long startSec = myCalendarView.getLastSelectedTimeInMills() / 1000;
            long endSec;
            if (myCalendarView.lastSelectedIsCurrentDay()) {
                endSec = System.currentTimeMillis() / 1000;
            } else {
                endSec = startSec + 86400 - 1;
            }
            VideoPresenter.getIns().getCloudStoreVideoList(dataBean.getIotId(), (int) startSec, (int) endSec, 0, this);
        }
        //更新列表
        adapter.notifyDataSetChanged();
        //更新灰色时间缩略条
        FeiyuLog.e("在onCloudHasClicked行调用了updateGrayLine");
        updateGrayLine();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonthViewChanged(Object o) {
        Message message = (Message) o;
        if (message.what != Message.ON_MONTH_CHANGE) {
            return;
        }
        // For ON_MONTH_CHANGE, data is the year-month string of the month now shown.
        String strYearAndMonth = (String) message.data;
        if (adapter.tfChecked) {
            // The TF day list needs the panel device from the service; with none yet, the month
            // change is ignored.
            if (binder.getPanelDevice() == null) {
                return;
            }
            VideoPresenter.getIns().getTfHasVideoDayList(binder.getPanelDevice(), dataBean.getIotId(), strYearAndMonth);
        } else {
            VideoPresenter.getIns().getCloudHasVideoDayList(dataBean.getIotId(), strYearAndMonth);
        }
    }

    @Override
    protected void initView() {
        // Finds all views under the content root; afterwards the service is both started and
        // bound, so it outlives this binding until releaseService stops it.
        vh = new ViewHolder(getWindow().getDecorView().findViewById(android.R.id.content));
        vh.menu_img_share.setVisibility(View.INVISIBLE);
        vh.menu_img_screen_on.setImageResource(R.drawable.screen_on);
        Intent intent = new Intent(this, PlayBackService.class);
        intent.putExtra("devicebean", dataBean);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Creates the calendar and its popup once; later calls reuse them, so the selected day
     * persists.
     */
    private void initCalendarView() {
        if (myBasePopupView == null) {
            if (myCalendarView == null)
                myCalendarView = new MyCalendarView(aContext);
            myBasePopupView = new XPopup.Builder(aContext).asCustom(myCalendarView);
        }
    }


    /**
     * Safe from any thread: the removal is posted to the UI thread and does nothing when no
     * spinner is shown.
     */
    public void cancelVideoLoading() {
        runOnUiThread(() -> {
            if (videoLoading == null) {
                return;
            }
            vh.video_containe.removeView(videoLoading);
            videoLoading = null;
        });
    }

    /**
     * 显示视频加载中。。。
     */
    public void showVideoLoading() {
        // A loading view already shown is kept, so cancelVideoLoading removes the only one.
        if (videoLoading != null) return;
        videoLoading = new AnBaLoading(this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        videoLoading.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            videoLoading.setElevation(1000);
        vh.video_containe.addView(videoLoading);
    }

    /**
     * Resets both tabs to the plain style, then highlights only the active one and syncs the three
     * menu controls with the service's flags.
     */
    private void updateUI() {
        vh.txt_cloud_store.setTextColor(Color.BLACK);
        vh.txt_tfcard.setTextColor(Color.BLACK);
        vh.line_cloud_store.setVisibility(View.INVISIBLE);
        vh.line_tf.setVisibility(View.INVISIBLE);
        if (adapter.tfChecked) {
            vh.txt_tfcard.setTextColor(0xFFF62856);
            vh.line_tf.setVisibility(View.VISIBLE);
        } else {
            vh.txt_cloud_store.setTextColor(0xFFF62856);
            vh.line_cloud_store.setVisibility(View.VISIBLE);
        }

        // A paused player shows the start icon; a playing one shows the pause icon.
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

    /**
     * Runs once the binder exists, so it wires every control that reaches a player and issues the
     * first event query.
     */
    private void afterBindServiceInit() {

        // Deleting asks for confirmation, then sends a one-file list to the presenter and
        // remembers the row for onDeleteVideoOk.
        adapter.setOnDeleteClick(bean -> new XPopup.Builder(aContext)
                .asConfirm("提示", "确定删除这条时间为 " + bean.getBeginTime() + " 的云存录像吗", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ArrayList<String> stringArrayList = new ArrayList<>();
                        stringArrayList.add(bean.getFileName());
                        VideoPresenter.getIns().deleteCloudVideo(dataBean.getIotId(), stringArrayList, PlayBackActivity.this);
                        lastWantDeleteBean = bean;
                    }
                }).show());

        if (adapter.tfChecked) {
            if (storageStatusBean.getValue() != 1) {
                showTipText("当前设备未插卡");
            }
        }


        vh.menu_img_zanting.setOnClickListener(this);
        vh.menu_img_voice_on.setOnClickListener(this);
        vh.menu_txt_gaoqing.setOnClickListener(this);
        vh.menu_img_screen_on.setOnClickListener(this);
        vh.play_list.setAdapter(adapter);
        initTitleBar();
        if (!adapter.tfChecked) {
            showTipText("");
        }


        // When scrolling stops in cloud mode, the last visible row's begin time moves the drag bar
        // to that second of the day.
        vh.play_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (adapter.tfChecked) return;
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        String s = adapter.tfChecked ? adapter.getPicBeanList().get(lastVisiblePosition).getPictureTime() : adapter.getBeanlist().get(lastVisiblePosition).getBeginTime();
                        vh.time_drag.setTimeOffset(new TimeBean(s).getSecondOffset());
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        /**
         * 播放列表的点击事件
         */
        vh.play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SwipeLayout swipeLayout = (SwipeLayout) view;
                // A tap on a row whose swipe menu is open or opening is ignored, so revealing the
                // delete button does not start playback.
                if (SwipeLayout.Status.Close != swipeLayout.getOpenStatus()) return;
                if (adapter.tfChecked) {
                    EventPicListBean.PictureListBean pictureListBean = (EventPicListBean.PictureListBean) adapter.getItem(i);
                    TimeBean timeBean = new TimeBean(pictureListBean.getPictureTime());
                    // TF playback loads the whole day of the tapped picture and starts at its
                    // offset in milliseconds; a picture at offset 3600 seconds starts the player
                    // at 3600000.
                    whenVideoStart(timeBean.getSecondOffset());
                    binder.getVodPlayer().reset();
                    binder.getVodPlayer().setDataSourceByIPCRecordTime(dataBean.getIotId(), timeBean.getDayStartTime(), timeBean.getDayEndTime(), timeBean.getSecondOffset() * 1000);

                    binder.getVodPlayer().prepare();
                    setTextureViewForWhich(true);
                } else {
                    CloudVideoListBean.RecordFileListBean recordFileListBean = (CloudVideoListBean.RecordFileListBean) adapter.getItem(i);
                    TimeBean timeBean = new TimeBean(recordFileListBean.getBeginTime());

                    // Cloud playback plays the tapped record file by name through the HLS player
                    // rather than seeking within a day.
                    whenVideoStart(timeBean.getSecondOffset());
                    binder.getHlsPlayer().reset();
                    binder.getHlsPlayer().setDataSourceByIPCRecordFileName(dataBean.getIotId(), recordFileListBean.getFileName());
                    binder.getHlsPlayer().prepare();
                    setTextureViewForWhich(false);
                }
            }
        });
        // Must run before the calendar is read below for the first query's start time.
        initCalendarView();
        vh.txt_tfcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!adapter.tfChecked) {
                    EventBus.getDefault().post(new Message(Message.TF_CLICK, null));
                }
            }
        });
        vh.txt_cloud_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cloud mode is gated on the membership info cached by DeviceCtrlActivity for this
                // device: missing info shows a toast and a non-member is offered the cloud package
                // screen.
                IsVipBean isVipBean = DeviceCtrlActivity.lastIsVipBeanMaps.get(dataBean.getIotId());
                if (isVipBean == null) {
                    ToastUtil.show(aContext, "会员信息未加载");
                    return;
                }
                if (!isVipBean.getData().isIsVip()) {
                    new XPopup.Builder(aContext).asConfirm("提示", "您尚未开启云存套餐,去开通?", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(aContext, CloudDiskActivity.class);
                            intent.putExtra("devicebean", dataBean);
                            startActivity(intent);
                            NiceEffects.comeAnim(aContext);
                        }
                    }).show();

                    return;
                }

                // The tab switch goes through the event bus, so onCloudHasClicked does the actual
                // work.
                if (adapter.tfChecked) {
                    EventBus.getDefault().post(new Message(Message.CLOUD_CLICK, null));
                }
            }
        });
        vh.btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myBasePopupView.show();
            }
        });

        /**
         * 拖动条接口回调
         */
        vh.time_drag.setOnDragListner(new TimeDragBar.OnDragListner() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragFinish(int secondsOffsetOfDay) {
                // In TF mode a drag seeks the VOD player to the chosen second, in milliseconds,
                // and restarts it unless the player reports state 1; in both modes the list then
                // scrolls to the nearest row.
                if (adapter.tfChecked && binder.getVodPlayer().getPlayState() != 1) {
                    binder.getVodPlayer().seekTo(secondsOffsetOfDay * 1000);
                    binder.getVodPlayer().start();
                }
                int position = getSmoothScrollPosByTimeOffSet(secondsOffsetOfDay);
                FeiyuLog.e("secondsOffsetOfDay=" + secondsOffsetOfDay + "position:" + position);
                vh.play_list.smoothScrollToPosition(position);
            }
        });
        updateUI();
        // Both values are milliseconds, as queryEventsList expects.
        long startMillis = myCalendarView.getLastSelectedTimeInMills();
        long endMillis = System.currentTimeMillis();
        VideoPresenter.getIns().queryEventsList(dataBean.getIotId(), startMillis, endMillis, 0, this);
    }

    private void initTitleBar() {
        // Hides the title bar's "more" item; the back icon finishes the screen and also stops the
        // service.
        vh.titlebar.setTitle("回放");
        vh.titlebar.setTransTitleBarBG();
        vh.titlebar.setAllTextColor(Color.WHITE);

        vh.titlebar.findViewById(R.id.text_more).setVisibility(View.GONE);

        vh.titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);

                releaseService();
            }
        });
    }

    /**
     * Posted to the UI thread; moves the drag bar to the start second and marks playback as
     * running.
     */
    public void whenVideoStart(int secInDay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vh.time_drag.setTimeOffset(secInDay);
                setVideoIsPlaying(true);

            }
        });
    }

    public void setVideoIsPlaying(boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag lives in the service's delegate, so the landscape screen and this one
                // read the same pause state.
                binder.getAttrDelegate().isPause = !isPlaying;
                if (isPlaying) {
                    vh.menu_img_zanting.setImageResource(R.drawable.video_pause);
                } else {
                    vh.menu_img_zanting.setImageResource(R.drawable.video_start);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only unbinds; the service started in initView keeps running unless releaseService was
        // called on the way out.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    @Override
    public void onClick(View view) {

        // Pause toggles whichever player matches the mode, then flips the shared flag and redraws
        // the icons.
        if (view.getId() == vh.menu_img_zanting.getId()) {
            if (adapter.tfChecked) {
                if (binder.getAttrDelegate().isPause) {
                    binder.getVodPlayer().start();
                } else {
                    binder.getVodPlayer().pause();
                }
            } else {
                if (binder.getAttrDelegate().isPause) {
                    binder.getHlsPlayer().start();
                } else {
                    binder.getHlsPlayer().pause();
                }
            }
            binder.getAttrDelegate().isPause = !binder.getAttrDelegate().isPause;
            updateUI();
        } else if (view.getId() == vh.menu_img_voice_on.getId()) {
            // Voice applies to both players at once, volume 1 for on and 0 for off, so switching
            // modes keeps the choice.
            binder.getAttrDelegate().isVoiceOn = !binder.getAttrDelegate().isVoiceOn;
            if (binder.getAttrDelegate().isVoiceOn) {
                binder.getVodPlayer().setVolume(1);
                binder.getHlsPlayer().setVolume(1);
            } else {
                binder.getVodPlayer().setVolume(0);
                binder.getHlsPlayer().setVolume(0);
            }
            updateUI();
        } else if (view.getId() == vh.menu_txt_gaoqing.getId()) {
            // Only the flag and label change here; no player call reads it in this class.
            binder.getAttrDelegate().isHignQuality = !binder.getAttrDelegate().isHignQuality;
            updateUI();
        } else if (view.getId() == vh.menu_img_screen_on.getId()) {
            // Landscape playback takes over with request code 999; this screen stops listening to
            // the bus until it returns.
            Intent intent = new Intent(this, PlaybackLandActivity.class);
            intent.putExtra("devicebean", dataBean);
            intent.putExtra("istfchecked", adapter.tfChecked);
            startActivityForResult(intent, 999);
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            // On return from landscape, the bus is resubscribed and a new texture view is given to
            // the active player, so video shows here again.
            EventBus.getDefault().register(this);
            setTextureViewForWhich(adapter.tfChecked);
            updateUI();
        }
    }

    /**
     * Stops the started service; bound connections still end only through onDestroy.
     */
    private void releaseService() {
        Intent intent = new Intent(this, PlayBackService.class);
        stopService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseService();
    }

    @Override
    protected void onExitByFling() {
        super.onExitByFling();
        releaseService();
    }

    @Override
    public void onGetEventsPicsOk(List<EventPicListBean.PictureListBean> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FeiyuLog.e("onGetEventsPicsOk执行了,接收到的数据长度是:" + list.size());
                // Results are appended to the TF list, whichever tab is shown. Callers clear the
                // list first when the range changes.
                adapter.getPicBeanList().addAll(list);
                adapter.notifyDataSetChanged();
                FeiyuLog.e("在onGetEventsPicsOk行调用了updateGrayLine");
                updateGrayLine();
            }
        });
    }

    @Override
    public void onGetEventsFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "当日没有事件");
            }
        });
    }

    @Override
    public void onGetCloudStorageListOk(CloudVideoListBean cloudVideoListBean, boolean notifyUIWhenSuccess) {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setNewData(cloudVideoListBean.getRecordFileList());
                if (notifyUIWhenSuccess && adapter.getBeanlist().size() == 0) {
                    ToastUtil.show(aContext, "当日没有云回放");
                    adapter.notifyDataSetChanged();
                } else {
                    if (notifyUIWhenSuccess) {
                        FeiyuLog.e("在onGetCloudStorageListOk行调用了updateGrayLine");
                        updateGrayLine();
                    }
                }
            }
        });
    }

    /**
     * 依据当前的时间偏移量在列表中查找一个位置用以滚动至该位置
     */
    private int getSmoothScrollPosByTimeOffSet(int secondsOfDay) {
        // Returns the index of the row whose time of day is closest to the given second, the
        // earlier row winning ties because of the strict comparison; an empty list gives 0.
        if (adapter == null) {
            return 0;
        }
        int position = 0;
        // Starts above 86400, the seconds in a day, so the first row of a non-empty list is always
        // taken. Example: row offsets 100, 500, 900 and target 600 give distances 500, 100, 300,
        // so position 1.
        int minDistance = 100000;
        if (adapter.tfChecked) {
            for (int i = 0; i < adapter.getPicBeanList().size(); i++) {
                EventPicListBean.PictureListBean pictureListBean = adapter.getPicBeanList().get(i);
                int offset = new TimeBean(pictureListBean.getPictureTime()).getSecondOffset();
                int dist = offset - secondsOfDay;
                if (Math.abs(dist) < minDistance) {
                    position = i;
                    minDistance = Math.abs(dist);
                }
            }
        } else {
            for (int i = 0; i < adapter.getBeanlist().size(); i++) {
                CloudVideoListBean.RecordFileListBean recordFileListBean = adapter.getBeanlist().get(i);
                int offset = new TimeBean(recordFileListBean.getBeginTime()).getSecondOffset();
                int dist = offset - secondsOfDay;
                if (Math.abs(dist) < minDistance) {
                    position = i;
                    minDistance = Math.abs(dist);
                }
            }
        }
        return position;
    }

    /**
     * Converts every row time of the active list into a TimeBean and hands the list to the drag
     * bar, which draws its gray marks from them.
     */
    private void updateGrayLine() {
        FeiyuLog.e("updateGrayLine执行了");
        List<TimeBean> timeBeanList = new ArrayList<>();
        if (adapter.tfChecked) {
            for (EventPicListBean.PictureListBean pictureListBean : adapter.getPicBeanList()) {
                timeBeanList.add(new TimeBean(pictureListBean.getPictureTime()));
            }
        } else {
            for (CloudVideoListBean.RecordFileListBean recordFileListBean : adapter.getBeanlist()) {
                timeBeanList.add(new TimeBean(recordFileListBean.getBeginTime()));
            }
        }

        FeiyuLog.e("正在为time_drag设置list,长度为:" + timeBeanList.size());
        vh.time_drag.setTimeBList(timeBeanList);
    }

    @Override
    public void onDeleteVideoOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "删除成功");
                if (lastWantDeleteBean != null && adapter != null) {
                    adapter.getBeanlist().remove(lastWantDeleteBean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Looks up each view by id once under the content root; every other method reaches the views
     * through the fields kept here.
     */
    public static class ViewHolder {
        public View rootView;
        public CustomTitleBar titlebar;
        public TextView txt_tfcard;
        public TextView txt_cloud_store;
        public View line_tf;
        public View line_cloud_store;
        public TimeDragBar time_drag;
        public ImageView menu_img_zanting;
        public ImageView menu_img_voice_on;
        public TextView menu_txt_gaoqing;
        public ImageView menu_img_share;
        public ImageView menu_img_screen_on;
        public ConstraintLayout menu_container;
        public TextView tip_text;
        public ConstraintLayout list_father;
        public TextView notf_tiptext;
        public ConstraintLayout video_containe;
        public ImageView btn_calendar;
        public ListView play_list;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.titlebar = (CustomTitleBar) rootView.findViewById(R.id.titlebar);
            this.txt_tfcard = (TextView) rootView.findViewById(R.id.txt_tfcard);
            this.txt_cloud_store = (TextView) rootView.findViewById(R.id.txt_cloud_store);
            this.line_tf = (View) rootView.findViewById(R.id.line_tf);
            this.line_cloud_store = (View) rootView.findViewById(R.id.line_cloud_store);
            this.menu_container = (ConstraintLayout) rootView.findViewById(R.id.menu_container);
            this.notf_tiptext = (TextView) rootView.findViewById(R.id.notf_tiptext);
            this.video_containe = (ConstraintLayout) rootView.findViewById(R.id.video_containe);
            this.tip_text = (TextView) rootView.findViewById(R.id.tip_text);
            this.menu_img_zanting = (ImageView) rootView.findViewById(R.id.menu_img_zanting);
            this.menu_img_voice_on = (ImageView) rootView.findViewById(R.id.menu_img_voice_on);
            this.menu_txt_gaoqing = (TextView) rootView.findViewById(R.id.menu_txt_gaoqing);
            this.menu_img_share = (ImageView) rootView.findViewById(R.id.menu_img_share);
            this.menu_img_screen_on = (ImageView) rootView.findViewById(R.id.menu_img_screen_on);
            this.time_drag = (TimeDragBar) rootView.findViewById(R.id.time_drag);
            this.btn_calendar = (ImageView) rootView.findViewById(R.id.btn_calendar);
            this.play_list = (ListView) rootView.findViewById(R.id.play_list);
            this.list_father = (ConstraintLayout) rootView.findViewById(R.id.list_father);
        }
    }

    /**
     * 时间日期实体类定义
     * 用以进行关键时间节点以及偏移量的计算
     */
    public static class TimeBean {

        /**
         * One formatter shared by all instances, parsing "yyyy-MM-dd HH:mm:ss" in the device's
         * default time zone.
         */
        private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timeStr;
        int nowTime;
        int dayStartTime;
        int dayEndTime;
        int secondOffset;

        public TimeBean(String timeStr) {
            this.timeStr = timeStr;
            Date date;
            try {
                date = simpleDateFormat.parse(timeStr);
            } catch (ParseException e) {
                FeiyuLog.e("时间戳转换错误");
                // On a parse error all four numbers stay 0, so callers get offset 0 and a zero day
                // range.
                return;
            }
            nowTime = (int) (date.getTime() / 1000);
            // Shifts epoch seconds by eight hours before taking the remainder, giving seconds
            // since midnight of a day eight hours ahead of UTC. Example: epoch seconds ≡ 3600 (mod
            // 86400) become 3600 + 28800 = 32400, and dayStartTime is nowTime - 32400.
            secondOffset = (nowTime + 8 * 3600) % (24 * 3600);
            dayStartTime = nowTime - secondOffset;
            // This local nowTime hides the field: from here on it is the current clock, not the
            // parsed time.
            long nowTime = System.currentTimeMillis() / 1000;
            // For a day not yet over, the end is clamped to the current second; a past day ends at
            // dayStartTime + 86400.
            if (dayStartTime + 86400 > nowTime) {
                dayEndTime = (int) nowTime;
            } else {
                dayEndTime = dayStartTime + 86400;
            }
        }

        @Override
        public String toString() {
            return "TimeBean{" +
                    "timeStr='" + timeStr + '\'' +
                    ", nowTime=" + nowTime +
                    ", dayStartTime=" + dayStartTime +
                    ", dayEndTime=" + dayEndTime +
                    ", secondOffset=" + secondOffset +
                    '}';
        }

        public int getNowTime() {
            return nowTime;
        }

        public int getDayStartTime() {
            return dayStartTime;
        }

        public int getDayEndTime() {
            return dayEndTime;
        }

        public int getSecondOffset() {
            return secondOffset;
        }
    }
}
