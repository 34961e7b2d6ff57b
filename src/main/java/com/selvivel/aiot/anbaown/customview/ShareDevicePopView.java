/*
 * Collects a phone number in a centred popup and passes it, trimmed, to a confirm callback
 * together with the popup itself. Cancel hides the keyboard and dismisses. Confirm neither checks
 * the number nor dismisses, so OnConfirmListener must close the popup and can call hideSoftInput()
 * first.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centred popup asking for the mobile number to share a device with. Confirm hands the entered
 * text to OnConfirmListener, which checks it and dismisses the popup itself.
 */
public class ShareDevicePopView extends CenterPopupView {
    public interface OnConfirmListener {
        /**
         * The popup is passed along so the listener can hide the keyboard and dismiss once it
         * accepts the number.
         */
        void onConfirm(String text, ShareDevicePopView view);
    }

    private OnConfirmListener onConfirmListener;

    private EditText edit_phone;
    private TextView cancel;
    private TextView confirm;

    public ShareDevicePopView(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        edit_phone = findViewById(R.id.edit_phone);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides: an empty number keeps the popup open with a toast.
                if (onConfirmListener != null) {
                    // Leading and trailing spaces are cut off, so an entry of only spaces reaches
                    // the listener as an empty string.
                    onConfirmListener.onConfirm(edit_phone.getText().toString().trim(), ShareDevicePopView.this);
                }
            }
        });
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // edit_phone is set only in onCreate, so calling this before the popup is built does
        // nothing instead of failing.
        if (imm != null && edit_phone != null) {
            imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_share_device;
    }
}
