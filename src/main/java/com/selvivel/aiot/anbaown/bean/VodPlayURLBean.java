/*
 * Holds a list of playable recordings, each with its file name, playback URL and local and UTC
 * start and end times. It is a plain data holder, and every value is returned exactly as stored.
 */
package com.selvivel.aiot.anbaown.bean;

import java.util.List;

public class VodPlayURLBean {

    /**
     * Null until set, so readers must handle null as well as an empty list.
     */
    private List<VodListBean> vodList;

    public List<VodListBean> getVodList() {
        return vodList;
    }

    public void setVodList(List<VodListBean> vodList) {
        this.vodList = vodList;
    }

    /**
     * One playable entry; next to VodUrl it keeps the same file and time fields as a cloud
     * recording entry, so the two can be matched up.
     */
    public static class VodListBean {
        private String fileName;
        /**
         * The URL is kept as a plain string; no format check happens here.
         */
        private String vodUrl;
        private String endTimeUTC;
        private String beginTime;
        private String beginTimeUTC;
        private String endTime;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getVodUrl() {
            return vodUrl;
        }

        public void setVodUrl(String vodUrl) {
            this.vodUrl = vodUrl;
        }

        public String getEndTimeUTC() {
            return endTimeUTC;
        }

        public void setEndTimeUTC(String endTimeUTC) {
            this.endTimeUTC = endTimeUTC;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getBeginTimeUTC() {
            return beginTimeUTC;
        }

        public void setBeginTimeUTC(String beginTimeUTC) {
            this.beginTimeUTC = beginTimeUTC;
        }
    }
}
