/*
 * Stand-in for the LinkVisual media SDK's LiveIntercomV2Listener: the talk channel's callbacks.
 * The stand-in LiveIntercomV2 calls them on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.audio.listener;

import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;

public interface LiveIntercomV2Listener {
    void onTalkReady();

    void onError(LiveIntercomException e);

    void onRecordBufferReceived(byte[] buffer, int offset, int length);

    void onRecordStart();

    void onRecordEnd();
}
