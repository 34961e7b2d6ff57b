/*
 * Lists the user's payment orders for the device whose iotId comes in the launching intent, and
 * lets unpaid orders be paid again. initView builds the views and the adapter, then getOrders
 * refreshes the IoT credential and passes its identity with iotId to PaymentPresenter. The
 * presenter answers through onGetOrdersOk or onGetOrdersFail. A row's pay button gets its answer
 * through payAgainWechat, payAgainAliPay or onPayAgainOrderInfoFail. These callbacks post their UI
 * work with runOnUiThread, so they may arrive on any thread.
 */
package com.selvivel.aiot.anbaown.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.PaymentOrderBean;
import com.selvivel.aiot.anbaown.bean.WeChatSignBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.presenter.PaymentPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.PayResult;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrdersActivity extends BaseActivity implements ViewsIf.Payment.PayOrder, ViewsIf.Payment.PayAgainUI {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orders;
    }

    ViewHolder vh;
    MyAdapter myAdapter;
    String iotId;

    @Override
    protected void initView() {
        // Null if the intent has no such extra; it is passed unchanged to the order query.
        iotId =  getIntent().getStringExtra("iotId");
        // Views are looked up under the window's content root.
        vh = new ViewHolder(getWindow().getDecorView().findViewById(android.R.id.content));
        initTitleBar();

        myAdapter = new MyAdapter();
        vh.orderList.setAdapter(myAdapter);

        getOrders();
    }

    private void getOrders() {
        // The order query needs the identity from a fresh credential, so the request starts only
        // in the success callback. The failure callback does nothing, so the list stays empty.
        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(getApplication());
        if(iotCredentialManage == null) {
            ToastUtil.show(aContext, "获取用户数据时失败");
            return;
        }
        iotCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                PaymentPresenter.getIns().queryUserAllOrders(ioTCredentialData.identity, iotId, OrdersActivity.this);
            }
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {}
        });
    }

    private void initTitleBar() {
        vh.titlebar.setTitle("订单列表");
        View textMore = vh.titlebar.findViewById(R.id.text_more);
        textMore.setVisibility(View.GONE);
        vh.titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
    }

    @Override
    public void onGetOrdersOk(final PaymentOrderBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(myAdapter == null) return;
                if(bean == null) {
                    ToastUtil.show(aContext, "历史为空");
                    return;
                }
                myAdapter.setData(bean);
            }
        });
    }

    @Override
    public void onGetOrdersFail(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, reason);
            }
        });
    }

    @Override
    public void onPayAgainOrderInfoFail(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, reason);
            }
        });
    }

    @Override
    public void payAgainWechat(final WeChatSignBean.DataBean dataBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = dataBean.getAppid();
                request.partnerId = dataBean.getPartnerid();
                request.prepayId= dataBean.getPrepayid();
                request.packageValue = "Sign=WXPay";
                request.nonceStr= dataBean.getNoncestr();
                request.timeStamp= dataBean.getTimestamp();
                request.sign = dataBean.getSign();
                MyApp.iwxapi.sendReq(request);
            }
        });
    }

    @Override
    public void payAgainAliPay(String orderInfo) {
        // payV2 blocks until the Alipay flow ends, and the true flag shows its loading indicator.
        // The call therefore runs on the caller's thread, and only the toast and the logs go to
        // the UI thread.
        PayTask alipay = new PayTask(this);
        Map<String, String> result = alipay.payV2(orderInfo,true);
        final PayResult payResult = new PayResult(result);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, payResult.getMemo());
                FeiyuLog.e("getMemo " + payResult.getMemo());
                FeiyuLog.e("getResult " + payResult.getResult());
                FeiyuLog.e("getResultStatus " + payResult.getResultStatus());
            }
        });
    }


    class MyAdapter extends BaseAdapter {
        /**
         * setData replaces this list as a whole; row i shows element i, and getItemId returns i as
         * the id.
         */
        List<PaymentOrderBean.DataBean> datas = new ArrayList<>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_4, viewGroup, false);
            }

            final PaymentOrderBean.DataBean data = datas.get(i);
            // A holder is built on each call from the row, which may be recycled, so every field
            // below must be set again.
            ItemViewHolder ivh = new ItemViewHolder(view);
            ivh.dingdanhao.setText(data.getOut_trade_no());
            ivh.ammount.setText(data.getAmount());
            ivh.type.setText(data.getOrderType());
            ivh.taocanleixing.setText(data.getCommodity_name());
            // Provisional text that the switch below overwrites. For example, status 2 first reads
            // 已支付 and then becomes 已过期.
            ivh.status.setText(data.getStatus() == 1 ? "未支付" : "已支付");
            // Status 1 is unpaid and shows the pay button. 0 is paid. Any other value counts as
            // expired. A recycled row hides the button of the order it showed before.
            ivh.tobuy.setVisibility(View.GONE);
            switch (data.getStatus()){
                case 1:  // 未支付
                    ivh.status.setText("未支付");
                    ivh.tobuy.setVisibility(View.VISIBLE);
                    ivh.tobuy.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // data is captured per row, so the button pays the order that row
                            // shows; results come back through the payAgain callbacks.
                            PaymentPresenter.getIns().payAgain(data.getOut_trade_no(), OrdersActivity.this);
                        }
                    });
                    break;
                case 0: // 已支付
                    ivh.status.setText("已支付");
                    break;
                default: // 订单已过期
                    ivh.status.setText("已过期");
                    break;
            }

            return view;
        }

        /**
         * Clears and refills rather than appending, so a later query result replaces the earlier
         * one.
         */
        public void setData(PaymentOrderBean bean) {
            datas.clear();
            datas.addAll(bean.getData());
            notifyDataSetChanged();
        }

        public class ItemViewHolder {
            public View rootView;
            public TextView dingdanhao;
            public TextView ammount;
            public TextView type;
            public TextView status;
            public TextView taocanleixing;
            public TextView tobuy;
            public ItemViewHolder(View rootView) {
                this.rootView = rootView;
                this.dingdanhao = (TextView) rootView.findViewById(R.id.dingdanhao);
                this.ammount = (TextView) rootView.findViewById(R.id.ammount);
                this.type = (TextView) rootView.findViewById(R.id.type);
                this.status = (TextView) rootView.findViewById(R.id.status);
                this.taocanleixing = (TextView) rootView.findViewById(R.id.taocanleixing);
                this.tobuy = (TextView) rootView.findViewById(R.id.tobuy);
            }
        }
    }

    /**
     * Holds the title bar and the order list found under the content root.
     */
    public static class ViewHolder {
        public View rootView;
        public CustomTitleBar titlebar;
        public ListView orderList;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.titlebar = (CustomTitleBar) rootView.findViewById(R.id.titlebar);
            this.orderList = (ListView) rootView.findViewById(R.id.orderList);
        }

    }

}
