/*
 * Stand-in for the Aliyun IoT API channel's request (com.aliyun.iot.aep.sdk.apiclient):
 * one API call, made by IoTRequestBuilder.
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

import java.util.Map;

public class IoTRequest {
    private final String path;
    private final Map<String, Object> params;

    IoTRequest(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
