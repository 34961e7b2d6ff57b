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
    private List<EventListBean> eventList;

    public boolean isNextValid() {
        return nextValid;
    }

    public void setNextValid(boolean nextValid) {
        this.nextValid = nextValid;
    }

    public List<EventListBean> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventListBean> eventList) {
        this.eventList = eventList;
    }

    public static class EventListBean {
        private String eventId;

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }
    }
}
