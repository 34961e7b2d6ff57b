/*
 * Supplies the current user's profile and the local weather. The profile is read synchronously
 * from LoginBusiness and broadcast on the default EventBus as a GET_USER_INFO Message, so
 * subscribers receive it instead of a return value. Weather is an asynchronous OkHttp GET on the
 * shared client. Its result arrives through the view callback on OkHttp's callback thread, not the
 * main thread.
 */
package com.selvivel.aiot.anbaown.presenter;

import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.WeatherBean;
import com.selvivel.aiot.anbaown.other.AbConfig;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息和天气
 */
public class UserPresenter {
    private static UserPresenter ins;

    private UserPresenter() {
    }

    public static UserPresenter getIns() {
        if (ins == null) ins = new UserPresenter();
        return ins;
    }

    /**
     * 从云端取当前用户资料, 以GET_USER_INFO发出; 未登录时data为null
     */
    public void getUserInfoFromYun() {
        EventBus.getDefault().post(new Message(Message.GET_USER_INFO, LoginBusiness.getUserInfo()));
    }

    public void getWeather(Location location, final ViewsIf.User.GetWeather ui) {
        // Longitude comes before latitude. For example, 120.1 and 30.2 give
        // WEATHER_URL?lng=120.1&lat=30.2, using each double's default string form.
        String url = AbConfig.WEATHER_URL + "?lng=" + location.getLongitude() + "&lat=" + location.getLatitude();
        Request request = new Request.Builder().url(url).build();
        FeiyuHTTP.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FeiyuLog.e("获取天气失败" + e.toString());
                ui.onGetWeatherFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response gives null without reading the body. A parsed body that lacks
                // showapi_res_body is also treated as a failure below.
                WeatherBean weatherBean = response.isSuccessful() ? JSON.parseObject(response.body().string(), WeatherBean.class) : null;
                if (weatherBean == null || weatherBean.getShowapi_res_body() == null) {
                    ui.onGetWeatherFailed();
                } else {
                    ui.onGetWeatherOk(weatherBean);
                }
            }
        });
    }
}
