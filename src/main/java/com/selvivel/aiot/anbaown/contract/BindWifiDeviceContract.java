package com.selvivel.aiot.anbaown.contract;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

public interface BindWifiDeviceContract {

    interface Model{

    }

    /**
     * Bind outcomes: device already bound elsewhere, success with raw JSON text, or a failure
     * message.
     */
    interface View {
        void onHasBindFromOther(String uuid);
        void onBindOk(String jsonResult);
        void onBindFailed(String message);
    }

    interface Presenter {
        void bindWifiDevice(DeviceInfo deviceInfo, String deviceName);

    }
}
