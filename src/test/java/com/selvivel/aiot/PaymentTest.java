package com.selvivel.aiot;

import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.ui.CloudDiskActivity;
import com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity;
import com.selvivel.aiot.anbaown.ui.OrdersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PaymentTest extends AppTest {
    private static final String PHONE = "13700000002";

    /** Main screen, the device, its cloud storage button: the plans screen. */
    private CloudDiskActivity cloudDisk() throws Exception {
        String iotId = PlaybackTest.camera(PHONE);
        DeviceCtrlActivity ctrl = PlaybackTest.deviceScreen(this, PHONE);
        waitFor("plan state", () -> DeviceCtrlActivity.lastIsVipBeanMaps.containsKey(iotId));
        click(ctrl, R.id.btn_container_cloudstore);
        CloudDiskActivity disk = next(ctrl, CloudDiskActivity.class);
        waitFor("plans", () -> plans(disk).getChildCount() > 0);
        return disk;
    }

    private static ListView plans(CloudDiskActivity disk) {
        return PlaybackTest.laidOut(disk.findViewById(R.id.list));
    }

    /** Selects a plan, buys it and confirms with the pay method. */
    private static void buy(CloudDiskActivity disk, int plan, int method) {
        ListView plans = plans(disk);
        plans.performItemClick(plans.getChildAt(plan), plan, plan);
        click(disk, R.id.buy);
        BasePopupView pay = popup(disk);
        click(pay, method);
        click(pay, R.id.confirm_pay);
    }

    /** The order list opened from the plans screen's title bar, once it shows the given rows. */
    private static ListView orders(CloudDiskActivity disk, int rows) throws Exception {
        click(disk, R.id.text_more);
        OrdersActivity orders = next(disk, OrdersActivity.class);
        waitFor(rows + " orders", () -> PlaybackTest.laidOut(orders.findViewById(R.id.orderList)).getChildCount() == rows);
        return orders.findViewById(R.id.orderList);
    }

    // The plans (some left out, prices marked up) are bought with Alipay, which answers unpaid.
    @Test
    public void buyCloudStorage() throws Exception {
        CloudDiskActivity disk = cloudDisk();
        assertEquals("该设备没有开通VIP套餐", text(disk, R.id.Exp_Time));
        assertEquals("智能摄像机", text(disk, R.id.Device_Name));
        assertEquals(Arrays.asList("事件录像季卡", "3个月", "¥64.5", "事件录像年卡", "12个月", "¥220.0"),
                Screen.texts(plans(disk)));
        click(disk, R.id.buy);
        assertEquals("请选中商品", ShadowToast.getTextOfLatestToast());
        assertNull(popup(disk));

        buy(disk, 0, R.id.pay_alipay);
        assertEquals("¥64.5", text(disk, R.id.money_count));
        assertEquals("您已选择 事件录像季卡", text(disk, R.id.select_desc));
        waitForToast("用户中途取消");
        assertNull(popup(disk));
    }

    // The order history, empty at first, lists WeChat and Alipay orders; an unpaid one is
    // paid again, and then shows paid without the pay button.
    @Test
    public void ordersAndPayAgain() throws Exception {
        CloudDiskActivity disk = cloudDisk();
        click(disk, R.id.text_more);
        next(disk, OrdersActivity.class);
        waitForToast("历史为空");

        buy(disk, 0, R.id.pay_wechat);
        buy(disk, 1, R.id.pay_alipay);
        waitForToast("用户中途取消");
        ListView list = orders(disk, 2);
        View wechat = list.getChildAt(0), alipay = list.getChildAt(1);
        assertEquals(Arrays.asList("微信", "事件录像季卡", "64.5", "未支付"), Arrays.asList(text(wechat, R.id.type),
                text(wechat, R.id.taocanleixing), text(wechat, R.id.ammount), text(wechat, R.id.status)));
        assertEquals(Arrays.asList("支付宝", "未支付"), Arrays.asList(text(alipay, R.id.type), text(alipay, R.id.status)));
        assertEquals(View.VISIBLE, alipay.findViewById(R.id.tobuy).getVisibility());

        PayTask.makeNextPaymentPaid();
        click(alipay, R.id.tobuy);
        waitForToast("支付成功");
        list = orders(disk, 2);
        assertEquals("已支付", text(list.getChildAt(1), R.id.status));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tobuy).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tobuy).getVisibility());
        // The unpaid order's row, recycled for the paid one, shows no pay button.
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.GONE, recycled.findViewById(R.id.tobuy).getVisibility());
    }
}
