/*
 * Stand-in for the OpenAccount UI flow settings (com.alibaba.sdk.android.openaccount.ui): the flags
 * the app sets; the stand-in login form takes any account name, so they change nothing here.
 */
package com.alibaba.sdk.android.openaccount.ui;

public class OpenAccountUIConfigs {

    public static class AccountPasswordLoginFlow {
        public static boolean supportForeignMobileNumbers;
    }

    public static class MobileResetPasswordLoginFlow {
        public static boolean supportForeignMobileNumbers;
    }
}
