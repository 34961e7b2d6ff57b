/*
 * Queries, binds and unbinds the Taobao account that links Tmall Genie, using the IoT cloud API
 * client. Each public method builds a request through send and reports the outcome to its view
 * callback. The query and the unbind call pass accountType=TAOBAO, and binding passes only the
 * given authCode. Only judgeIsBindTMGenie posts its results onto MyApp.SOLE_HANDLER. bindAccount
 * and unbindTMGenie call their views on whatever thread the client runs the callback on. The
 * single instance is created lazily and holds no state.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.TMGIsbindBean;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 天猫精灵(淘宝账号)的绑定查询、绑定和解绑
 */
public class TmallGeniePresenter {
    private static TmallGeniePresenter ins;

    private TmallGeniePresenter() {
    }

    /**
     * Creates the instance on first use without locking. Because the presenter has no fields, any
     * instance behaves the same.
     */
    public static TmallGeniePresenter getIns() {
        if (ins == null) ins = new TmallGeniePresenter();
        return ins;
    }

    /**
     * Every call uses the iotAuth auth type, while path and version select the cloud API. The
     * callback goes to the client unchanged, so the client decides its thread.
     */
    private void send(String path, String version, Map<String, Object> params, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(version)
                .setAuthType("iotAuth").setParams(params).build();
        FeiyuHTTP.getIoTAPIClient().send(request, callback);
    }

    /**
     * Builds a new map on every call, so two requests never share one parameter map.
     */
    private Map<String, Object> taobaoParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("accountType", "TAOBAO");
        return params;
    }

    /**
     * 结果在主线程回调, 调用方直接弹框
     */
    public void judgeIsBindTMGenie(final ViewsIf.TmallGenie.IsBindUI ui) {
        // This query uses API version 1.0.6, whereas the bind and unbind calls use 1.0.5.
        send("account/thirdparty/get", "1.0.6", taobaoParams(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Posting to the handler moves the view call onto the thread the handler runs on,
                // which the method comment gives as the main thread. This lets the caller show a
                // dialog directly.
                MyApp.SOLE_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        ui.reqFailure();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                MyApp.SOLE_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than 200 counts as a failure. The code, the message and
                        // the localized message are logged before reqFailure.
                        if (ioTResponse.getCode() != 200) {
                            FeiyuLog.e("请求失败" + ioTResponse.getCode() + ioTResponse.getMessage() + "  " + ioTResponse.getLocalizedMsg());
                            ui.reqFailure();
                            return;
                        }
                        Object data = ioTResponse.getData();
                        // 未绑定时data为空
                        if (data == null) {
                            // A 200 response with null data means unbound. Any other data is
                            // parsed from its string form into a TMGIsbindBean.
                            ui.isBinded(false, null);
                        } else {
                            ui.isBinded(true, JSON.parseObject(data.toString(), TMGIsbindBean.class));
                        }
                    }
                });
            }
        });
    }

    public void bindAccount(String authCode, final ViewsIf.TmallGenie.BindUI ui) {
        Map<String, Object> params = new HashMap<>();
        params.put("authCode", authCode);
        send("account/taobao/bind", "1.0.5", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure shows the fixed text 网络异常 instead of the exception message.
                ui.bindFail("网络异常");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse.getCode() != 200) {
                    // When the server rejects the request, its localized message goes straight to
                    // the view.
                    ui.bindFail(ioTResponse.getLocalizedMsg());
                    return;
                }
                ui.bindOk();
            }
        });
    }

    public void unbindTMGenie(final ViewsIf.TmallGenie.UnBindUI ui) {
        // Unbinds by account type alone; no binding id is sent.
        send("account/thirdparty/unbind", "1.0.5", taobaoParams(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ui.unBindFail("网络异常");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse.getCode() != 200) {
                    ui.unBindFail(ioTResponse.getLocalizedMsg());
                    return;
                }
                ui.unBindOk();
            }
        });
    }
}
