// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): hosts one
// content child from XML; a pull down at the content's top shows a "正在刷新" header and calls
// onRefresh, a pull up at its bottom shows a footer and calls onLoadMore; finish* hide them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final TextView header;
    private final TextView footer;
    private final int barHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;

    private float downX;
    private float downY;
    private float dragStartY;
    // 1 while pulling down, -1 while pulling up, 0 when not dragging.
    private int dragDir;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeBar(context, "下拉刷新");
        footer = makeBar(context, "上拉加载更多");
        addView(header);
        addView(footer);
    }

    private static TextView makeBar(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(13);
        tv.setTextColor(0xff888888);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /**
     * The header text and the offset reset at once, and the header only hides here if no loading
     * or drag is under way; the library instead animates the header closed after this call.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        header.setText("下拉刷新");
        if (!loading && dragDir == 0)
            applyOffset(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        footer.setText("上拉加载更多");
        if (!refreshing && dragDir == 0)
            applyOffset(0);
        return this;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer)
                return child;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
                w = content.getMeasuredWidth();
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
                h = content.getMeasuredHeight();
        }
        int barW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int barH = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        header.measure(barW, barH);
        footer.measure(barW, barH);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        View content = getContent();
        if (content != null)
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // The header waits above the top edge and the footer below the bottom edge; the drag
        // offset moves them into view.
        header.layout(0, -barHeight, w, 0);
        footer.layout(0, h, w, h + barHeight);
        applyOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragDir != 0;
    }

    /** A press remembers where it began; a move past the slop starts a drag when one may start. */
    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragDir = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDir == 0) {
            startDragIfNeeded(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragDir != 0)
                    dragTo(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (dragDir != 0) {
                    dragTo(ev.getY());
                    release();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragDir != 0) {
                    dragDir = 0;
                    applyOffset(refreshing ? barHeight : loading ? -barHeight : 0);
                }
                break;
        }
        return true;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        if (refreshing || loading)
            return;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx))
            return;
        View content = getContent();
        if (dy > 0 && (content == null || !canScroll(content, -1))) {
            dragDir = 1;
            dragStartY = downY + touchSlop;
        } else if (dy < 0 && enableLoadMore && (content == null || !canScroll(content, 1))) {
            dragDir = -1;
            dragStartY = downY - touchSlop;
        } else {
            return;
        }
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void dragTo(float y) {
        float o = (y - dragStartY) * DRAG_RATE;
        if (dragDir > 0) {
            applyOffset(Math.max(0, o));
            header.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
        } else {
            applyOffset(Math.min(0, o));
            footer.setText(-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    /**
     * Releasing past the bar sets the offset straight to the bar height, and releasing short of it
     * sets the offset straight to zero, through setTranslationY with no animation; the library
     * animates its header or footer to those positions instead.
     */
    private void release() {
        int dir = dragDir;
        dragDir = 0;
        if (dir > 0 && offset >= barHeight) {
            refreshing = true;
            header.setText("正在刷新");
            applyOffset(barHeight);
            if (refreshListener != null)
                refreshListener.onRefresh(this);
        } else if (dir < 0 && -offset >= barHeight) {
            loading = true;
            footer.setText("正在加载");
            applyOffset(-barHeight);
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore(this);
        } else {
            applyOffset(0);
        }
    }

    private void applyOffset(float o) {
        offset = o;
        // The stub moves every child, the content included, by the same translation; it has no
        // header or footer classes of its own, only the two TextViews built in the constructor.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setTranslationY(o);
    }

    /**
     * Whether the view, or a visible view inside it, can still scroll in the direction (-1 up, 1 down).
     * The rows of a list are its own content, so a list is not searched further.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction))
            return true;
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction))
                    return true;
            }
        }
        return false;
    }
}
