/*
 * Holds the backend's answer to a WeChat signing request. fastjson fills it in
 * PaymentPresenter.getWeChatPaySignature, after call() has already checked that code is 200. Only
 * the nested DataBean carries the values needed to start WeChat Pay. PaymentPresenter.payAgain
 * also builds a DataBean directly from a re-issued order's data object.
 */
package com.selvivel.aiot.anbaown.bean;

/**
 * Signed WeChat app-pay request, answered by the own backend. data is null when no signature was made.
 */
public class WeChatSignBean {
    /**
     * Backend status. Answers that reach this bean through PaymentPresenter always have 200 here;
     * any other code is routed to onfail and never parsed into this class.
     */
    private int code;
    /**
     * On failure, PaymentPresenter passes the backend message on as the failure reason and does
     * not build this bean.
     */
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Fields of the WeChat PayReq, all Strings.
     */
    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;
        /**
         * A Java field cannot be called package, so the value uses this property name, and
         * fastjson fills it from a JSON key of the same name.
         */
        private String packageValue;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }
    }
}
