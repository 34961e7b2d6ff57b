/*
 * Stand-in for the LinkVisual media SDK's OnPreparedListener: the callback that a source is
 * prepared and can be started.
 * The stand-in players call it on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPreparedListener {
    void onPrepared();
}
