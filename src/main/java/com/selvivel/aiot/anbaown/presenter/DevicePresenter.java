/*
 * Gathers device operations into one lazily created singleton that holds no state of its own.
 * Unbinding, share notices, share confirmation and creation, nicknames and the notification mode
 * go through the IoT API client. Property reads and writes go through a PanelDevice. Each server
 * call treats only code 200 as success. The unbind, share-notice and confirm methods take weakly
 * referenced views and null-check them. The other methods keep their callbacks directly. A
 * PanelDevice write succeeds only when the success flag is true and the result is not an AError.
 */
package com.selvivel.aiot.anbaown.presenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.ResSharedNoticeBean;
import com.selvivel.aiot.anbaown.utils.FeiyuHTTP;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePresenter {

    private DevicePresenter(){ }
    /**
     * Created on the first getIns call and then reused for the life of the process.
     */
    private static DevicePresenter ins;
    public static DevicePresenter getIns() {
        if (ins == null) { ins = new DevicePresenter(); }
        return ins;
    }

    /**
     * Removes the binding between the account and the device iotId. A transport error reports
     * "网络异常", a non-200 code reports a fixed message and logs the server details, and 200 calls
     * onUnbindSuccess.
     */
    public void unbind(final WeakReference<ViewsIf.Device.UnBind> weakRef, String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/unbindAccountAndDev")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (weakRef.get() != null) { weakRef.get().onFailure("网络异常"); }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode() != 200){
                    FeiyuLog.e("请求失败"+ioTResponse.getCode()+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    if (weakRef.get() != null) { weakRef.get().onFailure("返回码不是200"); }
                    return;
                }
                if (weakRef.get() != null) { weakRef.get().onUnbindSuccess(); }
            }
        });
    }

    /**
     * Always asks for the first page only, with at most 30 notices, so notices past that page are
     * never fetched.
     */
    public void getShareNoticeList(final WeakReference<ViewsIf.Device.OnGetShareNoticeList> weakRef) {
        Map<String,Object> params = new HashMap<>();
        params.put("pageNo",1);
        params.put("pageSize",30);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/getShareNoticeList")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth").setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception ex) {
                if (weakRef.get() != null) { weakRef.get().onGetShareNoticeListFail("网络异常"); }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode() != 200){
                    FeiyuLog.e("请求失败"+ioTResponse.getCode()+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    if (weakRef.get() != null) { weakRef.get().onGetShareNoticeListFail("返回码不是200"); }
                    return;
                }
                JSONObject json = (JSONObject) ioTResponse.getData();
                // fastjson maps the data object into ResSharedNoticeBean through its JSON text.
                // That bean is then handed unchanged to the view.
                ResSharedNoticeBean bean = JSON.parseObject(json.toString(), ResSharedNoticeBean.class);
                if (weakRef.get() != null) { weakRef.get().onGetShareNoticeListOk(bean); }
            }
        });

    }

    /**
     * agree and batchId are sent as-is.
     */
    public void confirmShare(final WeakReference<ViewsIf.Device.OnConfirmShare> weakRef, String batchId, int agree) {
        Map<String,Object> params = new HashMap<>();
        params.put("agree",agree);
        params.put("batchId", batchId);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/confirmShare")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth").setParams(params).build();

        // Success and failure use the same rules as unbind. A transport error reports "网络异常", any
        // non-200 code reports "返回码不是200", and 200 calls onConfirmShareOk.
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception ex) {
                if (weakRef.get() != null) { weakRef.get().onConfirmShareFail("网络异常"); }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode() != 200){
                    FeiyuLog.e("请求失败"+ioTResponse.getCode()+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    if (weakRef.get() != null) { weakRef.get().onConfirmShareFail("返回码不是200"); }
                    return;
                }
                if (weakRef.get() != null) { weakRef.get().onConfirmShareOk(); }
            }
        });

    }

    /**
     * Reads all properties of the panel device and passes the raw result object to the view. On a
     * false success flag that same object goes to onGetAttrsFail.
     */
    public void getObjectAttrs(PanelDevice panelDevice, final ViewsIf.Device.OnGetObjAttrs view) {
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                if(success){
                    view.onGetAttrsOk(result);
                }else{
                    view.onGetAttrsFail(result);
                }
            }
        });
    }

    /**
     * Sends {"iotId": iotId, "items": {"SpeakerSwitch": state}}, e.g. iotId "x" with state = 1 gives items
     * {"SpeakerSwitch": 1}. A JSON error stops here and the view is never called.
     */
    public void changeSpeakerState(PanelDevice panelDevice, String iotId, int state,final ViewsIf.Device.OnObjAttrsChanged view) {
        JSONObject params = new JSONObject();
        JSONObject items = new JSONObject();
        try {
            params.put("iotId", iotId);
            items.put("SpeakerSwitch", state);
            params.put("items", items);
        } catch (JSONException e) {
            FeiyuLog.e("json转换异常");
            return;
        }
        panelDevice.setProperties(params.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // A true flag can still carry an AError result. That case is reported as a
                // failure, just like a false flag.
                if(b){
                    if(o instanceof AError){
                        view.onSetPropertiesFail();
                    }else{
                        view.onSetPropertiesOk();
                    }
                }else{
                    view.onSetPropertiesFail();
                }
            }
        });

    }

    /**
     * Same shape as changeSpeakerState, but under the StreamVideoQuality key. For example, quality
     * 2 gives items {"StreamVideoQuality": 2}, and a JSON error returns without calling the view.
     */
    public void changeStreamVideoQualityState(PanelDevice panelDevice, String iotId, int quality
            , ViewsIf.Device.OnObjAttrsChanged view) {

        JSONObject params = new JSONObject();
        JSONObject items = new JSONObject();
        try {
            params.put("iotId", iotId);
            items.put("StreamVideoQuality", quality);
            params.put("items", items);
        } catch (JSONException e) {
            FeiyuLog.e("json转换异常");
            return;
        }
        panelDevice.setProperties(params.toString(), new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if(b){
                    if(o instanceof AError){
                        view.onSetPropertiesFail();
                    }else{
                        view.onSetPropertiesOk();
                    }
                }else{
                    view.onSetPropertiesFail();
                }
            }
        });

    }

    /**
     * The caller supplies the whole property JSON, which is passed to setProperties unchanged. The
     * outcome rules match the other setters: success only when the flag is true and the result is
     * not an AError.
     */
    public void changeDeviceAttr(PanelDevice panelDevice, final ViewsIf.Device.OnObjAttrsChanged view, String jsonStr) {
        panelDevice.setProperties(jsonStr, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if(b){
                    if(o instanceof AError){
                        view.onSetPropertiesFail();
                    }else{
                        view.onSetPropertiesOk();
                    }
                }else{
                    view.onSetPropertiesFail();
                }
            }
        });
    }

    /**
     * Shares a single device by wrapping iotId in a one-element list. The recipient is identified
     * by phone with account type MOBILE, and a failure passes either the exception text or the
     * server's localized message to onShareFail.
     */
    public void shareDevice(String iotId, String phone, final ViewsIf.ShareDevice ui) {
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);
        Map<String,Object> params = new HashMap<>();
        params.put("iotIdList",iotIdList);
        params.put("accountAttr", phone);
        params.put("accountAttrType","MOBILE");
        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/shareDevicesAndScenes")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth").setParams(params).build();

        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception ex) {
                // The ui reference is held directly and not null-checked, so it must stay valid
                // until the request completes.
                ui.onShareFail(ex.toString());
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode() != 200){
                    FeiyuLog.e("请求失败" + ioTResponse.getMessage() + "  " + ioTResponse.getLocalizedMsg());
                    ui.onShareFail(ioTResponse.getLocalizedMsg());
                    return;
                }
                ui.onShareOk();
            }
        });

    }

    /**
     * Sets the device's nickname. A transport error passes the exception text to onNickSetFailed,
     * and a non-200 code passes the server's localized message.
     */
    public void setDeviceNick(String iotId, String name
            , final ViewsIf.Device.OnSetDeviceNick onSetDeviceNick) {
        Map<String,Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("nickName", name);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("uc/setDeviceNickName")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception ex) {
                FeiyuLog.e("绑定设备失败"+ex.toString());
                onSetDeviceNick.onNickSetFailed(ex.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                if(code != 200){
                    FeiyuLog.e("请求失败"+code+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    onSetDeviceNick.onNickSetFailed(ioTResponse.getLocalizedMsg());
                    return;
                }
                onSetDeviceNick.onNickSetOk();
            }
        });
    }

    /**
     * Reads the device's global notice mode and reports it to the UI as a boolean under the "get"
     * operation. A transport failure or a non-200 code leaves the UI without any callback.
     */
    public void getNotificationSetting(String iotId, final ViewsIf.Device.OnNotificationSetting notificationSettingUI) {
        Map<String,Object> params = new HashMap<>();
        params.put("iotId", iotId);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("message/center/device/global/notice/get")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth").setParams(params).build();
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode() != 200){
                    FeiyuLog.e("请求失败"+ioTResponse.getCode()+ioTResponse.getMessage()+"  "+ioTResponse.getLocalizedMsg());
                    return;
                }
                String noticeMode = (String) ioTResponse.getData();
                // Only the exact mode "MESSAGE_AND_NOTICE" gives true. Any other mode, or null
                // data, gives false, because equals is called on the constant.
                if ("MESSAGE_AND_NOTICE".equals(noticeMode)) {
                    notificationSettingUI.onNotificationOprateResult("get", true);
                } else {
                    notificationSettingUI.onNotificationOprateResult("get", false);
                }

                FeiyuLog.e("notification的查询状态是:" + noticeMode);
            }
        });

    }

    /**
     * isChecked true sends "MESSAGE_AND_NOTICE" and false sends "NONE", the same two values
     * getNotificationSetting tests for. The result is reported under the "set" operation.
     */
    public void setNotificationSetting(String iotId, boolean isChecked, final ViewsIf.Device.OnNotificationSetting notificationSettingUI) {
        Map<String,Object> params = new HashMap<>();
        params.put("iotId", iotId);
        if (isChecked) {
            params.put("noticeMode", "MESSAGE_AND_NOTICE");
        } else {
            params.put("noticeMode", "NONE");
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("message/center/device/global/notice/set")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth").setParams(params).build();
        FeiyuHTTP.getIoTAPIClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                notificationSettingUI.onNotificationOprateResult("set", false);
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any non-200 code reports false, as a network failure above does.
                if(ioTResponse.getCode() == 200){
                    notificationSettingUI.onNotificationOprateResult("set", true);
                }else{
                    notificationSettingUI.onNotificationOprateResult("set", false);
                }
            }
        });
    }

}
