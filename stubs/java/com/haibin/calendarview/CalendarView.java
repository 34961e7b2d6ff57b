// Stand-in for haibin CalendarView (com.haibin.calendarview.CalendarView): a header "<" / "yyyy年MM月" /
// ">" that changes the month, a week-day row and a MonthView. Days after today are out of range and
// cannot be selected. Scheme days (setSchemeDate) are drawn by the month view's onDrawScheme.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        /**
         * @param isClick true when the user tapped the day, false when scrollToCalendar chose it
         */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final TextView titleView;
    private MonthView monthView;
    private OnCalendarSelectListener onCalendarSelectListener;
    private OnMonthChangeListener onMonthChangeListener;
    private final Map<String, Calendar> schemeMap = new HashMap<>();
    private Calendar selectedCalendar;
    private int showYear;
    private int showMonth;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView pre = makeText(context, "<", 18, 0xff333333);
        titleView = makeText(context, "", 17, 0xff333333);
        TextView next = makeText(context, ">", 18, 0xff333333);
        int pad = (int) (12 * dp);
        pre.setPadding(pad * 2, pad, pad * 2, pad);
        next.setPadding(pad * 2, pad, pad * 2, pad);
        header.addView(pre);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPre();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToNext();
            }
        });

        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setPadding(0, (int) (4 * dp), 0, (int) (4 * dp));
        for (String week : new String[]{"日", "一", "二", "三", "四", "五", "六"})
            weekBar.addView(makeText(context, week, 13, 0xff888888), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        selectedCalendar = Calendar.today();
        selectedCalendar.setCurrentMonth(true);
        showYear = selectedCalendar.getYear();
        showMonth = selectedCalendar.getMonth();
        setMonthView(DefaultMonthView.class);
    }

    private static TextView makeText(Context context, String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Replaces the month view with a new instance of cls, made through its (Context) constructor.
     */
    public void setMonthView(Class<?> cls) {
        MonthView view;
        try {
            view = (MonthView) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("not a MonthView with a (Context) constructor: " + cls, e);
        }
        if (monthView != null)
            removeView(monthView);
        monthView = view;
        monthView.mParentView = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMonth(showYear, showMonth);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    /**
     * Days whose toString() ("yyyyMMdd") is a key of the map are drawn as schemes, with the
     * scheme text and colour of the map's Calendar.
     */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemeMap.clear();
        if (map != null)
            schemeMap.putAll(map);
        monthView.invalidate();
    }

    public void clearSchemeDate() {
        schemeMap.clear();
        monthView.invalidate();
    }

    Map<String, Calendar> getSchemeMap() {
        return schemeMap;
    }

    public void scrollToNext() {
        if (showMonth == 12)
            changeMonth(showYear + 1, 1);
        else
            changeMonth(showYear, showMonth + 1);
    }

    public void scrollToPre() {
        if (showMonth == 1)
            changeMonth(showYear - 1, 12);
        else
            changeMonth(showYear, showMonth - 1);
    }

    /**
     * Shows the day's month and selects the day (onCalendarSelect with isClick false); a day out
     * of range is ignored.
     */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar(year, month, day);
        if (!monthView.isInRange(calendar))
            return;
        calendar.setCurrentMonth(true);
        selectedCalendar = calendar;
        changeMonth(year, month);
        monthView.invalidate();
        if (onCalendarSelectListener != null)
            onCalendarSelectListener.onCalendarSelect(calendar, false);
    }

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    /**
     * A tap on a day of the month view: days out of range are reported, others selected (a day
     * of the previous or next month also turns to that month).
     */
    void onDayClicked(Calendar calendar) {
        if (!monthView.isInRange(calendar)) {
            if (onCalendarSelectListener != null)
                onCalendarSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        // A copy, so the selection belongs to the month it turns to.
        Calendar selected = new Calendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        selected.setCurrentMonth(true);
        selected.setLunar(calendar.getLunar());
        selected.setScheme(calendar.getScheme());
        selected.setSchemeColor(calendar.getSchemeColor());
        selectedCalendar = selected;
        changeMonth(calendar.getYear(), calendar.getMonth());
        monthView.invalidate();
        if (onCalendarSelectListener != null)
            onCalendarSelectListener.onCalendarSelect(selected, true);
    }

    private void changeMonth(int year, int month) {
        if (year == showYear && month == showMonth)
            return;
        showMonth(year, month);
        if (onMonthChangeListener != null)
            onMonthChangeListener.onMonthChange(year, month);
    }

    private void showMonth(int year, int month) {
        showYear = year;
        showMonth = month;
        titleView.setText(String.format(Locale.US, "%d年%02d月", year, month));
        monthView.setup(year, month);
    }
}
