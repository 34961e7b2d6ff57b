/*
 * Adapts the Aliyun IoT SDK callback to two caller-supplied handlers. Request failures go to
 * netFail, a response with code 401 goes to logoutAndToLogin, and every other response goes to
 * Normal.handle.
 */
package com.selvivel.aiot.anbaown.utils;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class MyIotCallback implements IoTCallback {
    NetFailOrUserInfoExpired ui;
    Normal normal;
    public MyIotCallback(NetFailOrUserInfoExpired ui, Normal normal) {
        this.ui = ui;
        this.normal = normal;
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        /* 网络请求异常error回调 */
        ui.netFail(ioTRequest, e);
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        /* 请求结果回调*/
        int code = ioTResponse.getCode();
        // Only 401 is treated as an expired token. Any other code, for example 500, still reaches
        // handle, so that handler must check the code itself.
        if (code == 401) {
            //AEP API Token过期
            ui.logoutAndToLogin();
        } else {
            normal.handle(ioTRequest, ioTResponse);
        }
    }

    public interface NetFailOrUserInfoExpired{
        void netFail(IoTRequest request, Exception e);
        void logoutAndToLogin();
    }
    public interface Normal{
        void handle(IoTRequest request, IoTResponse response);
    }
}
