/*
 * Stand-in for the LinkVisual media SDK's OnRenderedFirstFrameListener: the callback for the
 * first frame shown after a start from prepare or after a seek.
 * The stand-in players call it on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnRenderedFirstFrameListener {
    void onRenderedFirstFrame();
}
