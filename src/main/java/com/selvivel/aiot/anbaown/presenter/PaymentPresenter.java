/*
 * Talks to the app's own backend over OkHttp for cloud-storage plans, membership expiry, orders
 * and payment signatures. Each public method goes through get or post into call. call enqueues the
 * request and turns each answer into onOk with the raw body or onFail with a reason. An answer
 * succeeds only when the HTTP status is successful and the JSON field code equals 200; each method
 * then parses the body into its bean for the UI interface. Results arrive on OkHttp's background
 * thread.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.AliPaySignBean;
import com.selvivel.aiot.anbaown.bean.CloudCommodityListBean;
import com.selvivel.aiot.anbaown.bean.GenPaySignParamBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.PaymentOrderBean;
import com.selvivel.aiot.anbaown.bean.WeChatSignBean;
import com.selvivel.aiot.anbaown.other.AbConfig;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 自有后台: 云存储套餐、会员有效期、订单和支付签名. 回调都在网络线程
 */
public class PaymentPresenter {
    /**
     * Single shared instance, created on the first getIns() call. The class keeps no other state.
     */
    private static PaymentPresenter ins;

    private PaymentPresenter() {
    }

    public static PaymentPresenter getIns() {
        if (ins == null) ins = new PaymentPresenter();
        return ins;
    }

    private interface OnResult {
        void onOk(String body);

        void onFail(String reason);
    }

    /**
     * query holds names and values in alternation, so its length must be even. For example,
     * {"iotId", a, "identityId", b} adds ?iotId=a&identityId=b, and HttpUrl encodes the values.
     */
    private void get(String path, String[] query, OnResult onResult) {
        HttpUrl.Builder url = HttpUrl.parse(AbConfig.BACKEND_URL + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        call(new Request.Builder().url(url.build()).build(), onResult);
    }

    private void post(String path, Object body, OnResult onResult) {
        // The body object is serialized with fastjson and sent as UTF-8 JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(body));
        call(new Request.Builder().url(AbConfig.BACKEND_URL + path).post(requestBody).build(), onResult);
    }

    private void call(Request request, final OnResult onResult) {
        FeiyuHTTP.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FeiyuLog.e("请求失败" + e.toString());
                onResult.onFail("网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so it is read here as a string
                // and that string is used for both checking and parsing.
                String body = response.body().string();
                JSONObject json = response.isSuccessful() ? JSON.parseObject(body) : null;
                if (json == null || json.getIntValue("code") != 200) {
                    FeiyuLog.e("请求失败" + response.code() + body);
                    // A non-successful HTTP status gives OkHttp's reason phrase. A successful
                    // status whose code field is not 200 gives the backend's message field.
                    onResult.onFail(json == null ? response.message() : json.getString("message"));
                    return;
                }
                onResult.onOk(body);
            }
        });
    }

    /**
     * 查询设备的云存会员状态. 失败时没有回调, 界面保持未加载
     */
    public void queryVipExpireTime(String iotId, String identity, final ViewsIf.GetVipExpireTime ui) {
        get("vip/query", new String[]{"iotId", iotId, "identityId", identity}, new OnResult() {
            @Override
            public void onOk(String body) {
                ui.onGetExpireTime(JSON.parseObject(body, IsVipBean.class));
            }

            @Override
            public void onFail(String reason) {
                FeiyuLog.e("查询会员信息失败" + reason);
            }
        });
    }

    public void queryUserAllOrders(String identity, String iotId, final ViewsIf.Payment.PayOrder ui) {
        get("orders/query", new String[]{"identityId", identity, "iotId", iotId}, new OnResult() {
            @Override
            public void onOk(String body) {
                PaymentOrderBean bean = JSON.parseObject(body, PaymentOrderBean.class);
                // A null or empty order list is reported as a null bean, so the UI has a single
                // check for no orders.
                ui.onGetOrdersOk(bean.getData() == null || bean.getData().isEmpty() ? null : bean);
            }

            @Override
            public void onFail(String reason) {
                ui.onGetOrdersFail(reason);
            }
        });
    }

    /**
     * 重新获取未支付订单的支付信息. 支付宝的结果在网络线程回调, 调用方在其中阻塞支付
     */
    public void payAgain(String outTradeNo, final ViewsIf.Payment.PayAgainUI ui) {
        get("orders/payagain", new String[]{"out_trade_no", outTradeNo}, new OnResult() {
            @Override
            public void onOk(String body) {
                JSONObject data = JSON.parseObject(body).getJSONObject("data");
                // Whether orderInfo is present decides the method. An Alipay order string is
                // passed on as it is; otherwise the same data object is read as WeChat PayReq
                // fields.
                if (data.getString("orderInfo") != null) {
                    ui.payAgainAliPay(data.getString("orderInfo"));
                } else {
                    ui.payAgainWechat(data.toJavaObject(WeChatSignBean.DataBean.class));
                }
            }

            @Override
            public void onFail(String reason) {
                ui.onPayAgainOrderInfoFail(reason);
            }
        });
    }

    public void queryCloudStorageList(final ViewsIf.CloudStorage ui) {
        get("commodity/list", new String[0], new OnResult() {
            @Override
            public void onOk(String body) {
                ui.onGetListOk(JSON.parseObject(body, CloudCommodityListBean.class));
            }

            @Override
            public void onFail(String reason) {
                // The reason is dropped here, so the UI only learns that the list failed to load.
                ui.onGetListFail();
            }
        });
    }

    public void getWeChatPaySignature(GenPaySignParamBean param, final ViewsIf.Payment ui) {
        post("pay/wechat/sign", param, new OnResult() {
            @Override
            public void onOk(String body) {
                ui.onGetWeChatSignOk(JSON.parseObject(body, WeChatSignBean.class));
            }

            @Override
            public void onFail(String reason) {
                ui.onfail(reason);
            }
        });
    }

    public void getAliPaySignature(GenPaySignParamBean param, final ViewsIf.Payment ui) {
        // Follows the same flow as the WeChat request, with a different path and result bean.
        // Failures from both requests go to the same onfail.
        post("pay/alipay/sign", param, new OnResult() {
            @Override
            public void onOk(String body) {
                ui.onGetAliPaySignOk(JSON.parseObject(body, AliPaySignBean.class));
            }

            @Override
            public void onFail(String reason) {
                ui.onfail(reason);
            }
        });
    }
}
