/*
 * Robolectric tests of the camera's live screen and the IPCLiveService that plays its stream.
 * main() makes one camera in CloudStore, binds it to PHONE and opens the main screen. open() taps
 * the camera and drives the screen and the service through their lifecycles by hand. Each test
 * then clicks, touches or rotates the screen and checks the camera's values in CloudStore, the
 * player's state, toasts and views. main() resets iotId and open() resets service and ctrl, so
 * every helper acts on the camera and screen made last. Plan reminders are read through the static
 * lastIsVipBeanMaps and a reminder time stored in SPUtil.
 */
package com.selvivel.aiot;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.customview.AnBaLoading;
import com.selvivel.aiot.anbaown.customview.RecordView;
import com.selvivel.aiot.anbaown.service.IPCLiveService;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity.lastIsVipBeanMaps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTest {
    /**
     * Account every camera here is bound to; the main screen is opened for it.
     */
    private static final String PHONE = "13900000001";
    /**
     * Exact toast text the screen shows when the cloud storage plan has under 7 days left; the
     * reminder tests compare it verbatim.
     */
    private static final String REMIND = "您的云存套餐时间已不足7天";
    /**
     * Set by main() and read by prop, ptz, remindedAgo and reopen, so these always refer to the
     * camera made last.
     */
    private String iotId;
    /**
     * Set by each open(); a second open replaces both fields, so later asserts see the newest
     * service and screen.
     */
    private IPCLiveService service;
    private ActivityController<DeviceCtrlActivity> ctrl;

    /**
     * The status is 1 in the online tests and 3 in offlineCamera; the new camera is then expected
     * as row 0 of the main screen's list.
     */
    private AnBaMainActivity main(int status) {
        iotId = CloudStore.makeCamera("pk1", "cam1", "智能摄像机");
        CloudStore.bindDevice(PHONE, iotId, true);
        CloudStore.setDeviceStatus(iotId, status);
        return mainScreen(PHONE);
    }

    /**
     * Taps the camera in the main screen's list. The host's part as Android orders it: the screen's
     * onCreate asks for the live service, then the service is created, started and connected.
     */
    private DeviceCtrlActivity open(AnBaMainActivity main) {
        ListView list = main.findViewById(R.id.list);
        // The click only records the intent the screen would start; the screen itself is built
        // below from that intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceCtrlActivity.class.getName(), intent.getComponent().getClassName());
        // The service gets the same extras as the screen, so both refer to the same device.
        Intent toService = new Intent(app, IPCLiveService.class).putExtras(intent);
        // get() rather than create() leaves the service's onCreate unrun, so it can be called
        // after the screen's onCreate, in the order the Javadoc gives.
        service = Robolectric.buildService(IPCLiveService.class, toService).get();
        // This must be registered before the screen's onCreate, so that its bindService connects
        // to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IPCLiveService.class), service.onBind(toService));
        ctrl = Robolectric.buildActivity(DeviceCtrlActivity.class, intent).create();
        service.onCreate();
        // Start id 1, as for a first start.
        service.onStartCommand(toService, 0, 1);
        ctrl.start().postCreate(null).resume().visible();
        // Runs the work the lifecycle posted before the screen is handed to the test.
        settle();
        return ctrl.get();
    }

    private DeviceCtrlActivity open(int status) {
        return open(main(status));
    }

    /** The host turns the phone. */
    private void rotate(String qualifier) {
        // The qualifier ("+land" or "+port") is merged into the current configuration, and
        // configurationChange passes it to the screen.
        RuntimeEnvironment.setQualifiers(qualifier);
        ctrl.configurationChange();
        settle();
    }

    /**
     * A touch at view-local coordinates. As Android does, the event is recycled once dispatched
     * and the next one reuses it; the drag pad's background work runs after that, and later
     * background work at once.
     */
    private static void touch(View view, int action, int x, int y) {
        List<Runnable> background = new ArrayList<>();
        // Queues the AsyncTasks the event starts, so they run only after the event has been
        // recycled.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to the pool, and the next obtain takes the same object back
        // as a cancel at 0,0. Background work still holding the first event therefore sees the
        // reused one, as on a device.
        event.recycle();
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // The queued tasks run now, and the executor then goes back to running each task at once.
        background.forEach(Runnable::run);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settle();
    }

    /**
     * A down at the start point and an up at the end, with no moves between; the screen sees the
     * distance end minus start.
     */
    private static void swipe(View view, int x0, int y0, int x1, int y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static boolean red(DeviceCtrlActivity live, int id) {
        // Compares the label's colour with the opaque ARGB value the screen uses to mark an active
        // button.
        return ((TextView) live.findViewById(id)).getCurrentTextColor() == 0xfff62856;
    }

    private static int icon(DeviceCtrlActivity live, int id) {
        // Robolectric's shadow tells which drawable resource the image was made from, so icons can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first direct child of video_container of the given type, or null; deeper views
     * are not searched.
     */
    private static <V> V child(DeviceCtrlActivity live, Class<V> type) {
        ViewGroup video = live.findViewById(R.id.video_container);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (type.isInstance(video.getChildAt(i))) return type.cast(video.getChildAt(i));
        }
        return null;
    }

    private Object prop(String name) throws Exception {
        // The panel JSON holds each property as data.<name>.value; org.json keeps small numbers as
        // Integer, so asserts compare with int literals such as 1.
        return new JSONObject((String) CloudStore.panelGet(iotId)).getJSONObject("data").getJSONObject(name).get("value");
    }

    private int[] ptz() {
        // Two values per camera: the first moves with horizontal turns and the second with
        // vertical ones, as panAndTilt shows.
        return CloudStore.ptz(iotId);
    }

    private static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    // The camera's live picture plays with its bitrate, pauses and plays again with the spinner
    // while it buffers, goes fullscreen in landscape, and stops when the screen is left; the closed
    // screen no longer follows the phone's turning.
    @Test
    public void liveVideo() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer lets the screen register its orientation listener; the last lines
        // check that exactly one is registered while open and none after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DeviceCtrlActivity live = open(1);
        assertTrue(Screen.texts(live.getWindow().getDecorView()).contains("智能摄像机"));
        // The play state is 3 while the stream plays and 4 while paused; the pause and start icons
        // checked next to it follow the same states.
        assertEquals(3, service.getLivePlayer().getPlayState());
        assertEquals(R.drawable.video_pause, icon(live, R.id.menu_img_zanting));
        TextView rate = live.findViewById(R.id.txt_bit_rate);
        // The bitrate label is filled within 400 ms and hidden after 6 s, and a tap on the video
        // shows it again.
        later(Duration.ofMillis(400));
        assertTrue(rate.getText().toString(), rate.getText().toString().matches("\\d+KB/S"));
        later(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, rate.getVisibility());
        child(live, ZoomableTextureView.class).performClick();
        assertEquals(View.VISIBLE, rate.getVisibility());

        click(live, R.id.menu_img_zanting);
        assertEquals(4, service.getLivePlayer().getPlayState());
        assertEquals(R.drawable.video_start, icon(live, R.id.menu_img_zanting));
        // The sleep puts this tap a second after the last one; performClick leaves the main
        // looper's queue untouched, so the loop below can catch the spinner while buffering.
        Thread.sleep(1000);
        live.findViewById(R.id.menu_img_zanting).performClick();
        // Runs at most three queued main-looper tasks until the AnBaLoading spinner appears;
        // settle then runs the rest, which removes it.
        for (int i = 0; i < 3 && child(live, AnBaLoading.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(child(live, AnBaLoading.class));
        settle();
        assertNull(child(live, AnBaLoading.class));
        assertEquals(3, service.getLivePlayer().getPlayState());
        assertEquals(R.drawable.video_pause, icon(live, R.id.menu_img_zanting));

        click(live, R.id.menu_img_screen_on);
        // Fullscreen only asks for sensor landscape; the layout changes when the phone turns.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        rotate("+land");
        assertNotNull(live.findViewById(R.id.ver_btn_box));
        assertNotNull(child(live, ZoomableTextureView.class));
        assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(3, service.getLivePlayer().getPlayState());
        // In landscape, back returns to portrait instead of closing the screen.
        live.onBackPressed();
        assertFalse(live.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, live.getRequestedOrientation());
        rotate("+port");
        assertNotNull(live.findViewById(R.id.ctrlPane));

        // Stopping the screen pauses the player, and restarting it plays again.
        ctrl.pause().stop();
        assertEquals(4, service.getLivePlayer().getPlayState());
        ctrl.restart().start().resume();
        settle();
        assertEquals(3, service.getLivePlayer().getPlayState());
        live.onBackPressed();
        assertTrue(live.isFinishing());
        // Leaving the screen stops the live service.
        assertEquals(IPCLiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        ctrl.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // Dragging the pad turns the camera at most once per 250 ms; in landscape, also when turned
    // while recording, a swipe of 30 px or more turns it by 3 steps, and anything shorter only
    // shows or hides the buttons.
    @Test
    public void panAndTilt() throws Exception {
        DeviceCtrlActivity live = open(1);
        View pad = live.findViewById(R.id.ctrlPane); // 170 px: centre 85, 8 px a level
        // 145 is 60 px right of centre: 60 / 8 = 7.5, giving pan level 7 while tilt stays 0.
        touch(pad, MotionEvent.ACTION_MOVE, 145, 85);
        assertArrayEquals(new int[]{7, 0}, ptz());
        // A repeat within 250 ms leaves both values as they were.
        touch(pad, MotionEvent.ACTION_MOVE, 145, 85);
        assertArrayEquals(new int[]{7, 0}, ptz());
        Thread.sleep(250);
        // After 250 ms, a move 40 px above centre gives tilt 40 / 8 = 5 and leaves pan alone.
        touch(pad, MotionEvent.ACTION_MOVE, 85, 45);
        assertArrayEquals(new int[]{7, 5}, ptz());

        click(live, R.id.menu_img_screen_on);
        // Recording starts before rotating, so the landscape swipes below run while recording.
        click(live, R.id.btn_container_luzhi); // the phone turns while recording
        rotate("+land");
        View video = child(live, ZoomableTextureView.class);
        // dx = -80 and dy = 20: only the horizontal distance reaches 30, so pan falls 3 steps,
        // from 7 to 4.
        swipe(video, 200, 100, 120, 120);
        assertArrayEquals(new int[]{4, 5}, ptz());
        // dy = 30 downward lowers tilt by 3, from 5 to 2.
        swipe(video, 200, 100, 200, 130);
        assertArrayEquals(new int[]{4, 2}, ptz());
        // dx = 29 and dy = -29 are both under 30, so nothing turns and the swipe hides the buttons
        // instead.
        swipe(video, 200, 100, 229, 71);
        assertArrayEquals(new int[]{4, 2}, ptz());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.ver_btn_box).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.bbbb).getVisibility());
        // A zero-length swipe shows the buttons again, so each short swipe toggles them.
        swipe(video, 200, 100, 200, 100);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ver_btn_box).getVisibility());
        assertNull(toast());
    }

    // A snapshot and a recording are saved as files in the phone's camera folder.
    @Test
    public void snapshotAndRecording() throws Exception {
        DeviceCtrlActivity live = open(1);
        // Both kinds of file are looked for in DCIM/Camera on external storage.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        click(live, R.id.btn_paizhao_container);
        assertEquals("照片已存至相册", toast());
        // One snapshot file matching the name pattern must exist and decode as a bitmap.
        File[] spots = camera.listFiles((dir, name) -> name.matches("anbaSpots_\\d+\\.jpg"));
        assertEquals(1, spots.length);
        assertNotNull(BitmapFactory.decodeFile(spots[0].getPath()));
        // The label stays red until 2.5 s after the snapshot.
        assertTrue(red(live, R.id.txt_paizhao));
        later(Duration.ofMillis(2500));
        assertFalse(red(live, R.id.txt_paizhao));

        click(live, R.id.btn_container_luzhi);
        assertTrue(red(live, R.id.txt_luzhi));
        // After 3 s of recording a RecordView sits in the video area; the second tap removes it
        // and saves the file.
        later(Duration.ofSeconds(3));
        assertNotNull(child(live, RecordView.class));
        click(live, R.id.btn_container_luzhi);
        assertEquals("已保存至相册", toast());
        assertNull(child(live, RecordView.class));
        assertFalse(red(live, R.id.txt_luzhi));
        File[] records = camera.listFiles((dir, name) -> name.matches("anbaRecords_\\d+\\.mp4"));
        assertEquals(1, records.length);
        // The recording must be larger than the snapshot.
        assertTrue(records[0].length() > spots[0].length());
    }

    // Recording a paused stream fails; once the service has no player, record and
    // play/pause do nothing.
    @Test
    public void recordAndPauseWithoutStream() throws Exception {
        DeviceCtrlActivity live = open(1);
        click(live, R.id.menu_img_zanting);
        // Start and stop a recording while the stream is paused.
        click(live, R.id.btn_container_luzhi);
        click(live, R.id.btn_container_luzhi);
        assertEquals("录制失败", toast());

        service.onDestroy(); // the system ends the service
        // The sleep puts the next taps more than a second after the earlier ones.
        Thread.sleep(1000);
        click(live, R.id.menu_img_zanting);
        // The icon stays video_start, the paused icon, so the tap changed nothing.
        assertEquals(R.drawable.video_start, icon(live, R.id.menu_img_zanting));
        click(live, R.id.btn_container_luzhi);
        assertFalse(red(live, R.id.txt_luzhi));
        assertNull(child(live, RecordView.class));
    }

    // Talk opens and closes (a second tap within 1 s is dropped); without the microphone it fails.
    @Test
    public void twoWayTalk() throws Exception {
        DeviceCtrlActivity live = open(1);
        click(live, R.id.btn_container_speak);
        assertEquals("可以开始讲话了", toast());
        assertTrue(red(live, R.id.txt_speak));
        // This tap comes within 1 s of the first, so talk stays open.
        click(live, R.id.btn_container_speak);
        assertTrue(red(live, R.id.txt_speak));
        Thread.sleep(1000);
        click(live, R.id.btn_container_speak);
        assertFalse(red(live, R.id.txt_speak));

        // The microphone permission is denied before the next open, which then fails with an error
        // toast.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Thread.sleep(1000);
        click(live, R.id.btn_container_speak);
        assertEquals("对讲发生错误", toast());
    }

    // Siren, device microphone and stream quality change on the camera and on screen.
    @Test
    public void sirenMicAndQuality() throws Exception {
        AnBaMainActivity main = main(1);
        DeviceCtrlActivity live = open(main);
        // 标清 is shown at first; one tap below sets StreamVideoQuality to 2 and the label to 高清.
        assertEquals("标清", text(live, R.id.menu_txt_gaoqing));
        assertEquals(R.drawable.voice_on, icon(live, R.id.menu_img_voice_on));
        assertFalse(red(live, R.id.txt_ring));

        click(live, R.id.btn_container_ring);
        // The siren and the microphone switch are written as 1 for on and 0 for off.
        assertEquals(1, prop("AlarmWarningSound"));
        assertTrue(red(live, R.id.txt_ring));
        click(live, R.id.menu_img_voice_on);
        assertEquals(0, prop("MicSwitch"));
        assertEquals(R.drawable.voice_off, icon(live, R.id.menu_img_voice_on));
        click(live, R.id.menu_txt_gaoqing);
        assertEquals(2, prop("StreamVideoQuality"));
        assertEquals("高清", text(live, R.id.menu_txt_gaoqing));
        Thread.sleep(1000);
        click(live, R.id.btn_container_ring);
        assertEquals(0, prop("AlarmWarningSound"));
        assertFalse(red(live, R.id.txt_ring));
        assertNull(toast());
        live.onBackPressed();
        // With MicSwitch removed, reopening from the same main screen still shows the quality read
        // from the camera.
        CloudStore.removeProperty(iotId, "MicSwitch"); // a camera without a microphone switch
        assertEquals("高清", text(open(main), R.id.menu_txt_gaoqing));
    }

    // With the camera offline, turning and settings fail with a toast, and playback
    // does not open without the camera's attributes.
    @Test
    public void offlineCamera() throws Exception {
        DeviceCtrlActivity live = open(3);
        // The same move that gives pan 7 online.
        touch(live.findViewById(R.id.ctrlPane), MotionEvent.ACTION_MOVE, 145, 85);
        assertEquals("步进控制失败", toast());
        assertArrayEquals(new int[]{0, 0}, ptz());
        click(live, R.id.btn_container_ring);
        assertEquals("设置属性失败", toast());
        click(live, R.id.img_huifang);
        // Playback starts no screen.
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    // A plan with fewer than 7 days left reminds once, and again only after 24 h.
    @Test
    public void expiryReminder() throws Exception {
        AnBaMainActivity main = main(1);
        // Three days left on the plan, under the 7-day limit.
        BackendServer.grantVip(iotId, 3);
        DeviceCtrlActivity live = open(main);
        // The plan status arrives over HTTP, so the toast is waited for.
        waitForToast(REMIND);
        assertTrue(lastIsVipBeanMaps.get(iotId).getData().isIsVip());

        live.onBackPressed();
        // Within 24 h of the first reminder, reopening shows none.
        reopen(main);
        assertNull(toast());
        // Moves the stored reminder time back to just past 24 h, so the next open reminds again.
        remindedAgo(Duration.ofHours(24).plusMinutes(1));
        reopen(main);
        assertEquals(REMIND, toast());
    }

    // No reminder for a device without a plan, nor with 7 days left.
    @Test
    public void noReminderWithoutPlanOrWithAWeekLeft() throws Exception {
        AnBaMainActivity main = main(1);
        // Without a plan, isIsVip is false and no toast follows.
        reopen(main);
        assertFalse(lastIsVipBeanMaps.get(iotId).getData().isIsVip());
        // A grant of 8 is reported as 7 days left, the boundary at which no reminder is shown.
        BackendServer.grantVip(iotId, 8);
        reopen(main);
        assertEquals(7, lastIsVipBeanMaps.get(iotId).getData().getVipDays());
        assertNull(toast());
    }

    private void remindedAgo(Duration ago) {
        // The key is last_remind_time followed by iotId, so each camera keeps its own time in
        // milliseconds.
        SPUtil.getIns().edit().putLong("last_remind_time" + iotId, System.currentTimeMillis() - ago.toMillis()).apply();
    }

    /** Opens the live screen again and waits until its fresh plan status has been handled. */
    private void reopen(AnBaMainActivity main) throws Exception {
        ShadowToast.reset();
        // Kept by reference: a fresh response stores a new object even with equal content, so !=
        // below detects it.
        final IsVipBean before = lastIsVipBeanMaps.get(iotId);
        open(main);
        // Also waits until the shared HTTP client's dispatcher has no running calls.
        waitFor("plan status", () -> lastIsVipBeanMaps.get(iotId) != before
                && FeiyuHTTP.getHttpClient().dispatcher().runningCallsCount() == 0);
        settle();
    }
}
