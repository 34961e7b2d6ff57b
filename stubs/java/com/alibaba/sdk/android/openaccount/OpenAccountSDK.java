/*
 * Stand-in for the OpenAccount SDK entry (com.alibaba.sdk.android.openaccount): getService gives the
 * UI service, whose updateProfile changes the signed-in account's profile in the cloud stand-in
 * ("displayName" the nickname, "avatarUrl" the avatar) and answers on the main thread.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import java.util.Map;

public class OpenAccountSDK {

    private static final OpenAccountUIService UI_SERVICE = new OpenAccountUIService() {
        @Override
        public void updateProfile(Context context, Map<String, Object> params, final LoginCallback callback) {
            Object nick = params.get("displayName");
            Object avatar = params.get("avatarUrl");
            final boolean done = CloudStore.updateProfile(nick == null ? null : String.valueOf(nick),
                    avatar == null ? null : String.valueOf(avatar));
            final UserInfo info = CloudStore.userInfo();
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        callback.onSuccess(new OpenAccountSession(info.userPhone, info.userNick, info.userAvatarUrl));
                    } else {
                        callback.onFailure(401, "未登录,无法修改资料");
                    }
                }
            }, 0);
        }
    };

    /**
     * Only OpenAccountUIService is served here, and any other type, OauthService among them, gives
     * null, while the real SDK also returns its other services.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == OpenAccountUIService.class) {
            return (T) UI_SERVICE;
        }
        return null;
    }
}
