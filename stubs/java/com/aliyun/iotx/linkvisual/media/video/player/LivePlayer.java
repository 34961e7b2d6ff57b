/*
 * Stand-in for the LinkVisual media SDK's LivePlayer: a camera's live stream. There is no camera
 * here: the player keeps the states the callers read (see BasePlayer), and while playing its
 * "frame" is drawn in code (a dark picture with the device's iotId and the time). Snapshots are
 * real JPEG files of that frame. A recording is a Motion JPEG file: the frames, one per second of
 * recording, written one after another as JPEGs (a plain container, whatever the file's name says).
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.aliyun.iotx.linkvisual.media.video.PlayInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LivePlayer extends BasePlayer {
    private int streamType;

    private FileOutputStream recordOut;
    private File recordFile;
    private long recordStartUptime;
    private long recordStartTime;

    public LivePlayer(Context context) {
    }

    /** streamType 0 is the main stream, others the sub stream. */
    public void setIPCLiveDataSource(String iotId, int streamType) {
        this.iotId = iotId;
        this.streamType = streamType;
        durationMs = 0;
        positionMs = 0;
    }

    /** The stand-in's stream never drops, so there is nothing to reconnect. */
    public void setReconnectCount(int count) {
    }

    @Override
    public void release() {
        if (recordOut != null) {
            try {
                recordOut.close();
            } catch (IOException ignored) {
            }
            recordOut = null;
        }
        super.release();
    }

    /** While playing, a stream rate of about 160 KB/s (main) or 40 KB/s (sub); 0 otherwise. */
    public PlayInfo getCurrentPlayInfo() {
        PlayInfo info = new PlayInfo();
        if (state == STATE_READY) {
            int nominal = streamType == 0 ? 160000 : 40000;
            info.bitRate = nominal + (int) (nominal / 10 * Math.sin(SystemClock.uptimeMillis() / 1000.0));
        }
        return info;
    }

    /** Writes the current frame as a JPEG; true only while playing and when the file was written. */
    public boolean snapShotToFile(File file) {
        if (state != STATE_READY) return false;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            writeFrame(out, System.currentTimeMillis());
            out.close();
            return true;
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /** Starts a recording into file while playing; false when not playing or already recording. */
    public boolean startRecordingContent(File file) {
        if (state != STATE_READY || recordOut != null) return false;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try {
            recordOut = new FileOutputStream(file);
            recordStartTime = System.currentTimeMillis();
            recordStartUptime = SystemClock.uptimeMillis();
            writeFrame(recordOut, recordStartTime);
        } catch (IOException e) {
            if (recordOut != null) {
                try {
                    recordOut.close();
                } catch (IOException ignored) {
                }
            }
            recordOut = null;
            return false;
        }
        recordFile = file;
        return true;
    }

    /** Writes the frames for the seconds recorded and closes the file; true if it was written. */
    public boolean stopRecordingContent() {
        if (recordOut == null) return false;
        boolean ok;
        try {
            long elapsed = SystemClock.uptimeMillis() - recordStartUptime;
            for (long t = 1000; t <= elapsed; t += 1000) {
                writeFrame(recordOut, recordStartTime + t);
            }
            recordOut.close();
            ok = recordFile.length() > 0;
        } catch (IOException e) {
            try {
                recordOut.close();
            } catch (IOException ignored) {
            }
            ok = false;
        }
        recordOut = null;
        return ok;
    }

    private void writeFrame(OutputStream out, long timeMs) throws IOException {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(32, 36, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        canvas.drawText(iotId, 24, 48, paint);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs)), 24, 90, paint);
        boolean written = frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
        frame.recycle();
        if (!written) throw new IOException("JPEG encoding failed");
    }
}
