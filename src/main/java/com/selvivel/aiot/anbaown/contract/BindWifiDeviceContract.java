package com.selvivel.aiot.anbaown.contract;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

public interface BindWifiDeviceContract {

    interface Model{

    }

    /**
     * Bind outcomes: device already bound elsewhere, success with the device's iotId, or a failure
     * message.
     */
    interface View {
        void onHasBindFromOther(String msg);
        void onBindOk(String iotId);
        void onBindFailed(String message);
    }

    interface Presenter {
        void bindWifiDevice(DeviceInfo deviceInfo, String token);

    }
}
