package com.selvivel.aiot.anbaown.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the devices bound to the signed-in account (the data of uc/listBindingByAccount).
 * Fields that are absent stay null or 0.
 */
public class BindedDevicesBean {
    /**
     * Number of bindings over all pages. The cloud gives a long, kept here as an int.
     */
    private int total;
    private int pageNo;
    /**
     * Null when the page has no list.
     */
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One bound device. Passed between screens as the "devicebean" extra, hence Serializable.
     */
    public static class DataBean implements Serializable {
        private String iotId;
        private String productKey;
        private String deviceName;
        private String productName;
        /**
         * Null or empty when the user has not named the device.
         */
        private String nickName;
        /**
         * 0 inactive, 1 online, 3 offline, 8 disabled.
         */
        private int status;
        /**
         * 1 when the account owns the device, 0 when it was shared to it.
         */
        private int owned;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getOwned() {
            return owned;
        }

        public void setOwned(int owned) {
            this.owned = owned;
        }
    }
}
