/*
 * Drives the playback screen under Robolectric. A camera is bound to an account in CloudStore, the
 * main screen's first device is opened, and the live and playback services are started by hand
 * with the intents the taps produced. The tests then work the calendar popup, the play list and
 * the players. The calendar helpers share one 6x7 grid model with Sunday-first weeks: cell turns a
 * day into an index, tapDay turns the index into touch coordinates, and markedCells turns drawn
 * text back into indexes. playBack stores the service binder in the binder field, so each test
 * calls it before asserting on the VOD or HLS player. Test data sits on the 15th of last month at
 * 10:00.
 */
package com.selvivel.aiot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.daimajia.swipe.SwipeLayout;
import com.haibin.calendarview.MonthView;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.service.IPCLiveService;
import com.selvivel.aiot.anbaown.service.PlayBackService;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.CloudDiskActivity;
import com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity;
import com.selvivel.aiot.anbaown.ui.PlayBackActivity;
import com.selvivel.aiot.anbaown.ui.PlaybackLandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics keeps ShadowCanvas's record of drawn text, which markedCells reads to find the
 * calendar's marks.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlaybackTest extends AppTest {
    private static final String PHONE = "13700000001";
    /**
     * Set by playBack; null until a test has opened the playback screen through it.
     */
    private PlayBackService.MyBinder binder;

    /**
     * Static so that other test classes can bind the same kind of camera; the returned iotId keys
     * every CloudStore.add* call that seeds data for it.
     */
    static String camera(String phone) {
        String iotId = CloudStore.makeCamera("pk", "cam1", "智能摄像机");
        CloudStore.bindDevice(phone, iotId, true);
        return iotId;
    }

    /** The main screen's device list, its first device tapped: the live screen with its service. */
    static DeviceCtrlActivity deviceScreen(AppTest test, String phone) throws Exception {
        AnBaMainActivity main = test.mainScreen(phone);
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric starts no services by itself, so the intent of the activity the tap started
        // is handed to IPCLiveService; peeking leaves it queued for next.
        test.serve(IPCLiveService.class, shadowOf(main).peekNextStartedActivity());
        return next(main, DeviceCtrlActivity.class);
    }

    private PlayBackActivity playBack(DeviceCtrlActivity ctrl) throws Exception {
        click(ctrl, R.id.img_huifang);
        Intent intent = shadowOf(ctrl).peekNextStartedActivity();
        // The playback service gets the same activity intent for both its start and its bind, and
        // the cast binder is kept so tests can reach its players.
        binder = (PlayBackService.MyBinder) serve(PlayBackService.class, intent).onBind(intent);
        return next(ctrl, PlayBackActivity.class);
    }

    /** 10:00 on the 15th of last month. */
    private static Calendar lastMonth15th() {
        Calendar c = Calendar.getInstance();
        // Moving the month first and then setting the day keeps the result valid across year ends:
        // in January the result falls on the 15th of December of the year before.
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String time(Calendar c, int plusSec) {
        // plusSec * 1000L is a long multiply, so large offsets don't overflow int; time(day, 1800)
        // gives the 10:30:00 row text, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTimeInMillis() + plusSec * 1000L);
    }

    /** Opens the calendar (btn_calendar) on the month of the given day. */
    private static View calendar(PlayBackActivity play, Calendar day) {
        click(play, R.id.btn_calendar);
        View popup = popup(play);
        // Calendar.MONTH counts from 0, hence the +1 for the two-digit month in the popup's title.
        String title = String.format(Locale.US, "%d年%02d月", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
        // The popup opens on the current month, so one "<" press is expected to reach last month;
        // if the title is still missing, the assertion below fails.
        if (withText(popup, title) == null) clickText(popup, "<");
        assertTrue(withText(popup, title) != null);
        return popup;
    }

    private static MonthView monthView(View view) {
        // Depth-first search that returns the first MonthView in the tree, or null when there is
        // none.
        if (view instanceof MonthView) return (MonthView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MonthView found = monthView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Cell index of a day in its month's 6x7 grid, weeks starting on Sunday. */
    private static int cell(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK starts at SUNDAY, so this is the first's column plus the days after it. With
        // a month starting on Wednesday (4), the 15th gives 4 - 1 + 14 = 17: row 2, column 3.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private static void tapDay(View popup, Calendar day) {
        MonthView month = monthView(popup);
        int i = cell(day);
        // Aims at the cell's centre; for cell 17, x is 3.5/7 of the width and y is 2.5/6 of the
        // height.
        float x = (i % 7 + 0.5f) * month.getWidth() / 7, y = (i / 7 + 0.5f) * month.getHeight() / 6;
        // A down and an up at the same point with no move between them count as a tap on that
        // cell.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The grid cells the calendar marks with "录". */
    private static List<Integer> markedCells(View popup) {
        MonthView month = monthView(popup);
        // Drawing onto an offscreen bitmap makes ShadowCanvas record each text with its
        // coordinates.
        Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888));
        month.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            // The inverse of tapDay's mapping: the row and column are truncated from the text's
            // position. A mark drawn at 2.3/6 of the height lands in row 2.
            if ("录".equals(e.text)) cells.add((int) (e.y * 6 / month.getHeight()) * 7 + (int) (e.x * 7 / month.getWidth()));
        }
        return cells;
    }

    private static ListView list(PlayBackActivity play) {
        return laidOut(play.findViewById(R.id.play_list));
    }

    static ListView laidOut(ListView list) {
        int exactly = View.MeasureSpec.EXACTLY;
        // Exact 720x1200 measure and layout make the ListView create child views for its rows;
        // only rows that fit in 1200 px exist as children. Callers lay out again before each read,
        // so the children follow the adapter's current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(1200, exactly));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    private static List<String> rows(PlayBackActivity play) {
        ListView list = list(play);
        List<String> out = new ArrayList<>();
        // Reads only the laid-out children, so rows beyond the fixed height are not returned.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.occured_time));
        return out;
    }

    /** A finger on a row of the play list, moved dx to the right (0 is a tap). */
    private static SwipeLayout touchRow(PlayBackActivity play, int row, float dx) {
        ListView list = list(play);
        View v = list.getChildAt(row);
        // The finger always starts at x = 500, halfway down the chosen row; tests pass -300 to
        // swipe a row open.
        float x = 500, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx/10, 10 ms apart, with the up at 120 ms; when dx is 0 the moves are
        // skipped and the gesture is a tap.
        for (int i = 1; i <= 10 && dx != 0; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Advances the clock so that the swipe's settle animation and the click's handlers finish
        // before the caller reads the row's status.
        later(Duration.ofMillis(200));
        // Each row's root view is expected to be a SwipeLayout; TF rows are cast too.
        return (SwipeLayout) v;
    }

    private static int icon(Activity activity, int id) {
        // The drawable's source resource id shows which icon the button currently displays.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // The TF tab lists the events of a day picked in the calendar (days with TF recordings
    // marked, asked of the device by QueryMonthRecord); a row plays the card from its time, the
    // time bar seeks.
    @Test
    public void tfRecordingsPlayByDate() throws Exception {
        String iotId = camera(PHONE);
        Calendar day = lastMonth15th();
        CloudStore.addEvent(iotId, day.getTimeInMillis(), "file:///sdcard/e1.jpg");
        CloudStore.addTfRecord(iotId, day.getTimeInMillis() / 1000, day.getTimeInMillis() / 1000 + 600);
        PlayBackActivity play = playBack(deviceScreen(this, PHONE));
        // The screen first loads the current day, which holds no seeded events.
        waitForToast("当日没有事件");

        View calendar = calendar(play, day);
        // Only the seeded day's cell carries a mark.
        assertEquals(Collections.singletonList(cell(day)), markedCells(calendar));
        tapDay(calendar, day);
        assertNull(popup(play));
        assertEquals(Collections.singletonList(time(day, 0)), rows(play));
        // The VOD player's state after a day is picked is compared with the same value after the
        // row tap below.
        assertEquals(3, binder.getVodPlayer().getPlayState());

        touchRow(play, 0, 0);
        assertEquals(3, binder.getVodPlayer().getPlayState());
        // The row plays the card from 10:00, that is 36,000,000 ms into the day, give or take 1 s.
        assertEquals(10 * 3600 * 1000L, binder.getVodPlayer().getCurrentPosition(), 1000);
        assertEquals(R.drawable.video_pause, icon(play, R.id.menu_img_zanting));

        // The time bar spans 4.5 h; drawn once, a drag of a 4.5th of it to the right goes back 1 h.
        View bar = play.findViewById(R.id.time_drag);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // A drag of dx = width / 4.5 is one hour of the bar's span; with a 900 px bar, dx is 200
        // px.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f, dx = bar.getWidth() / 4.5f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
        // After dragging right from 10:00, the position is 9:00, that is 32,400,000 ms, give or
        // take 2 s.
        assertEquals(9 * 3600 * 1000L, binder.getVodPlayer().getCurrentPosition(), 2000);
    }

    // With a plan, the cloud tab lists a day's cloud recordings (days marked through
    // monthrecord/query); a row plays through HLS, also on the landscape screen. Back on the TF
    // tab, the events of the picked day alone are listed, and a switch to the cloud tab before
    // they arrive holds.
    @Test
    public void cloudRecordingsPlayAlsoInLandscape() throws Exception {
        String iotId = camera(PHONE);
        BackendServer.grantVip(iotId, 30);
        Calendar day = lastMonth15th();
        long begin = day.getTimeInMillis() / 1000;
        // A 60 s cloud recording at 10:00 is the only cloud row the picked day should list.
        CloudStore.addCloudRecord(iotId, begin, begin + 60, "rec1.mp4", "file:///sdcard/s1.jpg", 1024);
        CloudStore.addEvent(iotId, day.getTimeInMillis() + 1800 * 1000L, "file:///sdcard/e1.jpg");
        // The second event falls on the next day, so the TF list for the picked day must leave it
        // out.
        CloudStore.addEvent(iotId, day.getTimeInMillis() + 86400 * 1000L, "file:///sdcard/e2.jpg");
        DeviceCtrlActivity ctrl = deviceScreen(this, PHONE);
        // The cloud tab needs the plan state, so the test waits for it before opening playback.
        waitFor("VIP", () -> DeviceCtrlActivity.lastIsVipBeanMaps.containsKey(iotId));
        PlayBackActivity play = playBack(ctrl);

        click(play, R.id.txt_cloud_store);
        waitForToast("当日没有云回放");
        View calendar = calendar(play, day);
        assertEquals(Collections.singletonList(cell(day)), markedCells(calendar));
        tapDay(calendar, day);
        assertEquals(Collections.singletonList(time(day, 0)), rows(play));
        touchRow(play, 0, 0);
        assertEquals(3, binder.getHlsPlayer().getPlayState());

        click(play, R.id.menu_img_screen_on);
        PlaybackLandActivity land = next(play, PlaybackLandActivity.class);
        ViewGroup video = land.findViewById(R.id.video_containe);
        View bar = (View) land.findViewById(R.id.menu_img_screen_on).getParent();
        video.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Touching the video hides the landscape control bar.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        click(land, R.id.menu_img_zanting);
        // Pausing on the landscape screen changes the shared HLS player's state.
        assertEquals(4, binder.getHlsPlayer().getPlayState());
        click(land, R.id.menu_img_screen_on);
        assertTrue(land.isFinishing());
        // Robolectric does not return results by itself; this hands the landscape intent back to
        // the portrait screen as cancelled.
        shadowOf(play).receiveResult(land.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(R.drawable.video_start, icon(play, R.id.menu_img_zanting));

        play.findViewById(R.id.txt_tfcard).performClick();
        // Between the tab clicks the main looper is not run, so the TF answer is pending when the
        // cloud tab is chosen; the late answer must not replace the cloud rows.
        CloudStore.awaitIdle(); // the events are answered, not yet handed to the screen
        play.findViewById(R.id.txt_cloud_store).performClick();
        settle();
        assertEquals(Collections.singletonList(time(day, 0)), rows(play));
        click(play, R.id.txt_tfcard);
        // Only the 10:30 event appears; the next day's event is filtered out.
        assertEquals(Collections.singletonList(time(day, 1800)), rows(play));
    }

    // A cloud row swiped open is deleted after confirming; TF rows cannot be swiped.
    @Test
    public void deleteCloudRecording() throws Exception {
        String iotId = camera(PHONE);
        BackendServer.grantVip(iotId, 30);
        Calendar day = lastMonth15th();
        long begin = day.getTimeInMillis() / 1000;
        // The TF tab gets one event row, so the test can check that TF rows don't open.
        CloudStore.addEvent(iotId, day.getTimeInMillis(), "file:///sdcard/e1.jpg");
        CloudStore.addCloudRecord(iotId, begin, begin + 60, "rec1.mp4", "file:///sdcard/s1.jpg", 1024);
        CloudStore.addCloudRecord(iotId, begin + 3600, begin + 3660, "rec2.mp4", "file:///sdcard/s2.jpg", 1024);
        DeviceCtrlActivity ctrl = deviceScreen(this, PHONE);
        waitFor("VIP", () -> DeviceCtrlActivity.lastIsVipBeanMaps.containsKey(iotId));
        PlayBackActivity play = playBack(ctrl);
        tapDay(calendar(play, day), day);

        // The same left swipe that opens a cloud row leaves the TF row closed.
        assertEquals(SwipeLayout.Status.Close, touchRow(play, 0, -300).getOpenStatus());
        click(play, R.id.txt_cloud_store);
        assertEquals(Arrays.asList(time(day, 0), time(day, 3600)), rows(play));
        SwipeLayout row = touchRow(play, 0, -300);
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        click(row, R.id.delete);
        BasePopupView confirm = popup(play);
        // The confirmation names the recording by its start time.
        assertTrue(Screen.texts(confirm).contains("确定删除这条时间为 " + time(day, 0) + " 的云存录像吗"));
        clickText(confirm, "确定");
        waitForToast("删除成功");
        // Only the 11:00 recording is left after the delete.
        assertEquals(Collections.singletonList(time(day, 3600)), rows(play));
    }

    // No card in the camera shows the tip; the cloud tab needs the plan state, and without
    // a plan offers the purchase screen. The playback service survives a restart by the system.
    @Test
    public void noCardAndNoPlan() throws Exception {
        String iotId = camera(PHONE);
        // StorageStatus 0 in the device's properties gives the screen its no-card state.
        CloudStore.panelSet(iotId, "{\"items\":{\"StorageStatus\":0}}");
        PlayBackActivity play;
        // The backend has not answered the plan query yet while it is held.
        synchronized (BackendServer.class) {
            play = playBack(deviceScreen(this, PHONE));
            click(play, R.id.txt_cloud_store);
            // This check must run while the lock is held, before the plan answer can arrive.
            assertEquals("会员信息未加载", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("当前设备未插卡", text(play, R.id.notf_tiptext));
        // With no card, the video area is hidden and only the tip shows.
        assertEquals(View.GONE, play.findViewById(R.id.video_containe).getVisibility());

        // Once the lock is released, the plan answer arrives; the second tap on the cloud tab then
        // gets the purchase offer instead of the not-loaded toast.
        waitFor("VIP", () -> DeviceCtrlActivity.lastIsVipBeanMaps.containsKey(iotId));
        click(play, R.id.txt_cloud_store);
        BasePopupView offer = popup(play);
        assertTrue(Screen.texts(offer).contains("您尚未开启云存套餐,去开通?"));
        clickText(offer, "确定");
        CloudDiskActivity disk = next(play, CloudDiskActivity.class);
        assertEquals("该设备没有开通VIP套餐", text(disk, R.id.Exp_Time));

        // Android restarts the sticky service of a killed process without an intent.
        Robolectric.buildService(PlayBackService.class).create().get().onStartCommand(null, 0, 1);
    }
}
