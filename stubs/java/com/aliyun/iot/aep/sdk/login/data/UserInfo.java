/*
 * Stand-in for the Aliyun IoT login's user info (com.aliyun.iot.aep.sdk.login): the signed-in
 * account's profile as the cloud stand-in holds it.
 */
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userNick;
    public String userPhone;
    public String userAvatarUrl;
}
