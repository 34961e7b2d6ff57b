/*
 * Stand-in for the LinkVisual media SDK's OnCompletionListener: the callback that playback
 * reached the end of its source.
 * The stand-in players call it on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnCompletionListener {
    void onCompletion();
}
