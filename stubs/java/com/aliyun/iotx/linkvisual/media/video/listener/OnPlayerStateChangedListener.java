/*
 * Stand-in for the LinkVisual media SDK's OnPlayerStateChangedListener: the player's state callback
 * (1 idle, 2 buffering, 3 playing, 4 stopped, paused or ended).
 * The stand-in players call it on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int playState);
}
