/*
 * Stand-in for the Aliyun device center's device description (com.aliyun.alink.business.devicecenter).
 */
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
}
