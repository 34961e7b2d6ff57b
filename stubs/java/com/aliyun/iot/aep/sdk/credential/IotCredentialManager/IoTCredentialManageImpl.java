/*
 * Stand-in for the Aliyun IoT credential manager (com.aliyun.iot.aep.sdk.credential): a refresh
 * answers on the cloud stand-in's worker with the signed-in account's identityId, or fails when
 * nobody is signed in (or the session was invalidated). The token-invalid listener is handed to
 * the cloud stand-in, which calls it when the session is invalidated.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    public static IoTCredentialManage getInstance(Application application) {
        return INSTANCE;
    }

    @Override
    public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
        CloudStore.runOnWorker(new Runnable() {
            @Override
            public void run() {
                String identity = CloudStore.currentIdentity();
                if (identity == null) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(401, "未登录或登录已失效"));
                    return;
                }
                IoTCredentialData data = new IoTCredentialData();
                data.identity = identity;
                listener.onRefreshIoTCredentialSuccess(data);
            }
        }, 0);
    }

    @Override
    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        CloudStore.setTokenInvalidListener(listener);
    }
}
