// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), the billing side: payV2 answers
// unpaid (resultStatus "6001", memo "用户中途取消") unless a test called
// PayTask.makeNextPaymentPaid(), which lets exactly the next payV2 answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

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
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
