/*
 * Wraps the picture list of an event query. Each picture carries its own iotId and eventId, so
 * pictures can be matched back to the device and event they belong to, whatever order the list
 * comes in.
 */
package com.selvivel.aiot.anbaown.bean;

import java.util.List;

/**
 * Pictures of a batch of events (the data of vision/customer/pic/getbyevent).
 */
public class EventPicListBean {
    /**
     * Null when the reply has no list; check before iterating.
     */
    private List<PictureListBean> pictureList;

    public List<PictureListBean> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<PictureListBean> pictureList) {
        this.pictureList = pictureList;
    }

    public static class PictureListBean {
        private String iotId;
        private String eventId;
        /**
         * Local time, "yyyy-MM-dd HH:mm:ss".
         */
        private String pictureTime;
        /**
         * Image address as given by the reply; null when absent.
         */
        private String thumbUrl;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        /**
         * Kept as text with no time zone attached. Parse it with the pattern above before
         * comparing or sorting.
         */
        public String getPictureTime() {
            return pictureTime;
        }

        public void setPictureTime(String pictureTime) {
            this.pictureTime = pictureTime;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }
    }
}
