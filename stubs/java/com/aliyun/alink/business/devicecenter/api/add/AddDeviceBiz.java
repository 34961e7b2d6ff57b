/*
 * Stand-in for the Aliyun device center's Wi-Fi provisioning (com.aliyun.alink.business.devicecenter):
 * startAddDevice asks for the Wi-Fi credentials (onProvisionPrepare(1)); toggleProvision lets the
 * camera given to setDevice join the Wi-Fi, which works when the cloud stand-in knows that camera.
 * Callbacks come on the cloud stand-in's worker thread; the camera takes PROVISION_MS to join.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.CloudStore;

import java.util.concurrent.ScheduledFuture;

public class AddDeviceBiz {
    static final long PROVISION_MS = 1000;
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();

    private DeviceInfo device;
    private IAddDeviceListener listener;
    private ScheduledFuture<?> pending;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public synchronized void setDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public synchronized void startAddDevice(Context context, final IAddDeviceListener addListener) {
        listener = addListener;
        final DeviceInfo d = device;
        CloudStore.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (d == null) {
                    addListener.onPreCheck(false, new DCErrorCode("10001", "未设置待配网的设备"));
                    return;
                }
                addListener.onPreCheck(true, null);
                addListener.onProvisionPrepare(1);
            }
        }, 0);
    }

    /**
     * The password and timeoutSec are ignored here, and the camera always joins after the fixed
     * PROVISION_MS; the real SDK sends the password to the device and gives up after timeoutSec.
     */
    public synchronized void toggleProvision(final String ssid, String password, int timeoutSec) {
        final IAddDeviceListener l = listener;
        final DeviceInfo d = device;
        if (l == null || d == null) {
            return;
        }
        // No onProvisioning or onProvisionStatus is called before the result, unlike the real SDK,
        // which reports its progress through them.
        pending = CloudStore.runOnWorker(new Runnable() {
            @Override
            public void run() {
                synchronized (AddDeviceBiz.this) {
                    if (listener != l) {
                        return;
                    }
                    listener = null;
                    pending = null;
                }
                if (ssid == null || ssid.isEmpty()) {
                    l.onProvisionedResult(false, d, new DCErrorCode("10002", "Wi-Fi名称为空"));
                } else if (CloudStore.provision(d.productKey, d.deviceName)) {
                    l.onProvisionedResult(true, d, null);
                } else {
                    l.onProvisionedResult(false, d, new DCErrorCode("10003", "未发现待配网的设备"));
                }
            }
        }, PROVISION_MS);
    }

    public synchronized void stopAddDevice() {
        if (pending != null) {
            pending.cancel(false);
        }
        pending = null;
        listener = null;
    }
}
