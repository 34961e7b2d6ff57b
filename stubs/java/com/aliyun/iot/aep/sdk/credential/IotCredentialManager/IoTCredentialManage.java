/*
 * Stand-in for the Aliyun IoT credential manager's interface (com.aliyun.iot.aep.sdk.credential):
 * refreshes the signed-in account's IoT credential and keeps the token-invalid listener.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

public interface IoTCredentialManage {
    void asyncRefreshIoTCredential(IoTCredentialListener listener);

    void setIotTokenInvalidListener(IoTTokenInvalidListener listener);
}
