/*
 * Stand-in for the Aliyun IoT login (com.aliyun.iot.aep.sdk.login.LoginBusiness): the session
 * lives in the cloud stand-in (CloudStore). login() opens the registered login activity, which
 * signs in through accountLogin(); authCodeLogin() signs in for an auth code the store issued.
 */
package com.aliyun.iot.aep.sdk.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

public class LoginBusiness {
    private static Application application;
    private static Class<? extends Activity> loginActivity = LoginActivity.class;
    private static ILoginCallback pendingCallback;

    public static void init(Application app, Class<? extends Activity> loginActivityClass) {
        application = app;
        loginActivity = loginActivityClass;
    }

    public static boolean isLogin() {
        return CloudStore.signedIn() != null;
    }

    /** Keeps the callback and opens the login activity; its form ends in accountLogin. */
    public static void login(ILoginCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(application, loginActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /** Called by the login activity: signs the account in and tells the pending callback. */
    public static void accountLogin(String account) {
        CloudStore.signIn(account);
        ILoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onLoginSuccess();
        }
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        final String account = CloudStore.accountForAuthCode(authCode);
        if (account != null) {
            CloudStore.signIn(account);
            pendingCallback = null;
        }
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailed(10002, "授权码无效或已过期");
                }
            }
        }, 0);
    }

    public static void logout(final ILogoutCallback callback) {
        CloudStore.signOut();
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }
        }, 0);
    }

    /** A fresh copy of the signed-in account's profile, or null when nobody is signed in. */
    public static UserInfo getUserInfo() {
        return CloudStore.userInfo();
    }
}
