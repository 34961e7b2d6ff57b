// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup 1.8.x): a popup whose content, the layout
// named by getImplLayoutId(), sits in the centre of the dimmed layer.
package com.lxj.xpopup.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        this(context, null);
    }

    public CenterPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPopupContainer = new FrameLayout(context);
        centerPopupContainer.setClickable(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = (int) (30 * context.getResources().getDisplayMetrics().density);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(centerPopupContainer, lp);
    }

    /**
     * The layout inflated into the centre the first time the popup is shown; 0 for none.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        if (getImplLayoutId() != 0)
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), centerPopupContainer, true);
    }
}
