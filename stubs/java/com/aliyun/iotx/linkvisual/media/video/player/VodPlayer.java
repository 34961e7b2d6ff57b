/*
 * Stand-in for the LinkVisual media SDK's VodPlayer: plays a time range of a camera's own (TF card)
 * recordings. No video is decoded; the play position runs with the clock from the range start
 * while playing (see BasePlayer) and the player completes at the range's end.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;

public class VodPlayer extends BasePlayer {

    public VodPlayer(Context context) {
    }

    /** The range is in epoch seconds; playback begins seekToMs into it. */
    public void setDataSourceByIPCRecordTime(String iotId, int beginSec, int endSec, int seekToMs) {
        this.iotId = iotId;
        durationMs = (endSec - beginSec) * 1000L;
        positionMs = seekToMs;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        firstFrameListener = listener;
    }

    /** Milliseconds from the range start. */
    public long getCurrentPosition() {
        return currentPosition();
    }
}
