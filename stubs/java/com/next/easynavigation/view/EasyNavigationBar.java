// Stand-in for EasyNavigationBar 1.x (com.next.easynavigation.view.EasyNavigationBar): build() makes
// a content area holding all the fragments (the first shown) and a bottom bar of icon tabs; a tab
// click asks the OnTabClickListener, then shows that tab's fragment and swaps the tab icons.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {

    public interface OnTabClickListener {
        /**
         * @return true when the click is handled here and the tab must not switch
         */
        boolean onTabClickEvent(View view, int position);
    }

    private String[] titleItems = new String[0];
    private int navigationBackground = Color.WHITE;
    private int[] normalIconItems = new int[0];
    private int[] selectIconItems = new int[0];
    private int iconSize = 24;
    private int tabTextSize = 12;
    private int tabTextTop = 2;
    private OnTabClickListener onTabClickListener;
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private boolean canScroll;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    private final List<ImageView> tabIcons = new ArrayList<>();
    private int currentPosition;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar navigationBackground(int color) {
        this.navigationBackground = color;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    /**
     * Icon size in dp.
     */
    public EasyNavigationBar iconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    /**
     * Title size in sp; 0 leaves the tabs icon-only.
     */
    public EasyNavigationBar tabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
        return this;
    }

    /**
     * Gap between icon and title in dp.
     */
    public EasyNavigationBar tabTextTop(int tabTextTop) {
        this.tabTextTop = tabTextTop;
        return this;
    }

    public EasyNavigationBar onTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Kept for the builder API; there is no swiping between the fragments here.
     */
    public EasyNavigationBar canScroll(boolean canScroll) {
        this.canScroll = canScroll;
        return this;
    }

    public EasyNavigationBar scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public void build() {
        removeAllViews();
        tabIcons.clear();
        Context context = getContext();

        FrameLayout contentView = new FrameLayout(context);
        contentView.setId(View.generateViewId());
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(navigationBackground);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int pad = dp(6);
        for (int i = 0; i < normalIconItems.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);

            ImageView icon = new ImageView(context);
            icon.setScaleType(scaleType);
            tab.addView(icon, new LayoutParams(dp(iconSize), dp(iconSize)));
            tabIcons.add(icon);

            if (tabTextSize > 0 && i < titleItems.length && !TextUtils.isEmpty(titleItems[i])) {
                TextView title = new TextView(context);
                title.setText(titleItems[i]);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                // Every title keeps this one grey here, whether or not its tab is selected, unlike
                // EasyNavigationBar, which switches each title between a normal and a selected
                // text colour.
                title.setTextColor(0xff666666);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(tabTextTop);
                tab.addView(title, lp);
            }

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null && onTabClickListener.onTabClickEvent(v, position))
                        return;
                    select(position);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        if (fragmentManager != null && fragmentList != null && !fragmentList.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (int i = 0; i < fragmentList.size(); i++) {
                ft.add(contentView.getId(), fragmentList.get(i));
                if (i != 0)
                    ft.hide(fragmentList.get(i));
            }
            ft.commit();
        }
        currentPosition = 0;
        updateIcons();
    }

    private void select(int position) {
        if (fragmentManager != null && fragmentList != null && position < fragmentList.size()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (int i = 0; i < fragmentList.size(); i++) {
                if (i == position)
                    ft.show(fragmentList.get(i));
                else
                    ft.hide(fragmentList.get(i));
            }
            ft.commit();
        }
        currentPosition = position;
        updateIcons();
    }

    private void updateIcons() {
        for (int i = 0; i < tabIcons.size(); i++) {
            int[] icons = i == currentPosition && i < selectIconItems.length ? selectIconItems : normalIconItems;
            tabIcons.get(i).setImageResource(icons[i]);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
