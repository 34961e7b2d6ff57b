// Stand-in for XPopup's BasePopupView (com.lxj.xpopup 1.8.x): a dimmed full-screen layer that show()
// adds over the Activity's content view (android.R.id.content) and dismiss() removes again.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private Context builderContext;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        this(context, null);
    }

    public BasePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Called by XPopup.Builder: the builder's context (used when this popup's own context is not
     * an Activity) and whether a touch outside the content or the back key dismisses it.
     */
    public void setPopupRules(Context builderContext, boolean dismissOnTouchOutside, boolean dismissOnBackPressed) {
        this.builderContext = builderContext;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.dismissOnBackPressed = dismissOnBackPressed;
    }

    /**
     * Builds the content inside the layer; called once, right before onCreate.
     */
    protected void initPopupContent() {
    }

    /**
     * Called once, the first time the popup is shown, after its content is built.
     */
    protected void onCreate() {
    }

    /**
     * Called every time the popup has been shown.
     */
    protected void onShow() {
    }

    public BasePopupView show() {
        if (showing)
            return this;
        Activity activity = findActivity(getContext());
        if (activity == null)
            activity = findActivity(builderContext);
        if (activity == null)
            return this;
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
        }
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        onShow();
        return this;
    }

    public void dismiss() {
        if (!showing)
            return;
        showing = false;
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layer takes every touch that its content does not, so nothing below it is reached.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dismissOnTouchOutside
                && !isOnContent((int) event.getX(), (int) event.getY()))
            dismiss();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed)
                dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isOnContent(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (child.getVisibility() == VISIBLE && rect.contains(x, y))
                return true;
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
