package com.selvivel.aiot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.ScanActivity;
import com.selvivel.aiot.anbaown.ui.SetNetSucceedActivity;
import com.selvivel.aiot.anbaown.ui.WIFIActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends AppTest {
    private static final String CODE = "{\"product_key\":\"pkCam\",\"device_name\":\"cam001\"}";

    /** The phone's Wi-Fi connection (the host's part). */
    private void wifi(String ssid, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The camera sees a QR code showing the given text. */
    private static void showCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
        QRCodeView.handCameraFrame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
        settle();
    }

    /** Taps until the toast shows: OnSingleClickListener drops taps within 1 s (real time) of the last one. */
    private static void tap(Activity screen, int id, String toast) throws Exception {
        waitFor("toast " + toast, () -> {
            click(screen, id);
            return toast.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private ScanActivity toScan(String phone) throws Exception {
        AnBaMainActivity main = mainScreen(phone);
        click(main, R.id.addDevice);
        return next(main, ScanActivity.class);
    }

    /** Main screen → scan the camera's code → Wi-Fi screen. */
    private WIFIActivity toWifi(String phone) throws Exception {
        ScanActivity scan = toScan(phone);
        showCode(CODE);
        return next(scan, WIFIActivity.class);
    }

    /** On a 2.4 GHz network: enters the password and starts provisioning the camera. */
    private WIFIActivity provision(String phone) throws Exception {
        wifi("HomeWiFi", 2437);
        WIFIActivity wifi = toWifi(phone);
        assertEquals("HomeWiFi", text(wifi, R.id.edi_wifi_account));
        ((EditText) wifi.findViewById(R.id.edi_wifi_password)).setText("12345678");
        click(wifi, R.id.next_step);
        return wifi;
    }

    // Scan, provision, bind and name a new camera; the main screen lists it under its name.
    @Test
    public void addCamera() throws Exception {
        CloudStore.makeCamera("pkCam", "cam001", "智能摄像机");
        WIFIActivity wifi = provision("13800000011");
        waitFor("bind", () -> shadowOf(wifi).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("配网成功,正在绑定设备"));
        SetNetSucceedActivity naming = next(wifi, SetNetSucceedActivity.class);

        click(naming, R.id.confirm);
        assertEquals("昵称太短", ShadowToast.getTextOfLatestToast());
        ((EditText) naming.findViewById(R.id.edi_nick)).setText("客厅");
        tap(naming, R.id.confirm, "设置成功");
        later(Duration.ofSeconds(2));
        AnBaMainActivity main = next(naming, AnBaMainActivity.class);
        List<String> shown = Screen.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("客厅") && shown.contains("在线"));
    }

    // Codes that are not JSON or lack the device name are ignored; the scanner stays.
    @Test
    public void scannerIgnoresOtherCodes() throws Exception {
        ScanActivity scan = toScan("13800000012");
        showCode("https://example.com/pkCam/cam001");
        showCode("{\"product_key\":\"pkCam\"}");
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    // Off 2.4 GHz a dialog offers the Wi-Fi picker; an empty SSID or password is refused.
    @Test
    public void wifiRules() throws Exception {
        wifi("Office5G", 5180);
        WIFIActivity wifi = toWifi("13800000013");
        BasePopupView dialog = popup(wifi);
        assertTrue(Screen.texts(dialog).contains("当前连接WiFi信号不是2.4G,去切换"));
        clickText(dialog, "确定");
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(wifi).getNextStartedActivity().getAction());
        assertNull(popup(wifi));
        click(wifi, R.id.next_step);
        assertTrue(Screen.texts(popup(wifi)).contains("当前连接WiFi信号不是2.4G,去切换"));
        clickText(popup(wifi), "确定");

        wifi("Office", 2412);
        tap(wifi, R.id.next_step, "请填写当前连接Wi-Fi的账号或密码信息");
        ((EditText) wifi.findViewById(R.id.edi_wifi_password)).setText("12345678");
        ((EditText) wifi.findViewById(R.id.edi_wifi_account)).setText("");
        ShadowToast.reset();
        tap(wifi, R.id.next_step, "请填写当前连接Wi-Fi的账号或密码信息");
        assertNull(popup(wifi));
    }

    // A camera owned by another account is refused (2064) and the user goes back to main.
    @Test
    public void cameraOfAnotherAccount() throws Exception {
        CloudStore.bindDevice("13900000000", CloudStore.makeCamera("pkCam", "cam001", "智能摄像机"), true);
        WIFIActivity wifi = provision("13800000014");
        waitForToast("该设备已被其他账号绑定,请先由管理员解绑");
        later(Duration.ofSeconds(2));
        next(wifi, AnBaMainActivity.class);
    }

    // A camera already in the user's list is not bound again.
    @Test
    public void cameraAlreadyBound() throws Exception {
        CloudStore.bindDevice("13800000015", CloudStore.makeCamera("pkCam", "cam001", "智能摄像机"), true);
        WIFIActivity wifi = provision("13800000015");
        waitForToast("设备已经绑定过,配网成功");
        assertFalse(ShadowToast.showedToast("配网成功,正在绑定设备"));
        later(Duration.ofSeconds(2));
        next(wifi, AnBaMainActivity.class);
    }
}
