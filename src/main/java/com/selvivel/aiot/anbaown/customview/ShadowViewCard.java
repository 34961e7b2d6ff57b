package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * ConstraintLayout drawn as a white rounded card with a soft drop shadow below it. The card and
 * its shadow are painted in onDraw, inside the view's bounds, so padding stays as the layout sets
 * it.
 */
public class ShadowViewCard extends ConstraintLayout {
    private Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float radius;
    private float shadow;

    public ShadowViewCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        shadow = 4 * density;
        cardPaint.setColor(0xFFFFFFFF);
        // ViewGroups skip onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Three widening, fading rounded rects under the card, shifted down, make the shadow.
        for (int i = 3; i >= 1; i--) {
            float grow = shadow * i / 3;
            shadowPaint.setColor(((4 - i) * 0x0C) << 24);
            rect.set(shadow - grow, shadow / 2 - grow + shadow / 2, w - shadow + grow, h - shadow + grow);
            canvas.drawRoundRect(rect, radius + grow, radius + grow, shadowPaint);
        }
        rect.set(shadow, shadow / 2, w - shadow, h - shadow);
        canvas.drawRoundRect(rect, radius, radius, cardPaint);
        super.onDraw(canvas);
    }
}
