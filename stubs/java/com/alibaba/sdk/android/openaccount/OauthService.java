/*
 * Stand-in for the OpenAccount third-party OAuth service (com.alibaba.sdk.android.openaccount).
 * No third-party OAuth is offered here: OpenAccountSDK.getService(OauthService.class) is null.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Intent;

public interface OauthService {
    void authorizeCallback(int requestCode, int resultCode, Intent data);
}
