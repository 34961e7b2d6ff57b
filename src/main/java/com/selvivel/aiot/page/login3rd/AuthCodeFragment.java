/*
 * Builds the quick-login list in code rather than from a layout: one centered, clickable row per
 * STATIC_AUTH_CODES entry, labelled 快捷登录 1, 快捷登录 2 and so on. Only the row index reaches the host.
 * Turning that index into a code is up to the host, through the public array. Each click casts
 * getActivity() to Listener, so a host that does not implement it fails on the first tap.
 */
package com.selvivel.aiot.page.login3rd;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quick-login rows on the sign-in screen, one per preset auth code. A click hands the row's index
 * to the hosting activity, which must implement {@link Listener}.
 */
public class AuthCodeFragment extends Fragment {

    public interface Listener {
        void onAuthCodeClicked(int index);
    }

    /**
     * Preset quick-login codes, in row order.
     */
    public static final String[] STATIC_AUTH_CODES = {
            "quick_login_code_1",
            "quick_login_code_2",
            "quick_login_code_3"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        // The number of rows follows the array length, so adding a code adds a row.
        for (int i = 0; i < STATIC_AUTH_CODES.length; i++) {
            // The loop variable is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            TextView row = new TextView(getActivity());
            row.setText("快捷登录 " + (i + 1));
            // setTextSize with a single argument is in sp.
            row.setTextSize(14);
            row.setTextColor(Color.parseColor("#1E88E5"));
            row.setGravity(Gravity.CENTER);
            // Converts 10 dp to pixels. At density 2.0 this gives 20 px; at density 1.75 it gives
            // 17.5, which the cast truncates to 17.
            int pad = (int) (10 * density);
            row.setPadding(pad, pad, pad, pad);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Listener) getActivity()).onAuthCodeClicked(index);
                }
            });
            root.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }
}
