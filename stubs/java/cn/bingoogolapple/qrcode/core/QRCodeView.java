// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core.QRCodeView): a scanner view on a
// stand-in camera. There is no camera device here: a test or a run hands the camera a frame with
// QRCodeView.handCameraFrame(Bitmap); every view whose camera is started and spotting decodes it
// (the subclass does the decoding) and reports the text to its Delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final List<QRCodeView> startedCameras = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Delegate mDelegate;
    private volatile boolean cameraStarted;
    private volatile boolean spotting;
    private boolean showRect;
    private final Paint framePaint = new Paint();

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xff33b5e5);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The stand-in camera: hands a frame to every started camera. Each view that is spotting
     * decodes it on the calling thread; a found code goes to its Delegate.onScanQRCodeSuccess,
     * posted to the main thread. A frame without a code is ignored.
     */
    public static void handCameraFrame(Bitmap frame) {
        List<QRCodeView> views;
        synchronized (startedCameras) {
            views = new ArrayList<>(startedCameras);
        }
        for (final QRCodeView view : views) {
            if (!view.cameraStarted || !view.spotting)
                continue;
            final String result = view.processBitmapData(frame);
            if (result == null)
                continue;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (view.cameraStarted && view.spotting && view.mDelegate != null)
                        view.mDelegate.onScanQRCodeSuccess(result);
                }
            });
        }
    }

    /**
     * Decodes a frame; null when it holds no code.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the camera; without the CAMERA permission it stays closed and the Delegate hears
     * onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        if (cameraStarted)
            return;
        if (getContext().checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            if (mDelegate != null)
                mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        cameraStarted = true;
        synchronized (startedCameras) {
            startedCameras.add(this);
        }
        invalidate();
    }

    public void stopCamera() {
        stopSpot();
        cameraStarted = false;
        synchronized (startedCameras) {
            startedCameras.remove(this);
        }
        invalidate();
    }

    public void startSpot() {
        spotting = true;
        invalidate();
    }

    public void startSpotAndShowRect() {
        showRect = true;
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
        showRect = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(cameraStarted ? 0xff202020 : 0xff000000);
        if (cameraStarted && spotting && showRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.65f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
        }
    }
}
