/*
 * App-wide constants; the backend and weather URLs can be overridden through JVM system properties
 * and otherwise fall back to a local address.
 */
package com.selvivel.aiot.anbaown.other;

public class AbConfig {
    public static final boolean showAnbaMain = true; //是否显示主界面
    public static final String WECHAT_PAY_APPID = "YOUR_WECHAT_APP_ID"; //微信支付id
    public static final String BACKEND_URL = System.getProperty("aiot.backend.url", "http://localhost:8086/"); //套餐、会员、订单和支付签名的后台地址
    public static final String WEATHER_URL = System.getProperty("aiot.weather.url", "http://localhost:8086/weather"); //天气接口地址


}
