/*
 * Stand-in for the common part of the LinkVisual media SDK's players (LivePlayer, VodPlayer,
 * HlsPlayer). There is no camera stream here: the player keeps the state the callers read
 * (1 idle, 2 buffering, 3 playing, 4 stopped, paused or ended), a play position that runs with
 * SystemClock.uptimeMillis() while playing, and calls its listeners on the main thread through a
 * main-looper Handler.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;

abstract class BasePlayer {
    static final int STATE_IDLE = 1;
    static final int STATE_BUFFERING = 2;
    static final int STATE_READY = 3;
    static final int STATE_ENDED = 4;

    final Handler handler = new Handler(Looper.getMainLooper());

    OnErrorListener errorListener;
    OnPlayerStateChangedListener stateListener;
    OnPreparedListener preparedListener;
    OnCompletionListener completionListener;
    OnRenderedFirstFrameListener firstFrameListener;

    /** The source's device, null while no data source is set. */
    String iotId;
    /** Length of the source in ms; 0 for a live stream, which never ends. */
    long durationMs;
    /** Position in ms when playback last started, paused or was moved. */
    long positionMs;
    int state = STATE_IDLE;
    float volume = 1f;
    TextureView textureView;

    private boolean prepared;
    private boolean firstFramePending;
    private long playingSince;

    private final Runnable prepareDone = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (preparedListener != null) preparedListener.onPrepared();
        }
    };

    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (completionListener != null) completionListener.onCompletion();
                }
            });
        }
    };

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Buffers the data source (state 2) and then calls onPrepared; start() is called from there. */
    public void prepare() {
        if (iotId == null) {
            final PlayerException e = new PlayerException(PlayerException.CODE_NO_DATA_SOURCE, 0, "no data source set");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) errorListener.onError(e);
                }
            });
            return;
        }
        handler.removeCallbacks(prepareDone);
        handler.removeCallbacks(reachEnd);
        prepared = false;
        firstFramePending = true;
        setState(STATE_BUFFERING);
        handler.post(prepareDone);
    }

    /** Plays a prepared source, or resumes a paused one. */
    public void start() {
        if (!prepared || state == STATE_READY) return;
        playingSince = SystemClock.uptimeMillis();
        setState(STATE_READY);
        if (firstFramePending) {
            firstFramePending = false;
            renderFirstFrame();
        }
        scheduleEnd();
    }

    public int getPlayState() {
        return state;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** A new view replaces the old one. */
    public void setTextureView(TextureView view) {
        textureView = view;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        errorListener = null;
        stateListener = null;
        preparedListener = null;
        completionListener = null;
        firstFrameListener = null;
        textureView = null;
        iotId = null;
        prepared = false;
        state = STATE_IDLE;
    }

    /** Stops playback (state 4); prepare() starts it again. */
    public void stop() {
        handler.removeCallbacks(prepareDone);
        handler.removeCallbacks(reachEnd);
        positionMs = currentPosition();
        prepared = false;
        if (state != STATE_IDLE) setState(STATE_ENDED);
    }

    /** Holds the position (state 4); start() resumes from there. */
    public void pause() {
        if (state != STATE_READY) return;
        handler.removeCallbacks(reachEnd);
        positionMs = currentPosition();
        setState(STATE_ENDED);
    }

    /** Back to idle, without a data source. */
    public void reset() {
        handler.removeCallbacks(prepareDone);
        handler.removeCallbacks(reachEnd);
        iotId = null;
        durationMs = 0;
        positionMs = 0;
        prepared = false;
        setState(STATE_IDLE);
    }

    public void seekTo(long ms) {
        positionMs = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
        if (state == STATE_READY) {
            playingSince = SystemClock.uptimeMillis();
            renderFirstFrame();
            scheduleEnd();
        } else {
            firstFramePending = true;
        }
    }

    long currentPosition() {
        long pos = positionMs;
        if (state == STATE_READY) pos += SystemClock.uptimeMillis() - playingSince;
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public void clearTextureView() {
        textureView = null;
    }

    void setState(final int newState) {
        if (state == newState) return;
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onPlayerStateChange(newState);
            }
        });
    }

    private void renderFirstFrame() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (firstFrameListener != null) firstFrameListener.onRenderedFirstFrame();
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (durationMs > 0) handler.postDelayed(reachEnd, durationMs - currentPosition());
    }
}
