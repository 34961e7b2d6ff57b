/*
 * Runs the main screen's two network jobs and returns their results to a view held through a weak
 * reference. refreshToken asks the IoT credential manager for a fresh credential and reports
 * success or failure. getDevicesForUser requests one page of the account's bound devices through
 * the shared IoT API client. Each callback first checks that the view still exists, so a collected
 * screen receives no calls.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.anbaown.contract.MainContract;
import com.selvivel.aiot.anbaown.other.BoundDeviceListAdapter;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.MyIotCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面: 刷新IoT凭证, 分页获取用户绑定的设备
 */
public class MainPresenter implements MainContract.Presenter {

    /**
     * Weak, so pending callbacks do not keep a closed screen alive; the view may already be gone
     * when an answer arrives.
     */
    private WeakReference<MainContract.View> viewWeakRef;

    public MainPresenter(WeakReference<MainContract.View> viewWeakRef) {
        this.viewWeakRef = viewWeakRef;
    }

    @Override
    public void refreshToken() {
        IoTCredentialManageImpl.getInstance(MyApp.getInstance()).asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                if (viewWeakRef.get() != null) { viewWeakRef.get().onRefreshTokenOk(); }
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                if (viewWeakRef.get() != null) { viewWeakRef.get().onRefreshFailed(); }
            }
        });
    }

    @Override
    public void getDevicesForUser(int pageNo, final MyIotCallback.NetFailOrUserInfoExpired tokenExpiredCallback) {
        Map<String, Object> params = new HashMap<>();
        // The page size is taken from BoundDeviceListAdapter, so the request and the adapter use
        // the same count. pageNo is sent exactly as given.
        params.put("pageNo", pageNo);
        params.put("pageSize", BoundDeviceListAdapter.PAGE_SIZE);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/listBindingByAccount")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth").setParams(params).build();

        // MyIotCallback receives both tokenExpiredCallback and the normal handler; only handle()
        // below reports to the view.
        FeiyuHTTP.getIoTAPIClient().send(request, new MyIotCallback(tokenExpiredCallback, new MyIotCallback.Normal() {
            @Override
            public void handle(IoTRequest request, IoTResponse response) {
                MainContract.View view = viewWeakRef.get();
                if (view == null) return;
                // Any response code other than 200 is treated as a failure. The view gets the
                // localized message, while the code and both messages go to the log.
                if (response.getCode() != 200) {
                    FeiyuLog.e("请求失败" + response.getCode() + response.getMessage() + "  " + response.getLocalizedMsg());
                    view.onGetDevicesFailed(response.getLocalizedMsg());
                    return;
                }
                // The data is cast to an org.json JSONObject and passed on whole; the view parses
                // the device list itself.
                view.onGetDevicesOk((JSONObject) response.getData());
            }
        }));
    }
}
