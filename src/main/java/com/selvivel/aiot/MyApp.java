/*
 * Sets up app-wide state once when the process starts. It records the single Application instance,
 * sets the IoT SDK region and login screen, and creates the WeChat API object kept in a static
 * field, registered under AbConfig.WECHAT_PAY_APPID.
 */
package com.selvivel.aiot;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.selvivel.aiot.anbaown.other.AbConfig;
import com.selvivel.aiot.page.login3rd.OALoginActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApp extends Application {
    /**
     * 主线程Handler, UI相关的post和postDelayed都走这里
     */
    public static Handler SOLE_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Null until onCreate runs; after that it is shared by any code that needs the WeChat API.
     */
    public static IWXAPI iwxapi;
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls below, so getInstance is non-null from here on.
        instance = this;
        // 只有regionType为1时启动页才会进入登录
        GlobalConfig.getInstance().setInitConfig(new GlobalConfig.InitConfig().setRegionType(1));
        // 登录页使用自定义的OALoginActivity
        LoginBusiness.init(this, OALoginActivity.class);
        iwxapi = WXAPIFactory.createWXAPI(this, AbConfig.WECHAT_PAY_APPID);
        // Registers under the same app id the object was just created with.
        iwxapi.registerApp(AbConfig.WECHAT_PAY_APPID);
    }
}
