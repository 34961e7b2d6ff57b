// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), the billing side: payV2 answers
// unpaid (resultStatus "6001", memo "用户中途取消") unless a test called
// PayTask.makeNextPaymentPaid(), which lets exactly the next payV2 answer paid ("9000") and tell the
// order info's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean nextPaymentPaid = new AtomicBoolean(false);

    /**
     * For tests only: the next payV2 call, from any PayTask, answers paid.
     */
    public static void makeNextPaymentPaid() {
        nextPaymentPaid.set(true);
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns the keys resultStatus, memo and result. Safe on any thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (nextPaymentPaid.getAndSet(false)) {
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
            result.put("result", orderInfo == null ? "" : orderInfo);
            notifyMerchant(orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }

    /**
     * A paid trade is reported to the merchant's notify_url (from the order info) with its out_trade_no.
     */
    private static void notifyMerchant(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        if (params.get("notify_url") == null || params.get("out_trade_no") == null) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params.get("notify_url") + "?trade_status=TRADE_SUCCESS&out_trade_no="
                    + URLEncoder.encode(params.get("out_trade_no"), "UTF-8")).openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the merchant is not told; the order stays unpaid
        }
    }
}
