/*
 * Shows a centered popup that counts down from 90 seconds, updating a text label and a ring
 * progress bar once a second. The countdown starts when the popup is shown. Its runnable reposts
 * itself each second while the popup is not dismissed, and once the count drops below zero it
 * dismisses the popup. The close button runs the listener passed to the constructor.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.lxj.xpopup.core.CenterPopupView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class CountDownView extends CenterPopupView {
    private RingProgressBar progress_bar;
    private TextView desc_text;
    private ImageView close;

    /**
     * Seconds left. The label and progress are both derived from this value, and each tick lowers
     * it by one.
     */
    int sec = 90;

    public CountDownView(Context context, View.OnClickListener closeClick) {
        super(context);
        this.closeClick = closeClick;
    }

    View.OnClickListener closeClick;

    @Override
    protected void onCreate() {
        super.onCreate();

        progress_bar = findViewById(R.id.progress_bar);
        desc_text = findViewById(R.id.desc_text);
        close = findViewById(R.id.close);
        close.setOnClickListener(closeClick);

        desc_text.setText(sec + "s");
    }

    @Override
    protected void onShow() {
        super.onShow();

        // The first tick comes one second after showing, so 90s stays on screen for a full second.
        postDelayed(r, 1000);
    }

    Runnable r = new Runnable() {
        @Override
        public void run() {
            sec--;

            if(sec>=0){
                desc_text.setText(sec+"s");
                // Progress counts elapsed seconds: at sec 60, 30 seconds have passed and progress
                // is 30.
                progress_bar.setProgress(90-sec);

                if(!CountDownView.this.isDismiss()){
                    postDelayed(r,1000);
                }
            }else{
                dismiss();
            }
        }
    };

    @Override
    protected int getImplLayoutId() {
        return R.layout.count_down;
    }


}
