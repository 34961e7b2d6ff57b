/*
 * A mutable holder whose fields, once set by the caller, make up the body of one payment-sign
 * request. Every field starts as null or 0, so any field left unset goes out empty or missing.
 */
package com.selvivel.aiot.anbaown.bean;

/**
 * Request body sent to the own backend to have a payment signed.
 */
public class GenPaySignParamBean {
    private String subject;
    /**
     * A string, so a price taken from CloudCommodityListBean, such as "9.90", passes through
     * unchanged without float rounding.
     */
    private String amount;
    /**
     * Same identifier form as the iotId in BindedDevicesBean.
     */
    private String iotId;
    private String identityId;
    private String userName;
    private String commodityCode;
    private String commodityName;
    private String specification;
    /**
     * An int that starts at 0, so it has to be set explicitly, for example to 1 for a single plan.
     */
    private int copies;
    /**
     * "android".
     */
    private String deviceType;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommodityCode() {
        return commodityCode;
    }

    public void setCommodityCode(String commodityCode) {
        this.commodityCode = commodityCode;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
