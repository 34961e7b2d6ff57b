/*
 * Stand-in for the Aliyun IoT login callback (com.aliyun.iot.aep.sdk.login).
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
