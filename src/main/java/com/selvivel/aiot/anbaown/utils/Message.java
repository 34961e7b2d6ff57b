/*
 * A plain holder that pairs an integer event code with an arbitrary payload. The constants define
 * distinct codes from 0x01 to 0x13 for events such as location, date selection, cloud video lists
 * and URLs, and live and playback state.
 */
package com.selvivel.aiot.anbaown.utils;

public class Message{
    public static final int HAD_GET_LOCATION = 0x01;
    public static final int DATE_SELECTED = 0x02;
    public static final int TF_CLICK = 0x03;
    public static final int CLOUD_CLICK = 0x04;
    public static final int GET_USER_INFO=0x05;
    public static final int GET_CLOUD_VIDEO_LIST = 0x06;
    public static final int GET_CLOUD_PLAY_URL = 0x07;
    public static final int MONTH_HAVE_VIDEO = 0x08;
    public static final int ON_MONTH_CHANGE = 0x09;
    public static final int IPCLIVE_BUFFERING = 0x0A;
    public static final int IPCLIVE_READY = 0x0B;
    public static final int IPCLIVE_ENDED = 0x0C;
    public static final int PLAYBACK_VIDEO_ISBUFFRING = 0x0D;
    public static final int PLAYBACK_VIDEO_ISREADY = 0x0E;
    public static final int PLAYBACK_VIDEO_ISENDED = 0x0F;
    public static final int PLAYBACK_VIDEO_ISCOMPLETION = 0x10;
    public static final int PLAYBACK_VIDEO_STARTNOW = 0x11;
    public static final int SHARE_DEVICE = 0x12;
    public static final int BG_HAS_SAVED = 0x13;

    /**
     * what defaults to 0, which matches none of the constants above; the constructor overwrites
     * both fields.
     */
    public int what = 0;
    public Object data = null;

    public Message(int what, Object data){
        this.what = what;
        this.data = data;
    }
}
