/*
 * Sends a new display name to the OpenAccount profile service and reports the outcome to a view
 * held through a weak reference. On success the view gets the updated session together with the
 * name the caller asked for; on failure it gets the SDK's message.
 */
package com.selvivel.aiot.anbaown.presenter;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.selvivel.aiot.anbaown.contract.NickSetContract;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改用户昵称, 写入OpenAccount的用户资料
 */
public class NickSetPresenter implements NickSetContract.Presenter {

    /**
     * Weak, so an answer that arrives after the screen closes is dropped instead of keeping the
     * view in memory.
     */
    private WeakReference<NickSetContract.View> viewWeakRef;
    private Context context;

    public NickSetPresenter(WeakReference<NickSetContract.View> viewWeakRef, Context context) {
        this.viewWeakRef = viewWeakRef;
        this.context = context;
    }

    @Override
    public void setNickName(final String name) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // displayName is the only field written, so the rest of the profile is not part of this
        // request.
        params.put("displayName", name);
        OpenAccountUIService uiService = OpenAccountSDK.getService(OpenAccountUIService.class);
        uiService.updateProfile(context, params, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                if (viewWeakRef.get() != null) { viewWeakRef.get().onSetNickNameSucceed(session, name); }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (viewWeakRef.get() != null) { viewWeakRef.get().onSetNickNameFailed(msg); }
            }
        });
    }
}
