/*
 * Stand-in for the Aliyun IoT cloud behind the API channel, the account service and the cameras'
 * cloud side: one in-memory store (nothing is persisted) of accounts, their bound devices, share
 * notices, per-device notice mode and properties, events with pictures, cloud and TF-card
 * recordings, the Taobao (Tmall Genie) binding, and the signed-in account.
 *
 * The public static methods under "own calls" are what tests and runs use to set the world up.
 * The ones under "for the other stand-ins" serve LoginBusiness, the credential manager, OpenAccount,
 * PanelDevice and provisioning. Times given to the own calls: events in ms, recordings in epoch
 * seconds; time strings are "yyyy-MM-dd HH:mm:ss" in the default time zone.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import android.util.Log;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every answer comes from in-process maps and lists under the class lock, and WORKER is a single
 * daemon thread, so delayed callbacks run one at a time; the real cloud is reached over the
 * network and keeps its data across app runs.
 */
public final class CloudStore {
    private static final String TAG = "CloudStore";

    /** Key id and secret of the avatar upload signature (HMAC-SHA1 of the base64 policy). */
    public static final String OSS_ACCESS_KEY_ID = "standin-oss-key";
    public static final String OSS_ACCESS_KEY_SECRET = "standin-oss-secret";

    private static final String DEFAULT_NOTICE_MODE = "MESSAGE_AND_NOTICE";

    private static class Account {
        String phone;
        String identityId;
        String nick;
        String avatarUrl;
        String taobaoId;
        // iotId -> owned (1 owner, 0 shared), in binding order
        LinkedHashMap<String, Integer> bindings = new LinkedHashMap<>();
    }

    private static class Device {
        String iotId;
        String productKey;
        String deviceName;
        String productName;
        String nickName;
        int status = 1;
        int number;
        String noticeMode = DEFAULT_NOTICE_MODE;
        // name -> {value, time ms}
        Map<String, Object[]> props;
        int pan;
        int tilt;
        boolean provisioned;
        String bindToken;
        List<Event> events = new ArrayList<>();
        List<Record> cloudRecords = new ArrayList<>();
        List<Record> tfRecords = new ArrayList<>();
    }

    private static class Event {
        String eventId;
        long timeMs;
        String thumbUrl;
    }

    private static class Record {
        long beginSec;
        long endSec;
        String fileName;
        String snapshotUrl;
        long fileSize;
    }

    private static class Notice {
        String batchId;
        String receiver;
        String iotId;
        int status = -1;
        String description;
    }

    /** A failed request: answered with this code and messages. */
    private static class Fail extends RuntimeException {
        final int code;
        final String localized;

        Fail(int code, String message, String localized) {
            super(message);
            this.code = code;
            this.localized = localized;
        }
    }

    /**
     * Only these paths are answered and any other gets 404, whereas the real IoT cloud API serves
     * many more paths.
     */
    private static final List<String> PATHS = Arrays.asList("uc/listBindingByAccount", "awss/enrollee/user/bind",
            "uc/unbindAccountAndDev", "uc/setDeviceNickName", "uc/shareDevicesAndScenes", "uc/getShareNoticeList",
            "uc/confirmShare", "message/center/device/global/notice/get", "message/center/device/global/notice/set",
            "vision/customer/event/query", "vision/customer/pic/getbyevent", "vision/customer/record/query",
            "vision/customer/monthrecord/query", "vision/customer/record/batchdelete",
            "living/user/avatar/upload/signature/get", "account/thirdparty/get", "account/taobao/bind",
            "account/thirdparty/unbind");

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final List<Notice> notices = new ArrayList<>();
    private static final Map<String, String> authCodes = new HashMap<>();
    private static String signedIn;
    private static IoTTokenInvalidListener tokenInvalidListener;

    private static final ScheduledThreadPoolExecutor WORKER = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "iot-cloud-worker");
        t.setDaemon(true);
        return t;
    });

    static {
        WORKER.setRemoveOnCancelPolicy(true);
    }

    private CloudStore() {
    }

    // ------------------------------------------------------------------ own calls

    /** Forgets everything: accounts, devices, notices, auth codes, the sign-in and the token listener. */
    public static synchronized void reset() {
        accounts.clear();
        devices.clear();
        notices.clear();
        authCodes.clear();
        signedIn = null;
        tokenInvalidListener = null;
    }

    /** Makes an account (phone = account name) if it does not exist; returns its identityId. */
    public static synchronized String addAccount(String phone) {
        return account(phone).identityId;
    }

    /**
     * Makes a camera, online (status 1) and unbound, ready to be provisioned; returns its iotId.
     * The same productKey and deviceName give the same camera.
     */
    public static synchronized String makeCamera(String productKey, String deviceName, String productName) {
        String iotId = hex(UUID.nameUUIDFromBytes((productKey + "/" + deviceName).getBytes()), 20);
        Device d = devices.get(iotId);
        if (d == null) {
            d = new Device();
            d.iotId = iotId;
            d.productKey = productKey;
            d.deviceName = deviceName;
            d.number = devices.size() + 1;
            d.props = firstProperties(d);
            devices.put(iotId, d);
        }
        d.productName = productName;
        return iotId;
    }

    /** Binds a device to an account (made if new) as owner (owned 1) or as shared (owned 0). */
    public static synchronized void bindDevice(String phone, String iotId, boolean owner) {
        device(iotId);
        account(phone).bindings.put(iotId, owner ? 1 : 0);
    }

    /** Sets a device's status: 0 inactive, 1 online, 3 offline, 8 disabled. */
    public static synchronized void setDeviceStatus(String iotId, int status) {
        device(iotId).status = status;
    }

    /** Where the camera has turned to: {pan, tilt} in PTZ steps. */
    public static synchronized int[] ptz(String iotId) {
        Device d = device(iotId);
        return new int[]{d.pan, d.tilt};
    }

    /** The camera lacks this property (a model without that feature). */
    public static synchronized void removeProperty(String iotId, String name) {
        device(iotId).props.remove(name);
    }

    /** Signs an account in (made if new); returns its identityId. */
    public static synchronized String signIn(String phone) {
        Account a = account(phone);
        signedIn = phone;
        return a.identityId;
    }

    /** The signed-in account's name, or null. */
    public static synchronized String signedIn() {
        return signedIn;
    }

    /**
     * Invalidates the session: nobody is signed in any more (requests answer 401, credential
     * refreshes fail), and the registered IoTTokenInvalidListener is called on the main thread.
     */
    public static void invalidateSession() {
        final IoTTokenInvalidListener listener;
        synchronized (CloudStore.class) {
            signedIn = null;
            listener = tokenInvalidListener;
        }
        if (listener != null) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onIoTTokenInvalid();
                }
            }, 0);
        }
    }

    /** Issues an auth code that LoginBusiness.authCodeLogin accepts for the account (made if new). */
    public static synchronized void issueAuthCode(String code, String phone) {
        account(phone);
        authCodes.put(code, phone);
    }

    /** Adds an event (time in ms) with its picture; returns the eventId. */
    public static synchronized String addEvent(String iotId, long timeMs, String thumbUrl) {
        Event e = new Event();
        e.eventId = hex(UUID.randomUUID(), 32);
        e.timeMs = timeMs;
        e.thumbUrl = thumbUrl;
        device(iotId).events.add(e);
        return e.eventId;
    }

    /** Adds a cloud recording (epoch seconds). */
    public static synchronized void addCloudRecord(String iotId, long beginSec, long endSec, String fileName,
                                                   String snapshotUrl, long fileSize) {
        Record r = new Record();
        r.beginSec = beginSec;
        r.endSec = endSec;
        r.fileName = fileName;
        r.snapshotUrl = snapshotUrl;
        r.fileSize = fileSize;
        device(iotId).cloudRecords.add(r);
    }

    /** Adds a recording on the device's TF card (epoch seconds). */
    public static synchronized void addTfRecord(String iotId, long beginSec, long endSec) {
        Record r = new Record();
        r.beginSec = beginSec;
        r.endSec = endSec;
        device(iotId).tfRecords.add(r);
    }

    /** Waits until the worker has nothing left to do (answers, refreshes, provisioning). */
    public static void awaitIdle() {
        try {
            while (true) {
                WORKER.submit(() -> { }).get();
                if (WORKER.getQueue().isEmpty()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ for the other stand-ins

    /** Runs a task on the one background worker, after delayMs; exceptions are logged. */
    public static ScheduledFuture<?> runOnWorker(final Runnable task, long delayMs) {
        return WORKER.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.e(TAG, "worker task failed", t);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static synchronized void setTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /** The signed-in account's identityId, or null. */
    public static synchronized String currentIdentity() {
        Account me = me();
        return me == null ? null : me.identityId;
    }

    /** The account an auth code was issued for, or null. */
    public static synchronized String accountForAuthCode(String code) {
        return authCodes.get(code);
    }

    public static synchronized void signOut() {
        signedIn = null;
    }

    /** A fresh UserInfo of the signed-in account, or null. */
    public static synchronized UserInfo userInfo() {
        Account me = me();
        if (me == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userNick = me.nick;
        info.userPhone = me.phone;
        info.userAvatarUrl = me.avatarUrl;
        return info;
    }

    /** Changes the signed-in account's nickname and/or avatar (null leaves one as it is); false when nobody is signed in. */
    public static synchronized boolean updateProfile(String nick, String avatarUrl) {
        Account me = me();
        if (me == null) {
            return false;
        }
        if (nick != null) {
            me.nick = nick;
        }
        if (avatarUrl != null) {
            me.avatarUrl = avatarUrl;
        }
        return true;
    }

    /** The camera joins the Wi-Fi: true when the store knows it. */
    public static synchronized boolean provision(String productKey, String deviceName) {
        Device d = byKeyAndName(productKey, deviceName);
        if (d == null) {
            return false;
        }
        d.provisioned = true;
        d.status = 1;
        return true;
    }

    /** The bind token of a camera provisioned just before, or null. */
    public static synchronized String issueBindToken(String productKey, String deviceName) {
        Device d = byKeyAndName(productKey, deviceName);
        if (d == null || !d.provisioned) {
            return null;
        }
        d.provisioned = false;
        d.bindToken = hex(UUID.randomUUID(), 32);
        return d.bindToken;
    }

    /** PanelDevice.init: "{...}" or an AError. */
    public static synchronized Object panelInit(String iotId) {
        if (devices.get(iotId) == null) {
            return new AError(4201, "设备不存在");
        }
        return "{\"code\":200,\"data\":{}}";
    }

    /** PanelDevice.getProperties: {"code":200,"data":{"<Prop>":{"value":v,"time":ms}}} or an AError. */
    public static synchronized Object panelGet(String iotId) {
        Object d = onlineDevice(iotId);
        if (d instanceof AError) {
            return d;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object[]> e : ((Device) d).props.entrySet()) {
            data.put(e.getKey(), map("value", e.getValue()[0], "time", e.getValue()[1]));
        }
        return new JSONObject(map("code", 200, "data", data)).toString();
    }

    /** PanelDevice.setProperties: merges "items" of {"iotId":..,"items":{..}}. */
    public static synchronized Object panelSet(String iotId, String json) {
        Object d = onlineDevice(iotId);
        if (d instanceof AError) {
            return d;
        }
        try {
            JSONObject items = new JSONObject(json).getJSONObject("items");
            long now = System.currentTimeMillis();
            for (Iterator<String> it = items.keys(); it.hasNext(); ) {
                // Values are stored exactly as sent, with no check of name, type or range, and a
                // name the camera never had is simply added; the real platform validates property
                // sets against the product's thing model.
                String name = it.next();
                ((Device) d).props.put(name, new Object[]{items.get(name), now});
            }
        } catch (JSONException e) {
            return new AError(4204, "参数错误: " + e.getMessage());
        }
        return "{\"code\":200,\"data\":{}}";
    }

    /** PanelDevice.invokeService: PTZActionControl, Reboot, DeviceDefault, QueryMonthRecord. */
    public static synchronized Object panelInvoke(String iotId, String json) {
        Object o = onlineDevice(iotId);
        if (o instanceof AError) {
            return o;
        }
        Device d = (Device) o;
        String identifier;
        JSONObject args;
        try {
            JSONObject request = new JSONObject(json);
            identifier = request.getString("identifier");
            args = request.optJSONObject("args");
        } catch (JSONException e) {
            return new AError(4204, "参数错误: " + e.getMessage());
        }
        if (args == null) {
            args = new JSONObject();
        }
        switch (identifier) {
            case "PTZActionControl":
                // Here pan and tilt are unbounded counters moved by Step (default 1) per call,
                // while a real camera's motors stop at their mechanical limits.
                int step = args.optInt("Step", 1);
                switch (args.optInt("ActionType", -1)) {
                    case 0: d.pan -= step; break;
                    case 1: d.pan += step; break;
                    case 2: d.tilt += step; break;
                    case 3: d.tilt -= step; break;
                    default: return new AError(4204, "参数错误: ActionType");
                }
                return "{\"code\":200,\"data\":{}}";
            case "Reboot":
                // Reboot only answers success in this stub and leaves status, properties and PTZ
                // position untouched, whereas a real camera restarts and drops off the network for
                // a while.
                return "{\"code\":200,\"data\":{}}";
            case "DeviceDefault":
                d.props = firstProperties(d);
                d.pan = 0;
                d.tilt = 0;
                return "{\"code\":200,\"data\":{}}";
            case "QueryMonthRecord":
                if (!Integer.valueOf(1).equals(d.props.get("StorageStatus")[0])) {
                    return new AError(4205, "设备未插存储卡");
                }
                String flags = monthFlags(args.optString("Month"), d.tfRecords);
                if (flags == null) {
                    return new AError(4204, "参数错误: Month");
                }
                return new JSONObject(map("code", 200, "data", map("recordFlags", flags))).toString();
            default:
                return new AError(4206, "设备不支持该服务: " + identifier);
        }
    }

    // ------------------------------------------------------------------ the cloud API

    static synchronized IoTResponse answer(IoTRequest request) {
        Map<String, Object> p = request.getParams() == null ? new HashMap<String, Object>() : request.getParams();
        String path = request.getPath() == null ? "" : request.getPath();
        try {
            if (!PATHS.contains(path)) {
                throw new Fail(404, "api not found: " + path, "请求的接口不存在");
            }
            Account me = me();
            if (me == null) {
                return new IoTResponse(401, "identityId is blank", "登录已失效,请重新登录", null);
            }
            switch (path) {
                case "uc/listBindingByAccount":
                    return ok(listBindings(me, p));
                case "awss/enrollee/user/bind":
                    return ok(bindByToken(me, p));
                case "uc/unbindAccountAndDev":
                    unbind(me, p);
                    return ok(null);
                case "uc/setDeviceNickName":
                    boundDevice(me, p).nickName = str(p, "nickName");
                    return ok(null);
                case "uc/shareDevicesAndScenes":
                    share(me, p);
                    return ok(null);
                case "uc/getShareNoticeList":
                    return ok(shareNotices(me, p));
                case "uc/confirmShare":
                    confirmShare(me, p);
                    return ok(null);
                case "message/center/device/global/notice/get":
                    return ok(boundDevice(me, p).noticeMode);
                case "message/center/device/global/notice/set":
                    boundDevice(me, p).noticeMode = str(p, "noticeMode");
                    return ok(null);
                case "vision/customer/event/query":
                    return ok(queryEvents(me, p));
                case "vision/customer/pic/getbyevent":
                    return ok(picturesByEvents(me, p));
                case "vision/customer/record/query":
                    return ok(queryRecords(me, p));
                case "vision/customer/monthrecord/query":
                    String flags = monthFlags(str(p, "month"), boundDevice(me, p).cloudRecords);
                    if (flags == null) {
                        throw badParam("month");
                    }
                    return ok(map("recordFlags", flags));
                case "vision/customer/record/batchdelete":
                    return ok(deleteRecords(me, p));
                case "living/user/avatar/upload/signature/get":
                    return ok(avatarSignature(me, p));
                case "account/thirdparty/get":
                    if (me.taobaoId == null || !"TAOBAO".equals(str(p, "accountType"))) {
                        return ok(null);
                    }
                    return ok(map());
                case "account/taobao/bind":
                    String authCode = opt(p, "authCode");
                    if (authCode == null || authCode.isEmpty()) {
                        throw new Fail(2402, "invalid authCode", "淘宝授权码无效");
                    }
                    // Any non-empty auth code binds, and the Taobao id is derived from the code
                    // alone; the real cloud exchanges the code with Taobao and rejects one that
                    // Taobao does not accept.
                    me.taobaoId = hex(UUID.nameUUIDFromBytes(authCode.getBytes()), 16);
                    return ok(null);
                case "account/thirdparty/unbind":
                    if (me.taobaoId == null || !"TAOBAO".equals(str(p, "accountType"))) {
                        throw new Fail(2403, "account not bound", "尚未绑定淘宝账号");
                    }
                    me.taobaoId = null;
                    return ok(null);
                default:
                    throw new Fail(404, "api not found: " + path, "请求的接口不存在");
            }
        } catch (Fail f) {
            return new IoTResponse(f.code, f.getMessage(), f.localized, null);
        }
    }

    private static Map<String, Object> listBindings(Account me, Map<String, Object> p) {
        int pageNo = (int) num(p, "pageNo", 1);
        int pageSize = (int) num(p, "pageSize", 20);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> b : me.bindings.entrySet()) {
            Device d = devices.get(b.getKey());
            rows.add(map("iotId", d.iotId, "productKey", d.productKey, "deviceName", d.deviceName,
                    "productName", d.productName, "nickName", d.nickName, "status", d.status,
                    "owned", b.getValue()));
        }
        // newest binding first
        Collections.reverse(rows);
        return map("total", rows.size(), "pageNo", pageNo, "data", page(rows, pageNo - 1, pageSize));
    }

    private static String bindByToken(Account me, Map<String, Object> p) {
        Device d = byKeyAndName(str(p, "productKey"), str(p, "deviceName"));
        if (d == null) {
            throw new Fail(6205, "device not found", "设备不存在");
        }
        if (d.bindToken == null || !d.bindToken.equals(str(p, "token"))) {
            throw new Fail(2065, "invalid token", "绑定token无效,请重新配网");
        }
        String owner = ownerOf(d.iotId);
        if (owner != null && !owner.equals(me.phone)) {
            throw new Fail(2064, "device has been bound by another account", "该设备已被其他账号绑定,请先由管理员解绑");
        }
        d.bindToken = null;
        me.bindings.put(d.iotId, 1);
        return d.iotId;
    }

    private static void unbind(Account me, Map<String, Object> p) {
        Device d = boundDevice(me, p);
        if (me.bindings.get(d.iotId) == 1) {
            // the owner's unbind takes the device from everyone it was shared with
            for (Account a : accounts.values()) {
                a.bindings.remove(d.iotId);
            }
            d.nickName = null;
        } else {
            me.bindings.remove(d.iotId);
        }
    }

    private static void share(Account me, Map<String, Object> p) {
        List<String> iotIds = list(p, "iotIdList");
        Account target = accounts.get(str(p, "accountAttr"));
        if (target == null) {
            throw new Fail(2062, "account not found", "该手机号尚未注册");
        }
        if (target == me) {
            throw new Fail(2066, "cannot share to yourself", "不能将设备分享给自己");
        }
        for (String iotId : iotIds) {
            if (!Integer.valueOf(1).equals(me.bindings.get(iotId))) {
                throw new Fail(2067, "not the owner", "只有设备管理员才能分享设备");
            }
            if (target.bindings.containsKey(iotId)) {
                throw new Fail(2063, "already bound", "对方已拥有该设备");
            }
        }
        for (String iotId : iotIds) {
            Device d = devices.get(iotId);
            Notice n = new Notice();
            n.batchId = hex(UUID.randomUUID(), 32);
            n.receiver = target.phone;
            n.iotId = iotId;
            n.description = displayName(me) + "向您共享设备" + (empty(d.nickName) ? d.productName : d.nickName);
            notices.add(n);
        }
    }

    private static Map<String, Object> shareNotices(Account me, Map<String, Object> p) {
        int pageNo = (int) num(p, "pageNo", 1);
        int pageSize = (int) num(p, "pageSize", 20);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Notice n : notices) {
            if (n.receiver.equals(me.phone)) {
                rows.add(map("batchId", n.batchId, "status", n.status, "description", n.description));
            }
        }
        // newest first
        Collections.reverse(rows);
        return map("data", page(rows, pageNo - 1, pageSize));
    }

    private static void confirmShare(Account me, Map<String, Object> p) {
        String batchId = str(p, "batchId");
        int agree = (int) num(p, "agree", -1);
        for (Notice n : notices) {
            if (n.batchId.equals(batchId) && n.receiver.equals(me.phone)) {
                if (n.status != -1) {
                    throw new Fail(2068, "share already handled", "该分享已处理");
                }
                if (agree == 1) {
                    if (!me.bindings.containsKey(n.iotId)) {
                        me.bindings.put(n.iotId, 0);
                    }
                    n.status = 0;
                } else if (agree == 0) {
                    n.status = 1;
                } else {
                    throw badParam("agree");
                }
                return;
            }
        }
        throw new Fail(2069, "share not found", "分享记录不存在");
    }

    private static Map<String, Object> queryEvents(Account me, Map<String, Object> p) {
        Device d = boundDevice(me, p);
        List<Event> found = eventsBetween(d, num(p, "beginTime", 0), num(p, "endTime", Long.MAX_VALUE));
        int pageStart = (int) num(p, "pageStart", 0);
        int pageSize = (int) num(p, "pageSize", 20);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Event e : page(found, pageStart, pageSize)) {
            rows.add(map("eventId", e.eventId));
        }
        return map("nextValid", (pageStart + 1) * pageSize < found.size(), "eventList", rows);
    }

    private static Map<String, Object> picturesByEvents(Account me, Map<String, Object> p) {
        Device d = boundDevice(me, p);
        List<String> eventIds = list(p, "eventIds");
        if (eventIds.isEmpty()) {
            throw badParam("eventIds");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : eventIds) {
            for (Event e : d.events) {
                if (e.eventId.equals(id)) {
                    rows.add(picture(d, e));
                }
            }
        }
        return map("pictureList", rows);
    }

    private static Map<String, Object> picture(Device d, Event e) {
        return map("iotId", d.iotId, "eventId", e.eventId, "pictureTime", time(e.timeMs, TimeZone.getDefault()),
                "thumbUrl", e.thumbUrl);
    }

    private static Map<String, Object> queryRecords(Account me, Map<String, Object> p) {
        Device d = boundDevice(me, p);
        long begin = num(p, "beginTime", 0);
        long end = num(p, "endTime", Long.MAX_VALUE);
        boolean needSnapshot = Boolean.TRUE.equals(p.get("needSnapshot"));
        List<Record> found = new ArrayList<>();
        for (Record r : d.cloudRecords) {
            if (r.beginSec >= begin && r.beginSec <= end) {
                found.add(r);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.beginSec, b.beginSec));
        int pageStart = (int) num(p, "pageStart", 0);
        int pageSize = (int) num(p, "pageSize", 20);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Record r : page(found, pageStart, pageSize)) {
            Map<String, Object> row = map("beginTime", time(r.beginSec * 1000, TimeZone.getDefault()),
                    "endTime", time(r.endSec * 1000, TimeZone.getDefault()),
                    "beginTimeUTC", time(r.beginSec * 1000, utc), "endTimeUTC", time(r.endSec * 1000, utc),
                    "recordType", 0, "fileName", r.fileName, "streamType", 0, "fileSize", r.fileSize);
            if (needSnapshot) {
                row.put("snapshotUrl", r.snapshotUrl);
            }
            rows.add(row);
        }
        return map("nextValid", (pageStart + 1) * pageSize < found.size(), "recordFileList", rows);
    }

    private static Map<String, Object> deleteRecords(Account me, Map<String, Object> p) {
        Device d = boundDevice(me, p);
        List<String> names = list(p, "fileNameList");
        int deleted = 0;
        for (Iterator<Record> it = d.cloudRecords.iterator(); it.hasNext(); ) {
            if (names.contains(it.next().fileName)) {
                it.remove();
                deleted++;
            }
        }
        return map("deletedCount", deleted);
    }

    private static Map<String, Object> avatarSignature(Account me, Map<String, Object> p) {
        long fileSize = num(p, "fileSize", 0);
        String dir = "avatar/" + me.identityId + "/" + hex(UUID.randomUUID(), 32) + ".jpg";
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> policyJson = map(
                "expiration", iso.format(new Date(System.currentTimeMillis() + 3600000L)),
                "conditions", Arrays.asList(Arrays.asList("content-length-range", 0, fileSize),
                        Arrays.asList("eq", "$key", dir)));
        String policy = Base64.getEncoder().encodeToString(new JSONObject(policyJson).toString().getBytes());
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_ACCESS_KEY_SECRET.getBytes(), "HmacSHA1"));
            signature = Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes()));
        } catch (Exception e) {
            throw new Fail(500, e.toString(), "签名失败");
        }
        return map("accessKey", OSS_ACCESS_KEY_ID, "dir", dir,
                "host", System.getProperty("standin.oss.host", "localhost:8443"),
                "signature", signature, "policy", policy);
    }

    // ------------------------------------------------------------------ helpers

    private static IoTResponse ok(Object data) {
        if (data instanceof Map) {
            data = new JSONObject((Map) data);
        }
        return new IoTResponse(200, "success", "成功", data);
    }

    private static Account me() {
        return signedIn == null ? null : accounts.get(signedIn);
    }

    private static Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account();
            a.phone = phone;
            a.identityId = hex(UUID.nameUUIDFromBytes(("identity/" + phone).getBytes()), 32);
            accounts.put(phone, a);
        }
        return a;
    }

    private static Device device(String iotId) {
        Device d = devices.get(iotId);
        if (d == null) {
            throw new IllegalArgumentException("no such device: " + iotId);
        }
        return d;
    }

    private static Device boundDevice(Account me, Map<String, Object> p) {
        String iotId = str(p, "iotId");
        Device d = devices.get(iotId);
        if (d == null) {
            throw new Fail(6205, "device not found", "设备不存在");
        }
        if (!me.bindings.containsKey(iotId)) {
            throw new Fail(6221, "device not bound to this account", "您没有绑定该设备");
        }
        return d;
    }

    private static Object onlineDevice(String iotId) {
        Device d = devices.get(iotId);
        if (d == null) {
            return new AError(4201, "设备不存在");
        }
        if (d.status != 1) {
            return new AError(4202, "设备不在线");
        }
        return d;
    }

    private static Device byKeyAndName(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    private static String ownerOf(String iotId) {
        for (Account a : accounts.values()) {
            if (Integer.valueOf(1).equals(a.bindings.get(iotId))) {
                return a.phone;
            }
        }
        return null;
    }

    private static String displayName(Account a) {
        return empty(a.nick) ? a.phone : a.nick;
    }

    /** The device's events from begin to end (ms), oldest first. */
    private static List<Event> eventsBetween(Device d, long begin, long end) {
        List<Event> found = new ArrayList<>();
        for (Event e : d.events) {
            if (e.timeMs >= begin && e.timeMs <= end) {
                found.add(e);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.timeMs, b.timeMs));
        return found;
    }

    /** One '0'/'1' per day of month "yyyyMM", '1' where a recording touches that day; null for a bad month. */
    private static String monthFlags(String month, List<Record> records) {
        if (month == null || !month.matches("\\d{6}")) {
            return null;
        }
        int m = Integer.parseInt(month.substring(4));
        if (m < 1 || m > 12) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(month.substring(0, 4)), m - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < days; i++) {
            long dayStart = c.getTimeInMillis() / 1000;
            c.add(Calendar.DAY_OF_MONTH, 1);
            long dayEnd = c.getTimeInMillis() / 1000;
            boolean has = false;
            for (Record r : records) {
                if (r.beginSec < dayEnd && r.endSec > dayStart) {
                    has = true;
                }
            }
            flags.append(has ? '1' : '0');
        }
        return flags.toString();
    }

    /** The properties a camera starts with (and returns to on DeviceDefault). */
    private static Map<String, Object[]> firstProperties(Device d) {
        long now = System.currentTimeMillis();
        Map<String, Object[]> props = new LinkedHashMap<>();
        Object[][] first = {
                {"MicSwitch", 1}, {"StreamVideoQuality", 0}, {"AlarmWarningSound", 0}, {"StorageStatus", 1},
                {"ImageFlipState", 0}, {"AlarmSwitch", 1}, {"IntelligentTracking", 0}, {"StorageRecordMode", 2},
                {"MotionDetectSensitivity", 1}, {"DayNightMode", 0}, {"IpcVersion", "V2.3.1"},
                {"DevInfoID", d.deviceName}, {"DevInfoIP", "192.168.1." + (100 + d.number % 100)},
                {"DevInfoMAC", String.format(Locale.US, "A4:5E:60:00:%02X:%02X", d.number / 256 % 256, d.number % 256)}};
        for (Object[] prop : first) {
            props.put((String) prop[0], new Object[]{prop[1], now});
        }
        return props;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, index) * size;
        if (from >= all.size() || size <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String time(long ms, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(zone);
        return f.format(new Date(ms));
    }

    private static String hex(UUID uuid, int length) {
        return uuid.toString().replace("-", "").substring(0, length);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Fail badParam(String name) {
        return new Fail(460, "invalid parameter: " + name, "请求参数错误: " + name);
    }

    private static String opt(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static String str(Map<String, Object> p, String key) {
        String v = opt(p, key);
        if (v == null) {
            throw badParam(key);
        }
        return v;
    }

    private static long num(Map<String, Object> p, String key, long absent) {
        Object v = p.get(key);
        if (v == null) {
            return absent;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw badParam(key);
        }
    }

    private static List<String> list(Map<String, Object> p, String key) {
        Object v = p.get(key);
        List<String> out = new ArrayList<>();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                out.add(String.valueOf(o));
            }
        } else if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                out.add(((JSONArray) v).optString(i));
            }
        } else {
            throw badParam(key);
        }
        return out;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
