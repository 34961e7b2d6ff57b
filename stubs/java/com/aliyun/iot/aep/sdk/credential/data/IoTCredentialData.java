/*
 * Stand-in for the Aliyun IoT credential data (com.aliyun.iot.aep.sdk.credential): identity is the
 * signed-in account's identityId.
 */
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
}
