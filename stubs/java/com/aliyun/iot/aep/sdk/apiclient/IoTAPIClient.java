/*
 * Stand-in for the Aliyun IoT API channel's client (com.aliyun.iot.aep.sdk.apiclient): send hands
 * the request to the in-memory cloud (CloudStore) on the one background worker and answers there,
 * with exactly one callback per send.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class IoTAPIClient {

    IoTAPIClient() {
    }

    public void send(final IoTRequest request, final IoTCallback callback) {
        CloudStore.runOnWorker(new Runnable() {
            @Override
            public void run() {
                IoTResponse response;
                try {
                    response = CloudStore.answer(request);
                } catch (RuntimeException e) {
                    callback.onFailure(request, e);
                    return;
                }
                callback.onResponse(request, response);
            }
        }, 0);
    }
}
