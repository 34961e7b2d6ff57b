/*
 * Holds one playback URL string as set, with no validation.
 */
package com.selvivel.aiot.anbaown.bean;

public class PlayUrlBean {
    private String vodUrl;

    public String getVodUrl() {
        return vodUrl;
    }

    public void setVodUrl(String vodUrl) {
        this.vodUrl = vodUrl;
    }
}
