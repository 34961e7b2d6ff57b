/*
 * Robolectric tests of the main screen, AnBaMainActivity, and its bound-device list. Most tests
 * bind cameras in CloudStore to a phone number of their own, open the screen through mainScreen
 * and check weather, permissions, the notification popup, the listed devices, paging, the Mine tab
 * and leaving. pagesThatDoNotFollowAreDropped instead feeds hand-made pages straight to a
 * BoundDeviceListAdapter.
 */
package com.selvivel.aiot;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.other.BoundDeviceListAdapter;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.ScanActivity;
import com.selvivel.aiot.page.main.StartActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private static ListView deviceList(AnBaMainActivity main) {
        return main.findViewById(R.id.list);
    }

    private static List<String> rows(AnBaMainActivity main) {
        ListView list = deviceList(main);
        // A ListView makes views only for rows that fit, so it is measured and laid out 720 by
        // 4000 px to give the rows in these tests room and read all their texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return Screen.texts(list);
    }

    private static void showMineTab(AnBaMainActivity main) {
        // The navigationBar's second child holds the tabs, and the second tab is Mine.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(1);
        tabs.getChildAt(1).performClick();
        settle();
    }

    private static String camera(String phone, int n) {
        // All cameras share product key pk and one name; only the device name varies with n.
        String iotId = CloudStore.makeCamera("pk", "cam" + n, "智能摄像机");
        CloudStore.bindDevice(phone, iotId, true);
        return iotId;
    }

    // With every permission granted the location is read and the weather asked for.
    @Test
    public void grantedPermissionsReadTheLocationAndShowTheWeather() throws Exception {
        // A last known network location; with it the screen asks for the weather, which here
        // answers 9℃ and 多云.
        Location shanghai = new Location(LocationManager.NETWORK_PROVIDER);
        shanghai.setLatitude(31.2);
        shanghai.setLongitude(121.5);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, shanghai);

        AnBaMainActivity main = mainScreen("13900000001");
        // The weather arrives asynchronously, so the label is polled.
        waitFor("weather", () -> "9℃".equals(text(main, R.id.txt_temprature)));
        assertEquals("多云", text(main, R.id.cloudDesc));
    }

    // Without a known location nothing is asked for.
    @Test
    public void noLocationNoWeather() throws Exception {
        AnBaMainActivity main = mainScreen("13900000002");
        // Without a location the temperature label keeps its first text after 300 ms and a settle.
        String before = text(main, R.id.txt_temprature);
        Thread.sleep(300);
        settle();
        assertEquals(before, text(main, R.id.txt_temprature));
    }

    // Denying a startup permission closes every screen.
    @Test
    public void deniedPermissionClosesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AnBaMainActivity main = mainScreen("13900000003");
        String[] requested = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // New int entries are 0, which is PERMISSION_GRANTED, so only the first permission is
        // denied.
        int[] results = new int[requested.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(200, requested, results);
        assertTrue(main.isFinishing());
    }

    // With notifications off, the popup leads to the app's notification settings.
    @Test
    public void notificationsOffOpensTheirSettings() throws Exception {
        // With notifications off the screen shows its popup on start.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AnBaMainActivity main = mainScreen("13900000004");
        BasePopupView popup = popup(main);
        assertNotNull(withText(popup, "APP正常运行需要开启通知栏权限"));
        clickText(popup, "确定");
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The package extra makes the settings open for this app.
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    // The bound devices are listed with their state; the Mine tab shows the user and the count.
    @Test
    public void devicesAndAccountSummary() throws Exception {
        camera("13900000005", 1);
        // The first camera keeps makeCamera's default status and the others get 3, 0, 8 and 5;
        // each of the five state labels must appear.
        CloudStore.setDeviceStatus(camera("13900000005", 2), 3);
        CloudStore.setDeviceStatus(camera("13900000005", 3), 0);
        CloudStore.setDeviceStatus(camera("13900000005", 4), 8);
        CloudStore.setDeviceStatus(camera("13900000005", 5), 5);
        AnBaMainActivity main = mainScreen("13900000005");
        waitFor("device list", () -> deviceList(main).getCount() == 5);
        List<String> rows = rows(main);
        for (String state : new String[]{"在线", "离线", "未激活", "禁用", "未知"}) {
            assertTrue(state, rows.contains(state));
        }
        assertTrue(rows.contains("智能摄像机"));

        showMineTab(main);
        assertEquals("13900000005", text(main, R.id.txt_usernick));
        // The count label shows 5, one for each bound camera.
        assertEquals("当前设备5个", text(main, R.id.txt_user_has_device));
    }

    /**
     * A page of blank device beans; only its page number and size matter to the adapter.
     */
    private static BindedDevicesBean page(int pageNo, int size) {
        BindedDevicesBean bean = new BindedDevicesBean();
        bean.setPageNo(pageNo);
        List<BindedDevicesBean.DataBean> data = new ArrayList<>();
        for (int i = 0; i < size; i++) data.add(new BindedDevicesBean.DataBean());
        bean.setData(data);
        return bean;
    }

    // A later page that does not follow the pages held is dropped; an empty first page clears.
    @Test
    public void pagesThatDoNotFollowAreDropped() {
        BoundDeviceListAdapter adapter = new BoundDeviceListAdapter();
        adapter.onGetDevicesOk(page(1, 30));
        // Page 3 after page 1 skips page 2, so it is dropped and 30 rows remain.
        adapter.onGetDevicesOk(page(3, 5));
        assertEquals(30, adapter.getCount());
        // Page 2 follows page 1, so it is appended: 30 + 5 = 35 rows over 2 pages.
        adapter.onGetDevicesOk(page(2, 5));
        assertEquals(35, adapter.getCount());
        assertEquals(2, adapter.getPageCountOfCurrentData());
        // An empty first page clears the adapter and the static bindDevs too.
        adapter.onGetDevicesOk(page(1, 0));
        assertEquals(0, adapter.getCount());
        assertEquals(0, BoundDeviceListAdapter.bindDevs.size());
    }

    // Paging by 30 with load more, and a pull that starts again at page 1.
    @Test
    public void loadMoreAndRefresh() throws Exception {
        // 31 cameras: one full page of 30 plus one more.
        for (int i = 1; i <= 31; i++) camera("13900000006", i);
        AnBaMainActivity main = mainScreen("13900000006");
        waitFor("first page", () -> deviceList(main).getCount() == 30);
        View refresh = main.findViewById(R.id.smart_refresh);
        // Row 29 is the last of the first page, so the upward pull loads page 2.
        deviceList(main).setSelection(29);
        later(Duration.ofMillis(100));
        pull(refresh, 250, 10);
        waitFor("second page", () -> deviceList(main).getCount() == 31);

        // From the top, a downward pull starts again at page 1, leaving 30 rows.
        deviceList(main).setSelection(0);
        later(Duration.ofMillis(100));
        pull(refresh, 10, 250);
        waitFor("refreshed first page", () -> deviceList(main).getCount() == 30);
    }

    // An account without devices gets the empty view, whose picture opens the scanner.
    @Test
    public void noDevicesShowsTheEmptyView() throws Exception {
        AnBaMainActivity main = mainScreen("13900000007");
        View empty = deviceList(main).getEmptyView();
        assertNotNull(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view's picture opens ScanActivity.
        click(empty, R.id.img);
        next(main, ScanActivity.class);
    }

    // A lost user (null user info on the refresh after settings) logs out.
    @Test
    public void missingUserInfoLogsOut() throws Exception {
        AnBaMainActivity main = mainScreen("13900000008");
        showMineTab(main);
        ListView menu = main.findViewById(R.id.listview);
        // Item 1 of the Mine menu opens settings for a result.
        menu.performItemClick(null, 1, 1);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Signing out makes the user info read on the following refresh null.
        CloudStore.signOut();
        // Even a cancelled result triggers the refresh, which then logs out.
        shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(main.isFinishing());
        next(main, StartActivity.class);
    }

    // Two back presses within 800 ms close the app; one does nothing.
    @Test
    public void doubleBackExits() {
        AnBaMainActivity main = mainScreen("13900000009");
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The second press comes right after the first, well within 800 ms.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
