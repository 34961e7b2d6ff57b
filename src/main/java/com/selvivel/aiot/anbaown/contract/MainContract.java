/*
 * Pairs a presenter that refreshes the user's token and fetches the user's devices one page at a
 * time with a view told of each outcome. The device list reaches the view as a raw JSONObject.
 */
package com.selvivel.aiot.anbaown.contract;

import com.selvivel.aiot.anbaown.utils.MyIotCallback;

import org.json.JSONObject;

public interface MainContract {

    interface Model{

    }

    interface View {
        void onRefreshTokenOk();
        void onRefreshFailed();
        void onGetDevicesOk(JSONObject result);
        void onGetDevicesFailed(String msg);
    }

    interface Presenter {
        void refreshToken();
        void getDevicesForUser(int pageNo, final MyIotCallback.NetFailOrUserInfoExpired tokenExpiredCallback);
    }
}
