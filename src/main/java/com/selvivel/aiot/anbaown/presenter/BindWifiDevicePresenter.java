/*
 * Binds a freshly provisioned Wi-Fi device to the current account. It sends the device's
 * productKey, deviceName and the provisioning token to the enrollee bind API, then reports the
 * outcome to a weakly held view. A 200 response delivers the iotId taken from the response data.
 * Code 2064 goes to onHasBindFromOther with the server's localized message, and any other non-200
 * code is only logged. A transport failure calls onBindFailed with the exception text.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.selvivel.aiot.anbaown.contract.BindWifiDeviceContract;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BindWifiDevicePresenter implements BindWifiDeviceContract.Presenter {

    /**
     * Weak, so an in-flight bind request does not keep the view alive; each callback checks get()
     * before using it.
     */
    private WeakReference<BindWifiDeviceContract.View> viewWeakRef;

    public BindWifiDevicePresenter(WeakReference<BindWifiDeviceContract.View> weakRef) {
        this.viewWeakRef = weakRef;
    }

    @Override
    public void bindWifiDevice(DeviceInfo deviceInfo, String token) {
        FeiyuLog.e("bindWifiDevice正在执行...");
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", deviceInfo.productKey);
        params.put("deviceName", deviceInfo.deviceName);
        params.put("token", token);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception ex) {
                FeiyuLog.e("绑定设备失败" + ex.toString());
                if (viewWeakRef.get() != null) { viewWeakRef.get().onBindFailed(ex.toString()); }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                FeiyuLog.d("绑定设备得到响应");
                int code = ioTResponse.getCode();
                // Non-200 codes other than 2064 return after logging, so the view gets no callback
                // for them.
                if(code != 200){
                    FeiyuLog.e("请求失败"+code+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    //当code等于2064的时候就是被人已经绑定了,就需要告诉使用者让其解绑后再绑定
                    if (code == 2064) { if (viewWeakRef.get() != null) {
                        viewWeakRef.get().onHasBindFromOther(ioTResponse.getLocalizedMsg());
                    } }
                    return;
                }
                // On code 200 the response data is expected to be the iotId string itself, which
                // is passed straight to onBindOk.
                String iotId = (String) ioTResponse.getData();
                FeiyuLog.d("iotid是: " + iotId);
                if (viewWeakRef.get() != null) { viewWeakRef.get().onBindOk(iotId); }
            }
        });
    }
}
