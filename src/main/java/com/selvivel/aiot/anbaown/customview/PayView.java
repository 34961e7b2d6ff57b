/*
 * Lets the user pick one of two payment methods in a centred popup and reports the choice through
 * a confirm callback. The radio group's change listener keeps currentPayMethod in step with the
 * checked button. The confirm button only runs whenConfirm, so the caller must read
 * getCurrentPayMethod() and dismiss the popup itself.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centred popup choosing WeChat Pay or Alipay. "确认支付" only runs the Runnable; the caller reads
 * getCurrentPayMethod() and dismisses the popup itself.
 */
public class PayView extends CenterPopupView {
    public enum PayMethod {
        WeChat, AliPay
    }

    /**
     * Stays WeChat until the radio group reports a change. A checked id other than the two pay
     * buttons leaves the value as it was.
     */
    private PayMethod currentPayMethod = PayMethod.WeChat;
    private Runnable whenConfirm;

    private RadioGroup pay_method_group;
    private TextView confirm_pay;

    public PayView(Context context) {
        super(context);
    }

    /**
     * Can be set before or after the popup is built, because the click listener reads the field
     * when the click happens. If it is null, confirm does nothing.
     */
    public void setWhenConfirm(Runnable whenConfirm) {
        this.whenConfirm = whenConfirm;
    }

    public PayMethod getCurrentPayMethod() {
        return currentPayMethod;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        pay_method_group = findViewById(R.id.pay_method_group);
        confirm_pay = findViewById(R.id.confirm_pay);
        pay_method_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pay_alipay) {
                    currentPayMethod = PayMethod.AliPay;
                } else if (checkedId == R.id.pay_wechat) {
                    currentPayMethod = PayMethod.WeChat;
                }
            }
        });
        confirm_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whenConfirm != null) {
                    whenConfirm.run();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_pay_view;
    }
}
