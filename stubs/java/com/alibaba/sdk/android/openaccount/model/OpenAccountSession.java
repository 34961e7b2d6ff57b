/*
 * Stand-in for the OpenAccount session (com.alibaba.sdk.android.openaccount.model): the signed-in
 * account's profile after a change.
 */
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
    private final String account;
    private final String displayName;
    private final String avatarUrl;

    public OpenAccountSession(String account, String displayName, String avatarUrl) {
        this.account = account;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        return "OpenAccountSession{account=" + account + ", displayName=" + displayName + ", avatarUrl=" + avatarUrl + "}";
    }
}
