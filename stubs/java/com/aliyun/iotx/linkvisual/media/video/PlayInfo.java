/*
 * Stand-in for the LinkVisual media SDK's play info, what LivePlayer.getCurrentPlayInfo() returns:
 * the stream's current bit rate.
 */
package com.aliyun.iotx.linkvisual.media.video;

public class PlayInfo {
    /** Bytes per second received, 0 when not playing. */
    public int bitRate;
}
