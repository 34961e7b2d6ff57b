package com.selvivel.aiot.anbaown.other;

/**
 * Compile-time constants are inlined into callers, so changing one needs those callers recompiled.
 */
public class AbConfig {
    public static final boolean showAnbaMain = true; //是否显示主界面
    public static final String WECHAT_PAY_APPID = "YOUR_WECHAT_APP_ID"; //微信支付id


}
