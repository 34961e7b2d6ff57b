/*
 * Customizes how a month grid from the calendarview library paints each day cell. A selected day
 * gets a filled rectangle inset by a small padding. A day with a scheme gets a small filled circle
 * near its top-right corner, in the scheme's color, with the scheme text centered over it. Every
 * day shows its day number above its lunar label, with paints chosen by whether the day is
 * selected, has a scheme, is today, is in the current month and is in range. Sizes are given in dp
 * and converted to pixels once, in the constructor.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class MeiZuMonthView extends MonthView {

    private int mPadding;
    private Paint mTextPaint = new Paint();
    private float mSchemeBaseLine;
    private float mRadio;
    private Paint mSchemeBasicPaint = new Paint();

    public MeiZuMonthView(Context context) {
        super(context);

        // Scheme text is 8 dp, white and bold, drawn inside the small corner badge.
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Baseline offset below the top padding for the scheme text, worked out from font metrics
        // so the text sits around the badge circle, whose center lies mRadio below that padding.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        mSelectedPaint.setStyle(Paint.Style.FILL);
        // The rectangle is inset by mPadding on all four sides of the cell.
        canvas.drawRect(x + mPadding, y + mPadding,
                x + mItemWidth - mPadding, y + mItemHeight - mPadding, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // The badge center is mRadio/2 in from the right padding edge and mRadio below the top
        // padding. The scheme text below uses the same x, shifted left by half its measured width.
        canvas.drawCircle(x + mItemWidth - mPadding - mRadio / 2, y + mPadding + mRadio, mRadio, mSchemeBasicPaint);
        canvas.drawText(
                calendar.getScheme(),
                x + mItemWidth - mPadding - mRadio / 2 - getTextWidth(calendar.getScheme()) / 2,
                y + mPadding + mSchemeBaseLine,
                mTextPaint);
    }

    private float getTextWidth(String text) {
        return mTextPaint.measureText(text);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // top is raised by a sixth of the cell height so the day number sits above the lunar
        // label, which is drawn a tenth of the cell height below y.
        int cx = x + mItemWidth / 2;
        int top = y - mItemHeight / 6;

        boolean isInRange = isInRange(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    mSelectTextPaint);
            canvas.drawText(calendar.getLunar(),
                    cx,
                    mTextBaseLine + y + mItemHeight / 10,
                    mSelectedLunarTextPaint);
        } else if (hasScheme) {
            // Scheme days outside the current month or out of range use the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    calendar.isCurrentMonth() && isInRange ? mSchemeTextPaint : mOtherMonthTextPaint);


            canvas.drawText(calendar.getLunar(),
                    cx,
                    mTextBaseLine + y + mItemHeight / 10,
                    mCurMonthLunarTextPaint);

        } else {
            // Today takes priority. Otherwise, current-month days in range use the current-month
            // paint and every other day the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange ? mCurMonthTextPaint : mOtherMonthTextPaint);

            // Here range matters only for today: an out-of-range today falls through to the
            // current-month or other-month lunar paint, and out-of-range current-month days still
            // get the current-month lunar paint.
            canvas.drawText(calendar.getLunar(),
                    cx,
                    mTextBaseLine + y + mItemHeight / 10,
                    calendar.isCurrentDay() && isInRange ? mCurDayLunarTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 7 dp at density 2.75 is 19.25,
     * plus 0.5 is 19.75, giving 19.
     */
    private static int dipToPx(Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
