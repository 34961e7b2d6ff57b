package com.selvivel.aiot.anbaown.bean;

import java.util.List;

/**
 * One page of device-share notices of the signed-in account (the data of uc/getShareNoticeList).
 */
public class ResSharedNoticeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Identifies the share when it is accepted or refused.
         */
        private String batchId;
        /**
         * -1 pending, 0 agreed, 1 refused, 2 cancelled, 3 expired.
         */
        private int status;
        /**
         * Text shown for the notice.
         */
        private String description;

        public String getBatchId() {
            return batchId;
        }

        public void setBatchId(String batchId) {
            this.batchId = batchId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
