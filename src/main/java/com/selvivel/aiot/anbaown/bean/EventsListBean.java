package com.selvivel.aiot.anbaown.bean;

import java.util.List;

/**
 * One page of alarm events of a device (the data of vision/customer/event/query).
 */
public class EventsListBean {
    /**
     * When true, a further page exists.
     */
    private boolean nextValid;
    private long nextBeginTime;
    private List<EventListBean> eventList;

    public boolean isNextValid() {
        return nextValid;
    }

    public void setNextValid(boolean nextValid) {
        this.nextValid = nextValid;
    }

    public long getNextBeginTime() {
        return nextBeginTime;
    }

    public void setNextBeginTime(long nextBeginTime) {
        this.nextBeginTime = nextBeginTime;
    }

    public List<EventListBean> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventListBean> eventList) {
        this.eventList = eventList;
    }

    public static class EventListBean {
        private String eventId;
        private String eventTime;
        private int eventType;
        private String eventDesc;
        private String eventPicId;
        private String eventPicThumbUrl;

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getEventTime() {
            return eventTime;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public String getEventDesc() {
            return eventDesc;
        }

        public void setEventDesc(String eventDesc) {
            this.eventDesc = eventDesc;
        }

        public String getEventPicId() {
            return eventPicId;
        }

        public void setEventPicId(String eventPicId) {
            this.eventPicId = eventPicId;
        }

        public String getEventPicThumbUrl() {
            return eventPicThumbUrl;
        }

        public void setEventPicThumbUrl(String eventPicThumbUrl) {
            this.eventPicThumbUrl = eventPicThumbUrl;
        }
    }
}
