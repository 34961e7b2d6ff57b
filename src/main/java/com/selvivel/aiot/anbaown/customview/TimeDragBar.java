/*
 * Draws a scrollable 24-hour playback timeline and lets the user drag it to pick a second of the
 * day. The constructor loads the timeline and indicator bitmaps and works out how many seconds one
 * bitmap pixel covers. onDraw crops the part of the timeline image around nowTimeInSec and
 * stretches it so the view spans 4 h 30 min, then draws the centre indicator, the time being
 * dragged and one tick per event. onTouchEvent shifts nowTimeInSec by the finger movement, clamps
 * it to 0..86399 and reports drag start and end to OnDragListner, while setTimeOffset moves it
 * from code.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.PlayBackActivity;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

import java.util.ArrayList;
import java.util.List;

public class TimeDragBar extends View {

    private Bitmap hbgBar;
    private Bitmap vIndicatorBar;
    private int hbgBarWidth;
    private int hbgBarHeight;
    /**
     * Seconds shown across the whole view width, 16200; half of it lies on each side of the centre
     * time.
     */
    final int screenFullSecs = 60 * 60 * 4 + 30 * 60; //4h30min
    float timelinePixelSeconds; //时间条上一个像素代表的时间，秒

    /**
     * Blank margin, in bitmap pixels, at each end of the timeline image; it is left out when
     * mapping seconds to image pixels.
     */
    final int DRAW_PIXEL_OFFSET = (int)(25 * AnBaMainActivity.displayMetrics.density); //两边各偏移多少个像素

    Rect fromArea = new Rect(); //从hbgbitmap里面原图大小里面裁取区域
    RectF toArea = new RectF(); //把图画到哪个位置
    /**
     * Seconds per view pixel, and bitmap pixels per view pixel in ratio; both are set on the first
     * onDraw, once getWidth is known. Example: a width of 1080 gives 16200 / 1080 = 15 s per
     * pixel, and with 50 s per bitmap pixel ratio is 0.3.
     */
    float secsPerPixel = 0; //一个像素代表的时间，秒
    float ratio = 0;
    float lastTouchX = 0;
    boolean isDraging = false; //是否在滑动
    private List<PlayBackActivity.TimeBean> timeBList = new ArrayList<>(); //显示启动微动
    private OnDragListner onDragListner = null; //拖动状态监听
    /**
     * Second of the day under the centre line, kept within 0..86399 by onTouchEvent and
     * setTimeOffset.
     */
    private int nowTimeInSec = 0; //当前时间        秒
    Paint paint;

    public TimeDragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hbgBar = BitmapFactory.decodeResource(getResources(), R.drawable.timeline);
        vIndicatorBar = BitmapFactory.decodeResource(getResources(), R.drawable.targetimg);
        hbgBarWidth = hbgBar.getWidth();
        hbgBarHeight = hbgBar.getHeight();
        // The usable image width between the two margins covers 86400 s; e.g. a 1878-pixel bitmap
        // with 75-pixel margins gives 86400 / 1728 = 50 s per pixel.
        timelinePixelSeconds = 24 * 60 * 60f / (hbgBarWidth - DRAW_PIXEL_OFFSET * 2);
        FeiyuLog.e("一个像素代表" + timelinePixelSeconds + " s");
        FeiyuLog.e(hbgBarWidth + "--" + hbgBarHeight);
        paint = new Paint();
        paint.setTextSize(24 * 1.5f); //字体大小
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);            //粗体
    }

    public void setTimeBList(List<PlayBackActivity.TimeBean> timeBList) {
        this.timeBList = timeBList;
        invalidate();
    }

    public void setOnDragListner(OnDragListner onDragListner) {
        this.onDragListner = onDragListner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int selfWidth = getWidth(); //自己的宽
        if (secsPerPixel == 0) {
            secsPerPixel = screenFullSecs / (float)selfWidth; //显示出来满屏控件秒表示4h30min
            ratio = secsPerPixel / timelinePixelSeconds;
        }
        canvas.drawColor(0xffe8e8e8); //整个控件的背景颜色
        // The source crop ends half a window after the centre time, in image pixels; e.g. at 12:00
        // with 50 s per pixel it ends at 75 + (43200 + 8100) / 50 = 1101, capped at the bitmap
        // edge.
        fromArea.right = (int)(DRAW_PIXEL_OFFSET + (nowTimeInSec + (screenFullSecs / 2)) / timelinePixelSeconds);
        if (fromArea.right > hbgBarWidth)
            fromArea.right = hbgBarWidth;

        // The crop starts one full window (16200 s) before its right edge, but never before image
        // pixel 0.
        fromArea.left = (int)(fromArea.right - (float)screenFullSecs / timelinePixelSeconds);
        if (fromArea.left < 0)
            fromArea.left = 0;

        // Within half a window of 23:59:59 the right edge has been capped, so the crop width is
        // rebuilt from the seconds left in the day plus half a window; this keeps the image scale
        // equal to the destination's.
        if ((60 * 60 * 24 - 1) - nowTimeInSec < (screenFullSecs / 2))
            fromArea.left = (int)(fromArea.right - ((86399 - nowTimeInSec) + (screenFullSecs / 2)) / timelinePixelSeconds);

        fromArea.top = 0;
        fromArea.bottom = hbgBarHeight;

        // The destination starts where 00:00:00 falls in view pixels, less the margin converted to
        // view pixels by dividing by ratio, so the image's own margin lines up; it is clamped to
        // the view's left edge, and the right edge below is clamped likewise.
        toArea.left = ((float)selfWidth / 2) - nowTimeInSec / secsPerPixel - DRAW_PIXEL_OFFSET / ratio;
        if (toArea.left < 0)
            toArea.left = 0;

        toArea.right = ((float)selfWidth / 2) + (86399 - nowTimeInSec) / secsPerPixel + DRAW_PIXEL_OFFSET / ratio;
        if (toArea.right > selfWidth)
            toArea.right = selfWidth;

        toArea.top = 0;
        toArea.bottom = getHeight();
        canvas.drawBitmap(hbgBar, fromArea, toArea, paint);
        //中间白色的细指示器
        float vIndicatorOffset = 9f * AnBaMainActivity.displayMetrics.density / ratio;
        toArea.top = 0;
        toArea.bottom = getHeight();
        toArea.left = selfWidth / 2 - vIndicatorOffset;
        toArea.right = selfWidth / 2 + vIndicatorOffset;
        canvas.drawBitmap(vIndicatorBar, null, toArea, paint);

        if (isDraging) {
            int ts = nowTimeInSec;
            // Formats the centre time as zero-padded hh:mm:ss; e.g. 3725 s gives 01:02:05.
            String htext = ts / 3600 < 10 ? "0" + ts / 3600 : ts / 3600 + ""; //得到小时的字符串
            String mtext = (ts / 60) % 60 < 10 ? "0" + (ts / 60) % 60 : (ts / 60) % 60 + ""; //得到分钟的字符串 （06）
            String stext = ts % 60 < 10 ? "0" + ts % 60 : ts % 60 + ""; //得到秒的字符串(07)
            canvas.drawText(htext + ":" + mtext + ":" + stext, selfWidth / 2, 24 * 1.5f,
                    paint);

        }
        // Only events strictly inside the visible window get a tick, placed by their distance from
        // the window start; e.g. an event 600 s after the start, at 15 s per pixel, is drawn at x
        // = 40.
        int startSecs = nowTimeInSec - (screenFullSecs / 2); //显示出来的屏幕的开始秒，相对于00:00:00
        int endSecs = nowTimeInSec + (screenFullSecs / 2); // 结束秒
        for (PlayBackActivity.TimeBean t : timeBList) {
            int secs = t.getSecondOffset();
            if (secs > startSecs && secs < endSecs) {
                float offx = (secs - startSecs) / secsPerPixel;
                canvas.drawLine(offx, 20, offx, getHeight() - 20, paint);
            }
        }
        canvas.save();
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDraging = true;
            lastTouchX = event.getX();
            FeiyuLog.d("ACTION_DOWN:lastTouchX= " + lastTouchX);
            if (onDragListner != null)
                onDragListner.onDragStart();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Movement since the last accepted position; dragging right moves to an earlier time.
            // E.g. 10 px at 15 s per pixel takes 150 s off, and the int field truncates the float
            // result.
            float deltaX = event.getX() - lastTouchX; //累计的移动量
            float timeoffset = deltaX * secsPerPixel; //移动量对应的时间，秒
            nowTimeInSec -= timeoffset; //nowtime 是 界面中间的时间
            FeiyuLog.d("ACTION_MOVE:timeoffset= " + timeoffset);
            FeiyuLog.d("ACTION_MOVE:nowTimeInSec= " + nowTimeInSec);
            // Inside the range, the new finger position becomes the reference. When clamping
            // happens, and also at exactly 0 or 86399, lastTouchX is left as it is, so later moves
            // keep measuring from the last point that stayed in range.
            if (nowTimeInSec > 0 && nowTimeInSec < 86399) { //秒数在有效内
                invalidate();
                lastTouchX = event.getX();
            } else {
                if (nowTimeInSec < 0)
                    nowTimeInSec = 0;
                if (nowTimeInSec > 86399)
                    nowTimeInSec = 86399;
                invalidate();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The chosen second goes to the listener only on release or cancel, never during the
            // move.
            isDraging = false;
            if (onDragListner != null)
                onDragListner.onDragFinish(nowTimeInSec);
            invalidate();
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the MOVE and
        // UP events that follow.
        return true;//去除长按事件的监听
    }

    public void setTimeOffset(int timeOffSec) {
        // Values out of range are ignored and the current time stays; the listener is not called.
        if (timeOffSec < 0 || timeOffSec > 24 * 60 * 60 - 1)
            return;
        this.nowTimeInSec = timeOffSec;
        invalidate();
    }

    public interface OnDragListner {
        void onDragStart();

        void onDragFinish(int nowTimeoffset);
    }
}
