/*
 * Declares the contract for setting a nickname: the presenter takes the new name, and the view
 * gets the account session and name on success or an error message.
 */
package com.selvivel.aiot.anbaown.contract;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface NickSetContract {
    interface Model{

    }

    interface View {
        void onSetNickNameSucceed(OpenAccountSession session, String name);

        void onSetNickNameFailed(String errorMsg);
    }

    interface Presenter{
        void setNickName(String name);
    }
}
