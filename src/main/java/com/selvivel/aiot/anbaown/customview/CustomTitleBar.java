/*
 * Inflates a title bar layout into itself and sets its back icon, title and right-hand text from
 * XML attributes. The constructor inflates first and then reads the attributes, because init
 * writes into the views found during inflation. Public setters later change the title, the text
 * colors, the background and the click handlers of those same views.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivel.aiot.R;

public class CustomTitleBar extends RelativeLayout {


    private ImageView imgBack;
    private TextView textTitle, textMore;
    private ConstraintLayout body;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views directly under this
        // RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.title_bar, this);

        imgBack = view.findViewById(R.id.img_Back);
        textTitle = view.findViewById(R.id.text_title);
        textMore = view.findViewById(R.id.text_more);
        body=view.findViewById(R.id.body);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        String title = a.getString(R.styleable.CustomTitleBar_ctb_title);
        // Falls back to R.drawable.black_back when the layout gives no back icon.
        int back = a.getResourceId(R.styleable.CustomTitleBar_ctb_back_icon, R.drawable.black_back);
        int moreText = a.getInt(R.styleable.CustomTitleBar_ctb_show_more, 0);
        a.recycle();

        textTitle.setText(title);
        imgBack.setImageResource(back);

        // The right-hand text shows only for a nonzero ctb_show_more. When the attribute is
        // absent, the default 0 hides it with GONE, so it takes no space.
        if (moreText == 0) {
            textMore.setVisibility(GONE);
        } else {
            textMore.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the inner body container becomes transparent. This view's own background is left as it
     * is.
     */
    public void setTransTitleBarBG(){
        body.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Gives the title and the right-hand text the same color. The back icon is left unchanged.
     */
    public void setAllTextColor(int color){
        textMore.setTextColor(color);
        textTitle.setTextColor(color);
    }

    public void setLeftIconOnClickListener(View.OnClickListener mOnClickListener) {
        imgBack.setOnClickListener(mOnClickListener);
    }

    public void setRightClickListener(OnClickListener mOnClickListener) {
        textMore.setOnClickListener(mOnClickListener);
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

}
