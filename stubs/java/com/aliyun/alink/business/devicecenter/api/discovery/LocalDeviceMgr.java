/*
 * Stand-in for the Aliyun device center's local device manager (com.aliyun.alink.business.devicecenter):
 * getDeviceToken gets the bind token of the camera provisioned just before from the cloud stand-in,
 * answering on its worker thread.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void getDeviceToken(Context context, final String productKey, final String deviceName, int timeoutMs,
                               int intervalMs, final IOnDeviceTokenGetListener listener) {
        CloudStore.runOnWorker(new Runnable() {
            @Override
            public void run() {
                String token = CloudStore.issueBindToken(productKey, deviceName);
                if (token != null) {
                    listener.onSuccess(token);
                } else {
                    listener.onFail("获取设备token失败,设备未完成配网");
                }
            }
        }, 0);
    }
}
