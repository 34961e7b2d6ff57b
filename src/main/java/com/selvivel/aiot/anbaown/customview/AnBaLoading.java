/*
 * Draws a looping 20-frame loading animation in a fixed 150 by 150 pixel view, over a partly
 * transparent dark fill. All frames are decoded once, in the constructor. A Runnable on the shared
 * MyApp.SOLE_HANDLER advances the frame index every 100 ms and requests a redraw, reposting itself
 * while jixuzhixing stays true. The first onDraw after construction or after reattaching starts
 * the loop. Detaching clears the flag, so the loop stops after its next tick.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;

public class AnBaLoading extends View {
    private int currentDrawImg =0;
    private static int[] res = new int[]{
            R.drawable.loading01,
            R.drawable.loading02,
            R.drawable.loading03,
            R.drawable.loading04,
            R.drawable.loading05,
            R.drawable.loading06,
            R.drawable.loading07,
            R.drawable.loading08,
            R.drawable.loading09,
            R.drawable.loading10,
            R.drawable.loading11,
            R.drawable.loading12,
            R.drawable.loading13,
            R.drawable.loading14,
            R.drawable.loading15,
            R.drawable.loading16,
            R.drawable.loading17,
            R.drawable.loading18,
            R.drawable.loading19,
            R.drawable.loading20,
    };
    /**
     * Delay in milliseconds between frames, so one full 20-frame cycle takes about two seconds.
     */
    private static final int intervel = 100;
    private Bitmap[] bitmaps;
    Rect rect;
    Paint paint;

    boolean isFirstDraw = true;
    boolean jixuzhixing = true;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentDrawImg++;
            // Wraps back to the first frame after the last of the 20, so index 19 moves to 0 and
            // the index never leaves the bounds of bitmaps.
            if (currentDrawImg > 19) {
                currentDrawImg = 0;
            }

            postInvalidate(); //postInvalidate: This method can be invoked from outside of the UI thread only when this View is attached to a window.

            // Because the tick reposts itself only while the flag holds, a tick already queued at
            // detach still runs once, then the loop ends.
            if (jixuzhixing) MyApp.SOLE_HANDLER.postDelayed(this, intervel);

        }
    };

    public AnBaLoading(Context context) {
        super(context);

        paint = new Paint();

        bitmaps = new Bitmap[20];

        for (int i = 0; i < 20; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), res[i]);
        }

        rect = new Rect();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        jixuzhixing = false;
        // Attached again, the view restarts its loop on its next first draw.
        isFirstDraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isFirstDraw) {
            jixuzhixing = true;
            // Removing any pending tick before posting keeps a single loop on the shared handler,
            // so a restart never doubles the frame rate.
            MyApp.SOLE_HANDLER.removeCallbacks(runnable);
            MyApp.SOLE_HANDLER.postDelayed(runnable, intervel);
            isFirstDraw = false;
        }

        // Partly transparent black drawn under each frame.
        canvas.drawColor(0x44000000);
        canvas.drawBitmap(bitmaps[currentDrawImg], null, rect, paint);

        canvas.save();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size ignores the parent's measure spec. The rect that onDraw scales each frame into
        // is set here, so it always matches this size.
        int width = 150;
        int height = 150;

        setMeasuredDimension(width, height);

        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
    }
}
