// Stand-in for RingProgressBar (io.netopen.hotbitmapgg.library.view.RingProgressBar): a ring whose
// arc shows progress out of max (100, or android:max from the layout).
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint ringPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final RectF oval = new RectF();
    private final float ringWidth;
    private int max = 100;
    private int progress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null)
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        ringWidth = 4 * context.getResources().getDisplayMetrics().density;
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(0xffdddddd);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xff1e88e5);
    }

    public void setProgress(int progress) {
        // A negative value becomes 0 in this stub, unlike RingProgressBar, which throws
        // IllegalArgumentException for it.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) - ringWidth;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        oval.set(left, top, left + side, top + side);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Only the two arcs are drawn here, unlike RingProgressBar, which by default also draws
        // the percentage as text in the centre.
        if (max > 0)
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
