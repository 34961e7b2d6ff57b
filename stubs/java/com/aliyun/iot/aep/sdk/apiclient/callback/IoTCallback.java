/*
 * Stand-in for the Aliyun IoT API channel's callback (com.aliyun.iot.aep.sdk.apiclient):
 * exactly one of the two methods is called per send, on the client's worker thread.
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
