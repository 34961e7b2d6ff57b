package com.selvivel.aiot.anbaown.bean;

/**
 * Third-party account bound to the user (the data of account/thirdparty/get).
 */
public class TMGIsbindBean {
    private String accountId;
    private String accountType;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
