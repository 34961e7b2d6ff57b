/*
 * Stand-in for the LinkVisual media SDK's OnErrorListener: the player's error callback.
 * The stand-in players call it on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {
    void onError(PlayerException e);
}
