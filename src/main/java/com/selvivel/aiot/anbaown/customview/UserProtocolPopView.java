/*
 * Centred consent dialog built on XPopup: getImplLayoutId supplies the layout, and onCreate, which
 * runs after it is inflated, wires the buttons. The terms and privacy links only forward to Logic
 * and cancel only dismisses. Confirm needs the checkbox ticked before it calls onAgreeClick and
 * closes the dialog.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.lxj.xpopup.core.CenterPopupView;

public class UserProtocolPopView extends CenterPopupView {
    public interface Logic {
        void onAgreeClick();

        void onPrivacyClick();

        void onServiceClick();
    }

    /**
     * Callbacks set through setLogic; this may be null, and then each click that would forward to
     * it does nothing.
     */
    Logic logic;


    private TextView title;
    private TextView content;
    private TextView xtt1;
    private WebView web_v;
    private CheckBox check_b;
    private TextView cancel;
    private TextView confirm;
    private TextView link_service_item;
    private TextView privacy_policy;
    public UserProtocolPopView(Context context) {
        super(context);

    }

    public void setLogic(Logic logic) {
        this.logic = logic;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        check_b = findViewById(R.id.check_b);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);
        link_service_item = findViewById(R.id.link_service_item);
        privacy_policy = findViewById(R.id.privacy_policy);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        link_service_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logic!=null)
                logic.onServiceClick();
            }
        });
        privacy_policy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logic!=null)
                    logic.onPrivacyClick();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the checkbox is not ticked, a toast is shown and nothing else happens.
                if (!check_b.isChecked()) {
                    ToastUtil.show(getContext(), "请勾选我已阅读");
                    return;
                }

                // The dialog closes only after the agree callback has run, so it stays open when
                // no Logic was set.
                if (logic != null) {
                    logic.onAgreeClick();
                    dismiss();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.user_protocol;
    }
}
