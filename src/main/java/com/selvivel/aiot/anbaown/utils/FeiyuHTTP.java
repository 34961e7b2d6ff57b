package com.selvivel.aiot.anbaown.utils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;

import okhttp3.OkHttpClient;

/**
 * Network clients: the IoT cloud API client and one OkHttpClient shared by all plain HTTP calls.
 */
public class FeiyuHTTP {

    private static final OkHttpClient httpClient = new OkHttpClient();

    public static IoTAPIClient getIoTAPIClient() {
        return new IoTAPIClientFactory().getClient();
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }
}
