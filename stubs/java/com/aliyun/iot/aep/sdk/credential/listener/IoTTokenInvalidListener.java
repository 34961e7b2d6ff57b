/*
 * Stand-in for the Aliyun IoT credential manager's token-invalid listener (com.aliyun.iot.aep.sdk.credential).
 */
package com.aliyun.iot.aep.sdk.credential.listener;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}
