/*
 * Stand-in for the LinkVisual media SDK's HlsPlayer: plays one cloud recording by its file name.
 * The stand-in cannot reach the recording store, so every recording plays for DURATION_MS; the
 * position runs with the clock while playing (see BasePlayer) and the player completes at the end.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;


public class HlsPlayer extends BasePlayer {
    static final long DURATION_MS = 60 * 1000;

    public HlsPlayer(Context context) {
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        this.iotId = iotId;
        durationMs = DURATION_MS;
        positionMs = 0;
    }
}
