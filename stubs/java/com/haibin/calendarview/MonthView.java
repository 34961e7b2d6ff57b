// Stand-in for haibin CalendarView's MonthView (com.haibin.calendarview.MonthView): draws one month
// as a 6x7 grid (weeks start on Sunday) through the subclass's onDrawSelected / onDrawScheme /
// onDrawText hooks, and reports the day under an ACTION_UP touch to its CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every paint gets a fixed colour and size in the constructor here. The library's month view takes
 * these from the CalendarView's XML attributes and theme.
 */
public abstract class MonthView extends View {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemePaint = new Paint();

    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * Baseline that centres a day number vertically in a cell, relative to the cell's top.
     */
    protected float mTextBaseLine;

    CalendarView mParentView;
    private final List<Calendar> mItems = new ArrayList<>();

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        initTextPaint(mCurMonthTextPaint, 0xff333333, 15 * dp);
        initTextPaint(mOtherMonthTextPaint, 0xffcccccc, 15 * dp);
        initTextPaint(mSchemeTextPaint, 0xff333333, 15 * dp);
        initTextPaint(mSelectTextPaint, 0xffffffff, 15 * dp);
        initTextPaint(mCurDayTextPaint, 0xffff5722, 15 * dp);
        initTextPaint(mCurMonthLunarTextPaint, 0xff999999, 10 * dp);
        initTextPaint(mOtherMonthLunarTextPaint, 0xffdddddd, 10 * dp);
        initTextPaint(mSelectedLunarTextPaint, 0xffffffff, 10 * dp);
        initTextPaint(mCurDayLunarTextPaint, 0xffff5722, 10 * dp);
        mSchemeTextPaint.setFakeBoldText(true);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff3f9bf5);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xffff9800);
    }

    private static void initTextPaint(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    /**
     * Draws the selection background of a cell; true lets the scheme be drawn over it too.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /**
     * Selectable days: from 1971-01-01 up to today.
     */
    protected final boolean isInRange(Calendar calendar) {
        // This stub fixes the range to 1971 through today. The library's CalendarView takes its
        // range from setRange or its attributes and does not cap it at today.
        return calendar.getYear() >= 1971 && calendar.dayKey() <= Calendar.today().dayKey();
    }

    /**
     * Fills the 42 cells for the month, starting on the Sunday on or before its first day.
     */
    void setup(int year, int month) {
        mItems.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // This stub always draws six rows, even for a month that fits in five. The library's month
        // show mode can shrink the grid to the month's own weeks.
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            // Only today gets a label here. The library fills this field with each day's lunar
            // date or festival.
            day.setLunar(day.isCurrentDay() ? "今天" : "");
            mItems.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * 48 * dp) : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (6 * 52 * dp);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Map<String, Calendar> schemes = mParentView == null ? null : mParentView.getSchemeMap();
        Calendar selected = mParentView == null ? null : mParentView.getSelectedCalendar();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar day = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            Calendar scheme = schemes == null ? null : schemes.get(day.toString());
            boolean hasScheme = scheme != null;
            day.setScheme(hasScheme ? (scheme.getScheme() == null ? "" : scheme.getScheme()) : null);
            day.setSchemeColor(hasScheme ? scheme.getSchemeColor() : 0);
            boolean isSelected = day.equals(selected);
            boolean drawScheme = hasScheme;
            if (isSelected)
                drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
            if (drawScheme)
                onDrawScheme(canvas, day, x, y);
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift selects a day here. The library's month view also reports long
        // presses to a long-click listener, which this stub lacks.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int row = Math.min(5, (int) (event.getY() / mItemHeight));
            if (event.getX() >= 0 && event.getY() >= 0 && mParentView != null && row * 7 + col < mItems.size())
                mParentView.onDayClicked(mItems.get(row * 7 + col));
        }
        return true;
    }
}
