// Stand-in for AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): a list row whose last child (the
// surface) slides left under a horizontal drag to show the first child (the bottom view, placed at
// the right edge); a drag back or a tap while open closes it. Taps on a closed row become the
// enclosing AdapterView's item click; vertical drags are left to the list.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Only one drag edge exists here, with the surface sliding left over a single bottom view; the
 * library's other drag edges, show modes, swipe listeners and open()/close() methods do not exist
 * in this stub.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    private final int touchSlop;
    private boolean rightSwipeEnabled = true;
    // How far the surface is moved to the left, 0 (closed) to the bottom view's width (open).
    private int offset;
    private int startOffset;
    private float downX;
    private float downY;
    private float dragStartX;
    private boolean dragging;
    private boolean moved;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
        if (!enabled)
            setOffset(0);
    }

    public Status getOpenStatus() {
        if (offset == 0)
            return Status.Close;
        return offset >= openDistance() ? Status.Open : Status.Middle;
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int openDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int r = getWidth() - getPaddingRight();
            // Only the surface moves here, and the bottom view stays pinned at the right edge, as
            // in the library's LayDown show mode. There is no PullOut mode, which would drag the
            // bottom view in with the surface.
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
        }
        setOffset(Math.min(offset, openDistance()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A closed row that cannot swipe leaves the whole gesture to the list.
                if (!rightSwipeEnabled && offset == 0)
                    return super.onTouchEvent(ev);
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (dragging)
                    dragTo(ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragTo(ev.getX());
                    settle();
                } else if (!moved) {
                    if (offset > 0)
                        setOffset(0);
                    else
                        performItemClickInList();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    settle();
                dragging = false;
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
        moved = false;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        if (dragging)
            return;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
            moved = true;
        if (!rightSwipeEnabled || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy))
            return;
        if ((dx < 0 && offset < openDistance()) || (dx > 0 && offset > 0)) {
            dragging = true;
            dragStartX = downX + (dx > 0 ? touchSlop : -touchSlop);
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void dragTo(float x) {
        int o = (int) (startOffset - (x - dragStartX));
        setOffset(Math.max(0, Math.min(openDistance(), o)));
    }

    private void settle() {
        int distance = openDistance();
        boolean open = startOffset == 0 ? offset >= distance / 3 : offset > distance * 2 / 3;
        // The row jumps straight to open or closed, with no animation. The library's SwipeLayout
        // slides it there smoothly through its drag helper.
        setOffset(open ? distance : 0);
    }

    private void setOffset(int o) {
        offset = o;
        View surface = getSurfaceView();
        if (surface != null)
            surface.setTranslationX(-o);
        // While closed the bottom view is covered; hidden, it cannot take the surface's touches.
        View bottom = getBottomView();
        if (bottom != null)
            bottom.setVisibility(o > 0 ? VISIBLE : INVISIBLE);
    }

    private void performItemClickInList() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION)
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
        } else {
            performClick();
        }
    }
}
