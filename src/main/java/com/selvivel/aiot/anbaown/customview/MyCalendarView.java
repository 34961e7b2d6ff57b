package com.selvivel.aiot.anbaown.customview;

import android.content.Context;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lxj.xpopup.core.CenterPopupView;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.presenter.VideoPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Centred month calendar for the playback screen. The selected day and the month shown live in
 * fields set by the constructor, because the caller reads them before the popup is first shown.
 * A clicked day posts DATE_SELECTED and dismisses; showing the calendar and each month turned to post
 * ON_MONTH_CHANGE with "yyyyMM"; MONTH_HAVE_VIDEO marks that month's days with recordings.
 */
public class MyCalendarView extends CenterPopupView {
    private static final int SCHEME_COLOR = 0xFFF62856;

    private long lastSelectedTimeInMills;
    private int selectedYear, selectedMonth, selectedDay;
    private int shownYear, shownMonth;
    private CalendarView calendar_view;

    public MyCalendarView(Context context) {
        super(context);
        java.util.Calendar today = java.util.Calendar.getInstance();
        setSelectedDay(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = selectedYear;
        shownMonth = selectedMonth;
    }

    /**
     * Epoch milliseconds of 00:00 local time on the selected day.
     */
    public long getLastSelectedTimeInMills() {
        return lastSelectedTimeInMills;
    }

    public boolean lastSelectedIsCurrentDay() {
        return lastSelectedTimeInMills == dayStart(java.util.Calendar.getInstance());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        calendar_view = findViewById(R.id.calendar_view);

        calendar_view.setMonthView(MeiZuMonthView.class);
        calendar_view.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only a tap picks a day; selections made by scrolling are ignored.
                if (!isClick) {
                    return;
                }
                setSelectedDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                EventBus.getDefault().post(new Message(Message.DATE_SELECTED, null));
                dismiss();
            }
        });
        calendar_view.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                if (year == shownYear && month == shownMonth) {
                    return;
                }
                shownYear = year;
                shownMonth = month;
                calendar_view.clearSchemeDate();
                EventBus.getDefault().post(new Message(Message.ON_MONTH_CHANGE, yearMonth(year, month)));
            }
        });
        // The calendar's own header turns the months ("<" and ">").
        calendar_view.scrollToCalendar(selectedYear, selectedMonth, selectedDay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonthHaveVideo(Object event) {
        if (!(event instanceof Message)) {
            return;
        }
        Message message = (Message) event;
        if (message.what != Message.MONTH_HAVE_VIDEO) {
            return;
        }
        VideoPresenter.MonthHVBean bean = (VideoPresenter.MonthHVBean) message.data;
        // An answer for a month no longer shown is dropped.
        if (!yearMonth(shownYear, shownMonth).equals(bean.whichYearAndMonth)) {
            return;
        }
        Map<String, Calendar> schemeMap = new HashMap<>();
        String flags = bean.dataBean == null ? null : bean.dataBean.getRecordFlags();
        if (flags != null) {
            // One character per day of the month, index 0 is day 1; '1' means there are recordings.
            for (int i = 0; i < flags.length(); i++) {
                if (flags.charAt(i) == '1') {
                    Calendar calendar = new Calendar();
                    calendar.setYear(shownYear);
                    calendar.setMonth(shownMonth);
                    calendar.setDay(i + 1);
                    calendar.setScheme("录");
                    calendar.setSchemeColor(SCHEME_COLOR);
                    schemeMap.put(calendar.toString(), calendar);
                }
            }
        }
        FeiyuLog.d("录像日期 " + bean.whichYearAndMonth + ": " + schemeMap.keySet());
        calendar_view.clearSchemeDate();
        calendar_view.setSchemeDate(schemeMap);
    }

    /**
     * Each time the calendar is shown it asks again for the shown month's days, so the marks
     * follow the current tab (TF card or cloud) and answers that came while it was closed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new Message(Message.ON_MONTH_CHANGE, yearMonth(shownYear, shownMonth)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void setSelectedDay(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        lastSelectedTimeInMills = dayStart(c);
    }

    private static long dayStart(java.util.Calendar c) {
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String yearMonth(int year, int month) {
        return String.format(Locale.US, "%04d%02d", year, month);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_calendar;
    }
}
