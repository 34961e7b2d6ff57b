/*
 * Stand-in for the LinkVisual media SDK's LiveIntercomV2: two-way talk with a camera. There is no
 * camera to talk to and no audio is carried: start() opens the talk (onTalkReady, then
 * onRecordStart), or reports onError when the app lacks the RECORD_AUDIO permission the microphone
 * needs; stop() ends the recording (onRecordEnd). Callbacks are posted to the main thread.
 */
package com.aliyun.iotx.linkvisual.media.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

public class LiveIntercomV2 {

    public enum LiveIntercomMode {
        /** Both sides talk at the same time. */
        DoubleTalk
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private LiveIntercomV2Listener listener;
    private boolean talking;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams params) {
        this.context = context;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (talking) return;
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            final LiveIntercomException e = new LiveIntercomException("RECORD_AUDIO permission not granted");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(e);
                }
            });
            return;
        }
        talking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onTalkReady();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordStart();
            }
        });
    }

    public void stop() {
        if (!talking) return;
        talking = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordEnd();
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        talking = false;
    }
}
