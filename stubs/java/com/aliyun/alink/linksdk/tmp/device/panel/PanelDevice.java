/*
 * Stand-in for the Aliyun thing-model device proxy (com.aliyun.alink.linksdk.tmp.device.panel):
 * the camera's properties and services live in the cloud stand-in (CloudStore). Every callback is
 * posted to the main thread: success with a JSON String, failure with an AError.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void init(Context context, IPanelCallback callback) {
        deliver(callback, CloudStore.panelInit(iotId));
    }

    public void getProperties(IPanelCallback callback) {
        deliver(callback, CloudStore.panelGet(iotId));
    }

    public void setProperties(String json, IPanelCallback callback) {
        deliver(callback, CloudStore.panelSet(iotId, json));
    }

    public void invokeService(String json, IPanelCallback callback) {
        deliver(callback, CloudStore.panelInvoke(iotId, json));
    }

    private static void deliver(final IPanelCallback callback, final Object result) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(!(result instanceof AError), result);
            }
        }, 0);
    }
}
