package com.selvivel.aiot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.service.IPCLiveService;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity;
import com.selvivel.aiot.anbaown.ui.DeviceDetailActivity;
import com.selvivel.aiot.anbaown.ui.DeviceInfoActivity;
import com.selvivel.aiot.anbaown.ui.DeviceNickSet2Activity;
import com.selvivel.aiot.anbaown.ui.DeviceSettingActivity;
import com.selvivel.aiot.anbaown.ui.SharedDevicesActivity;
import com.selvivel.aiot.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceManageTest extends AppTest {
    private static final String A = "13900000001", B = "13900000002";
    private String cam;

    private void camera(String phone) {
        cam = CloudStore.makeCamera("pk01", "cam01", "智能摄像机");
        CloudStore.bindDevice(phone, cam, true);
    }

    /** Main screen, first row of the list: the live screen with its service bound. */
    private DeviceCtrlActivity live(String phone) throws Exception {
        AnBaMainActivity main = mainScreen(phone);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        serve(IPCLiveService.class, shadowOf(main).peekNextStartedActivity());
        return next(main, DeviceCtrlActivity.class);
    }

    private static DeviceInfoActivity info(DeviceCtrlActivity ctrl) throws Exception {
        click(ctrl, R.id.text_more);
        return next(ctrl, DeviceInfoActivity.class);
    }

    private static DeviceSettingActivity settings(DeviceInfoActivity info) throws Exception {
        click(info, R.id.device_setting);
        return next(info, DeviceSettingActivity.class);
    }

    private static void share(BasePopupView popup, String phone) {
        ((EditText) popup.findViewById(R.id.edit_phone)).setText(phone);
        click(popup, R.id.confirm);
    }

    /** A property of the camera as the cloud holds it, or null when it has none. */
    private Object prop(String name) throws Exception {
        return prop(cam, name);
    }

    private static Object prop(String iotId, String name) throws Exception {
        JSONObject p = new JSONObject((String) CloudStore.panelGet(iotId)).getJSONObject("data").optJSONObject(name);
        return p == null ? null : p.get("value");
    }

    /** Row 共享设备 (after the header) shows its red dot. */
    private static boolean redDot(ListView mine) {
        assertEquals("共享设备", text(mine.getChildAt(3), R.id.fruit_name));
        return mine.getChildAt(3).findViewById(R.id.red_point).getVisibility() == View.VISIBLE;
    }

    private void push(String type, String title, String text) {
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", type).putExtra("title", title).putExtra("summary", text).putExtra("content", text));
        settle();
    }

    // The owner shares from the live screen; an empty number is refused and the popup stays.
    @Test
    public void shareFromLiveScreen() throws Exception {
        camera(A);
        CloudStore.addAccount(B);
        DeviceCtrlActivity ctrl = live(A);
        click(ctrl, R.id.menu_img_share);
        BasePopupView popup = popup(ctrl);
        share(popup, "");
        waitForToast("请输入正确的手机号码");
        assertTrue(popup.isShown());
        share(popup, B);
        waitForToast("分享成功");
        assertNull(popup(ctrl));
    }

    // Shares made from the device info screen reach B's list (a failed refresh stops
    // its spinner); B rejects one, the handled notice is no longer listed, B accepts the other and
    // gets the device, not as owner.
    @Test
    public void acceptAndRejectSharedDevices() throws Exception {
        camera(A);
        CloudStore.addAccount(B);
        DeviceInfoActivity info = info(live(A));
        click(info, R.id.share_mydevice);
        share(popup(info), "13900000009");
        waitForToast("分享失败:该手机号尚未注册");
        for (int i = 0; i < 2; i++) {
            click(info, R.id.share_mydevice);
            share(popup(info), B);
            waitForToast("分享成功");
            ShadowToast.reset();
        }

        CloudStore.signIn(B);
        AnBaMainActivity main = launch(AnBaMainActivity.class);
        mine(main).performItemClick(null, 3, 3);
        SharedDevicesActivity shared = next(main, SharedDevicesActivity.class);
        ListView list = shared.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals(A + "向您共享设备智能摄像机", text(list.getChildAt(0), R.id.txt_desc));
        CloudStore.signOut(); // a pull to refresh that the cloud refuses puts the spinner away
        pull(shared.findViewById(R.id.smart_refresh), 10, 250);
        waitForToast("获取分享通知列表失败.");
        assertEquals(0, list.getTranslationY(), 0);
        CloudStore.signIn(B);
        click(list.getChildAt(0), R.id.btn_reject);
        waitForToast("操作成功");
        assertTrue(shared.isFinishing());

        mine(main).performItemClick(null, 3, 3);
        shared = next(main, SharedDevicesActivity.class);
        list = shared.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        click(list.getChildAt(0), R.id.btn_accept);
        waitForToast("操作成功");

        DeviceCtrlActivity ctrl = live(B);
        click(ctrl, R.id.menu_img_share);
        assertEquals("管理员才能分享设备", ShadowToast.getTextOfLatestToast());
        assertNull(popup(ctrl));
    }

    // Only a share notice lights the red dot, for 30 minutes; a message becomes a notification.
    @Test
    public void pushNotificationsAndRedDot() throws Exception {
        AnBaMainActivity main = mainScreen(A);
        ListView list = mine(main);
        assertFalse(redDot(list));
        push("notification", "告警", "客厅摄像机检测到移动");
        assertFalse(redDot(list));
        push("notification", "共享", "张三向您共享设备客厅");
        assertTrue(redDot(list));

        long now = System.currentTimeMillis();
        SPUtil.getIns().edit().putLong("unreaded_news", now - 29 * 60000L).commit();
        assertTrue(redDot(mine(launch(AnBaMainActivity.class))));
        SPUtil.getIns().edit().putLong("unreaded_news", now - 31 * 60000L).commit();
        assertFalse(redDot(mine(launch(AnBaMainActivity.class))));

        push("message", "门铃", "有人按了门铃");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("门铃", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("有人按了门铃", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    // Device info shows plan and SD card; the detail screen shows the camera's hardware data.
    @Test
    public void deviceInfoAndDetail() throws Exception {
        camera(A);
        DeviceCtrlActivity ctrl = live(A);
        // The plan is read from the live screen's answer, as a user would wait for it.
        waitFor("VIP", () -> DeviceCtrlActivity.lastIsVipBeanMaps.containsKey(cam));
        DeviceInfoActivity info = info(ctrl);
        assertEquals("未开通", text(info, R.id.txt_vip_time));
        assertEquals("正常", text(info, R.id.txt_sdcard_status));
        click(info, R.id.device_detail);
        DeviceDetailActivity detail = next(info, DeviceDetailActivity.class);
        assertEquals(prop("IpcVersion"), text(detail, R.id.current_version));
        assertEquals("cam01", text(detail, R.id.id_number));
        assertEquals(prop("DevInfoIP"), text(detail, R.id.ip_adress));
        assertEquals(prop("DevInfoMAC"), text(detail, R.id.mac_address));
    }

    // An empty name is refused; a new name is saved and the main list shows it.
    @Test
    public void renameDevice() throws Exception {
        camera(A);
        DeviceInfoActivity info = info(live(A));
        click(info, R.id.device_nickname);
        DeviceNickSet2Activity nick = next(info, DeviceNickSet2Activity.class);
        click(nick, R.id.text_more);
        waitForToast("昵称不能为空");
        ((EditText) nick.findViewById(R.id.editText)).setText("门口");
        click(nick, R.id.text_more);
        waitForToast("昵称设置成功");
        later(Duration.ofMillis(1500));
        AnBaMainActivity main = next(nick, AnBaMainActivity.class);
        assertTrue(Screen.texts(main.findViewById(R.id.list)).contains("门口"));
    }

    // With two cameras: after a rename the one main screen comes forward, and the
    // second camera's live screen, alarm and factory reset act on the second camera only.
    @Test
    public void secondCameraAfterRename() throws Exception {
        camera(A);
        String first = CloudStore.makeCamera("pk01", "cam02", "智能摄像机"); // bound last: the first row
        CloudStore.bindDevice(A, first, true);
        DeviceInfoActivity info = info(live(A));
        click(info, R.id.device_nickname);
        DeviceNickSet2Activity nick = next(info, DeviceNickSet2Activity.class);
        ((EditText) nick.findViewById(R.id.editText)).setText("大门");
        click(nick, R.id.text_more);
        waitForToast("昵称设置成功");
        later(Duration.ofMillis(1500));
        AnBaMainActivity main = next(nick, AnBaMainActivity.class);
        assertTrue(info.isFinishing());
        assertTrue(Screen.texts(main.findViewById(R.id.list)).contains("大门"));

        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 1, 1);
        serve(IPCLiveService.class, shadowOf(main).peekNextStartedActivity());
        DeviceSettingActivity set = settings(info(next(main, DeviceCtrlActivity.class)));
        click(set, R.id.AlarmModeSwitch);
        waitForToast("修改成功");
        assertEquals(0, prop("AlarmSwitch"));
        assertEquals(1, prop(first, "AlarmSwitch"));
        click(set, R.id.reset_all_setting);
        waitForToast("恢复出厂设置成功");
        assertEquals(1, prop("AlarmSwitch"));
    }

    // Unbinding takes the device off the account and goes back to an empty main screen.
    @Test
    public void unbindDevice() throws Exception {
        camera(A);
        DeviceInfoActivity info = info(live(A));
        click(info, R.id.unbind);
        waitForToast("正在解绑");
        later(Duration.ofMillis(2000));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        AnBaMainActivity main = next(info, AnBaMainActivity.class);
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
        later(Duration.ofMillis(500));
        assertTrue(info.isFinishing());
    }

    // Each control writes its property; the push switch writes the notice mode and reads it
    // back; follow-human is ignored on a camera without IntelligentTracking.
    @Test
    public void deviceSettings() throws Exception {
        camera(A);
        DeviceInfoActivity info = info(live(A));
        DeviceSettingActivity set = settings(info);
        Switch push = set.findViewById(R.id.push_notification_switch);
        assertTrue(push.isChecked());
        click(set, R.id.ImageFlipStateSwitch);
        waitForToast("修改成功");
        assertEquals(1, prop("ImageFlipState"));
        click(set, R.id.AlarmModeSwitch);
        assertEquals(0, prop("AlarmSwitch"));
        click(set, R.id.FollowHumanSwitch);
        assertEquals(1, prop("IntelligentTracking"));
        ((ViewGroup) set.findViewById(R.id.btn_motiondetectsensitivity)).getChildAt(2).performClick();
        settle();
        assertEquals(2, prop("MotionDetectSensitivity"));
        ShadowToast.reset();
        push.performClick();
        waitForToast("修改成功");

        CloudStore.removeProperty(cam, "IntelligentTracking");
        set = settings(info);
        assertFalse(((Switch) set.findViewById(R.id.push_notification_switch)).isChecked());
        ShadowToast.reset();
        click(set, R.id.FollowHumanSwitch);
        assertNull(prop("IntelligentTracking"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Reboot, and a factory reset that brings the properties back.
    @Test
    public void rebootAndFactoryReset() throws Exception {
        camera(A);
        DeviceSettingActivity set = settings(info(live(A)));
        click(set, R.id.reboot);
        waitForToast("重启成功");
        click(set, R.id.ImageFlipStateSwitch);
        assertEquals(1, prop("ImageFlipState"));
        click(set, R.id.reset_all_setting);
        waitForToast("恢复出厂设置成功");
        assertEquals(0, prop("ImageFlipState"));
    }

    // With the camera gone offline the info screen has no data for detail,
    // the settings screen closes; without the service bound reboot, reset and the alarm switch
    // refuse, and without the camera's data follow-human sends nothing.
    @Test
    public void offlineCameraAndUnboundService() throws Exception {
        camera(A);
        DeviceCtrlActivity ctrl = live(A);
        CloudStore.setDeviceStatus(cam, 3);
        DeviceInfoActivity info = info(ctrl);
        waitForToast("获取属性失败");
        click(info, R.id.device_detail);
        waitForToast("数据尚未加载");
        assertNull(shadowOf(info).getNextStartedActivity());

        shadowOf(app).declareComponentUnbindable(new ComponentName(app, IPCLiveService.class));
        DeviceSettingActivity set = settings(info);
        waitForToast("获取设备信息失败");
        click(set, R.id.reboot);
        waitForToast("服务尚未绑定");
        ShadowToast.reset();
        click(set, R.id.reset_all_setting);
        waitForToast("服务尚未绑定");
        ShadowToast.reset();
        click(set, R.id.AlarmModeSwitch);
        waitForToast("服务尚未绑定");
        click(set, R.id.FollowHumanSwitch);
        assertEquals("服务尚未绑定", ShadowToast.getTextOfLatestToast());
        later(Duration.ofMillis(500));
        assertTrue(set.isFinishing());
    }
}
