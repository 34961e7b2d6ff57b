/*
 * Shows the cloud-storage VIP packages for one bound device and lets the user buy one with WeChat
 * Pay or Alipay. initView reads the device from the "devicebean" intent extra, shows its cached
 * VIP status, asks PaymentPresenter for the package list, and wires up the list, the buy button
 * and a reusable PayView. onStart refreshes the IoT credential and queries the expiry time again;
 * the answer updates both the screen and the shared cache in DeviceCtrlActivity. Tapping a row
 * stores its index in MyAdapter, and the buy button opens PayView only once a row is chosen.
 * Confirming refreshes the credential, builds a GenPaySignParamBean and asks for a signature for
 * the chosen method, and the presenter answers through the ViewsIf callbacks, which wrap most view
 * updates in runOnUiThread.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.selvivel.aiot.anbaown.bean.AliPaySignBean;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.CloudCommodityListBean;
import com.selvivel.aiot.anbaown.bean.GenPaySignParamBean;
import com.selvivel.aiot.anbaown.bean.IsVipBean;
import com.selvivel.aiot.anbaown.bean.WeChatSignBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.customview.PayView;
import com.selvivel.aiot.anbaown.customview.ShadowViewCard;
import com.selvivel.aiot.anbaown.presenter.PaymentPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.ListViewForScrollView;
import com.selvivel.aiot.anbaown.utils.PayResult;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.lxj.xpopup.XPopup;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudDiskActivity extends BaseActivity implements ViewsIf.Payment, ViewsIf.CloudStorage, ViewsIf.GetVipExpireTime {

    /**
     * Device chosen on the previous screen; its iotId keys the VIP cache, the expiry query, the
     * orders page and every signature request.
     */
    BindedDevicesBean.DataBean dataBean;
    ViewHolder vh;
    /**
     * One PayView built in initView and reused for every purchase; its current pay method decides
     * which signature request is sent.
     */
    PayView payView;

    /**
     * Stays null until onGetListOk installs it, so the buy button checks for null before reading
     * the selection.
     */
    MyAdapter myAdapter;

    /**
     * Runs each time the activity becomes visible, so coming back from a payment or from the
     * orders page fetches a fresh expiry time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getVipExpireTime();
    }

    /**
     * Refreshes the credential first so the query carries a current identity; the failure branch
     * does nothing, so on failure the screen keeps the cached status written in initView.
     */
    private void getVipExpireTime() {
        IoTCredentialManage ic = IoTCredentialManageImpl.getInstance(getApplication());
        if (ic == null) {
            ToastUtil.show(aContext, "获取用户数据时失败");
            return;
        }
        ic.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                // The presenter reports back through onGetExpireTime, which rewrites both the
                // cache and the label.
                PaymentPresenter.getIns().queryVipExpireTime(dataBean.getIotId(), ioTCredentialData.identity, CloudDiskActivity.this);
            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
            }
        });
    }

    @Override
    protected void initView() {
        dataBean=(BindedDevicesBean.DataBean)getIntent().getSerializableExtra("devicebean");

        vh = new ViewHolder(getWindow().getDecorView().findViewById(android.R.id.content));

        //获取缓存的IsVipBean
        IsVipBean isVipBean = DeviceCtrlActivity.lastIsVipBeanMaps.get(dataBean.getIotId());
        if (isVipBean.getData().isIsVip()) {
            vh.Exp_Time.setText("VIP套餐有效期至:" + isVipBean.getData().getEndTime());
        } else {
            vh.Exp_Time.setText("该设备没有开通VIP套餐");
        }
        //请求获取云存储套餐列表
        PaymentPresenter.getIns().queryCloudStorageList(this);

        // A null or empty nickname falls back to the product name; for example, nickname "" with
        // product name "Cam" shows "Cam".
        String device_name="";
        if(dataBean.getNickName()==null||dataBean.getNickName().equals("")){
            device_name=dataBean.getProductName();
        }else{
            device_name=dataBean.getNickName();
        }
        vh.Device_Name.setText(device_name);

        payView = new PayView(aContext);
        // Runs when the user confirms inside PayView, which the buy button opens only after a row
        // is selected.
        payView.setWhenConfirm(new Runnable() {
            @Override
            public void run() {
                //先获取IdentityId,然后再进行request
                //每次发起支付前确保都是使用的最新token
                IoTCredentialManage ic =IoTCredentialManageImpl.getInstance(getApplication());
                if(ic==null)return;
                ic.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                        // Non-null here because the buy button refuses to open PayView while the
                        // selection index is below zero.
                        CloudCommodityListBean.DataBeanX.DataBean dd =myAdapter.getSelectedBean();
                        FeiyuLog.e("IdentityId是--"+ioTCredentialData.identity);
                        GenPaySignParamBean signParamBean = new GenPaySignParamBean();
                        signParamBean.setSubject(dd.getCommodityName());
                        // This price is the adapter's already scaled value, because MyAdapter
                        // writes the multiplied price back into each bean.
                        signParamBean.setAmount(dd.getPrice());
                        signParamBean.setIotId(dataBean.getIotId());
                        signParamBean.setIdentityId(ioTCredentialData.identity);
                        // The refreshed identity is sent as both the identity id and the user
                        // name.
                        signParamBean.setUserName(ioTCredentialData.identity);
                        signParamBean.setCommodityCode(dd.getCommodityCode());
                        signParamBean.setCommodityName(dd.getCommodityName());
                        signParamBean.setSpecification(dd.getSpecification());
                        // Each order is for exactly one copy of the chosen package.
                        signParamBean.setCopies(1);
                        signParamBean.setDeviceType("android");

                        // If neither method is selected, no request is sent, but the dialog is
                        // still dismissed below.
                        if (payView.getCurrentPayMethod() == PayView.PayMethod.WeChat) {
                            PaymentPresenter.getIns().getWeChatPaySignature(signParamBean, CloudDiskActivity.this);//微信
                        } else if (payView.getCurrentPayMethod() == PayView.PayMethod.AliPay) {
                            PaymentPresenter.getIns().getAliPaySignature(signParamBean, CloudDiskActivity.this);//支付宝
                        }
                        // The dialog is closed through runOnUiThread because this code runs inside
                        // the credential listener.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payView.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                        ToastUtil.show(aContext, "获取用户数据时失败");
                    }
                });
            }
        });
        initTitleBar();

        //购物车列表点击
        vh.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudCommodityListBean.DataBeanX.DataBean data = (CloudCommodityListBean.DataBeanX.DataBean) parent.getAdapter().getItem(position);
                myAdapter.setSeclectItem(position);
                vh.zongji.setVisibility(View.VISIBLE);
                vh.money_count.setText("¥" + data.getPrice());
                vh.select_desc.setText("您已选择 " + data.getCommodityName());
            }
        });
        //结算
        vh.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both guards are needed: the list may not be loaded yet, and -1 means nothing has
                // been chosen.
                if (myAdapter == null) return;
                if (myAdapter.getSeclectItem() < 0) {
                    ToastUtil.show(aContext,"请选中商品");
                    return;
                }
                new XPopup.Builder(aContext).asCustom(payView).show();
            }
        });
    }

    /**
     * The left icon closes the page with the exit animation; the right action opens OrdersActivity
     * for this device's iotId.
     */
    private void initTitleBar() {
        vh.titlebar.setTitle("云存储VIP");
        vh.titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        vh.titlebar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudDiskActivity.this,OrdersActivity.class);
                intent.putExtra("iotId",dataBean.getIotId());
                startActivity(intent);
                NiceEffects.comeAnim(CloudDiskActivity.this);
            }
        });
    }

    /**
     * Every failure reported here shows the same fixed toast, and msg is not displayed.
     */
    @Override
    public void onfail(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ToastUtil.show(aContext,"获取微信签名失败");
            }
        });
    }

    /**
     * Null data shows a "not available" toast and stops. Otherwise the signed fields are copied
     * into a PayReq and sent through MyApp.iwxapi; packageValue is the fixed "Sign=WXPay" that the
     * WeChat app-pay request uses.
     */
    @Override
    public void onGetWeChatSignOk(WeChatSignBean signBean) {
        if (signBean.getData() == null) {
            ToastUtil.show(aContext,"暂不可用");
            return;
        }
        //发起调起微信支付的请求.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = signBean.getData().getAppid();
                request.partnerId = signBean.getData().getPartnerid();
                request.prepayId = signBean.getData().getPrepayid();
                request.packageValue = "Sign=WXPay";
                request.nonceStr = signBean.getData().getNoncestr();
                request.timeStamp = signBean.getData().getTimestamp();
                request.sign = signBean.getData().getSign();
                MyApp.iwxapi.sendReq(request);
            }
        });
    }

    /**
     * Null data stops with a toast. Otherwise payV2 blocks until the Alipay flow ends and returns
     * a result map, which PayResult parses; only the toast and the logging are posted to the UI
     * thread.
     */
    @Override
    public void onGetAliPaySignOk(AliPaySignBean signBean) {
        if (signBean.getData() == null) {
            ToastUtil.show(aContext,"暂不可用");
            return;
        }
        //发起调起支付宝支付的请求
        String orderInfo = signBean.getData().getOrderInfo();   // 订单信息
        // 构造PayTask 对象
        PayTask alipay = new PayTask(this);
        // 调用支付接口，获取支付结果
        Map<String,String> result = alipay.payV2(orderInfo,true);
        PayResult payResult = new PayResult(result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, payResult.getMemo());
                FeiyuLog.e("getMemo "+payResult.getMemo());
                FeiyuLog.e("getResult "+payResult.getResult());
                FeiyuLog.e("getResultStatus "+payResult.getResultStatus());
            }
        });
    }

    /**
     * Each list result builds a new adapter, so any earlier selection is reset to -1.
     */
    @Override
    public void onGetListOk(CloudCommodityListBean listBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAdapter = new MyAdapter(listBean.getData());
                vh.list.setAdapter(myAdapter);
            }
        });
    }

    @Override
    public void onGetListFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext,"获取云存储套餐列表失败");
            }
        });
    }

    /**
     * The cache is written before the label so that initView on the next visit starts from this
     * latest answer.
     */
    @Override
    public void onGetExpireTime(IsVipBean isVipBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //缓存这个实例
                DeviceCtrlActivity.lastIsVipBeanMaps.put(dataBean.getIotId(), isVipBean);
                //界面显示实例参数
                if (isVipBean.getData().isIsVip()) {
                    vh.Exp_Time.setText("VIP套餐有效期至:" + isVipBean.getData().getEndTime());
                } else {
                    vh.Exp_Time.setText("该设备没有开通VIP套餐");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_disk;
    }

    /**
     * Looks up every view of activity_cloud_disk once so the callbacks can reach them through vh.
     */
    public static class ViewHolder {
        public View rootView;
        public CustomTitleBar titlebar;
        public TextView ttt;
        public View line;
        public ImageView img1;
        public ConstraintLayout one;
        public ImageView img2;
        public ConstraintLayout two;
        public ImageView img3;
        public ConstraintLayout three;
        public ImageView img4;
        public ConstraintLayout four;
        public ShadowViewCard shadowwww;
        public ImageView imggg1;
        public TextView Device_Name;
        public TextView Exp_Time;
        public TextView txt1;
        public TextView txt2;
        public TextView txt3;
        public ListViewForScrollView list;
        public TextView buy;
        public TextView zongji;
        public TextView money_count;
        public TextView select_desc;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.titlebar = (CustomTitleBar) rootView.findViewById(R.id.titlebar);
            this.ttt = (TextView) rootView.findViewById(R.id.ttt);
            this.line = rootView.findViewById(R.id.line);
            this.img1 = (ImageView) rootView.findViewById(R.id.img1);
            this.one = (ConstraintLayout) rootView.findViewById(R.id.one);
            this.img2 = (ImageView) rootView.findViewById(R.id.img2);
            this.two = (ConstraintLayout) rootView.findViewById(R.id.two);
            this.img3 = (ImageView) rootView.findViewById(R.id.img3);
            this.three = (ConstraintLayout) rootView.findViewById(R.id.three);
            this.img4 = (ImageView) rootView.findViewById(R.id.img4);
            this.four = (ConstraintLayout) rootView.findViewById(R.id.four);
            this.shadowwww = (ShadowViewCard) rootView.findViewById(R.id.shadowwww);
            this.imggg1 = (ImageView) rootView.findViewById(R.id.imggg1);
            this.Device_Name = (TextView) rootView.findViewById(R.id.Device_Name);
            this.Exp_Time = (TextView) rootView.findViewById(R.id.Exp_Time);
            this.txt1 = (TextView) rootView.findViewById(R.id.txt1);
            this.txt2 = (TextView) rootView.findViewById(R.id.txt2);
            this.txt3 = (TextView) rootView.findViewById(R.id.txt3);
            this.list = (ListViewForScrollView) rootView.findViewById(R.id.list);
            this.buy = (TextView) rootView.findViewById(R.id.buy);
            this.zongji = (TextView) rootView.findViewById(R.id.zongji);
            this.money_count = (TextView) rootView.findViewById(R.id.money_count);
            this.select_desc = (TextView) rootView.findViewById(R.id.select_desc);
        }
    }

    /**
     * Holds the filtered and repriced packages; seclectItem is an index into that filtered list,
     * where -1 means no selection.
     */
    public static class MyAdapter extends BaseAdapter {
        private List<CloudCommodityListBean.DataBeanX.DataBean> datas;
        int seclectItem = -1;

        /**
         * Skips every package whose name contains "1", "连续录像" or "循环连续", and multiplies each kept
         * price by 2.5 before writing it back into the bean as a string. For example, "10" becomes
         * 10f * 2.5f = 25.0 and is stored as "25.0". Because the filter removes packages, list
         * positions do not match the server's order.
         */
        public MyAdapter(CloudCommodityListBean.DataBeanX databeanX) {
            List<CloudCommodityListBean.DataBeanX.DataBean> data = databeanX.getData();
            datas = new ArrayList<>();
            for (CloudCommodityListBean.DataBeanX.DataBean db : data) {
                if (db.getCommodityName().contains("1")||
                        db.getCommodityName().contains("连续录像")||
                        db.getCommodityName().contains("循环连续")){
                    continue;
                }
                db.setPrice(""+ Float.parseFloat(db.getPrice()) *2.5f);
                datas.add(db);
            }
        }

        public int getSeclectItem() {
            return seclectItem;
        }

        /**
         * notifyDataSetChanged makes getView run again, which repaints the highlight on the new
         * row.
         */
        public void setSeclectItem(int seclectItem) {
            this.seclectItem = seclectItem;
            notifyDataSetChanged();
        }

        /**
         * Returns null when nothing is selected; otherwise the bean at that filtered position.
         */
        public CloudCommodityListBean.DataBeanX.DataBean getSelectedBean() {
            if (seclectItem < 0) return null;
            return datas.get(seclectItem);
        }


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

        /**
         * Reuses convertView when it is given, but looks up the child views on every call.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_3, parent, false);
            }
            CloudCommodityListBean.DataBeanX.DataBean data = datas.get(i);
            TextView goods_name = view.findViewById(R.id.goods_name);
            TextView type = view.findViewById(R.id.type);
            TextView real_price = view.findViewById(R.id.real_price);
            goods_name.setText(data.getCommodityName());
            type.setText(data.getMonths() + "个月");
            real_price.setText("¥" + data.getPrice());
            //选中变色
            ConstraintLayout container = view.findViewById(R.id.container);
            // Both branches set a background, so a recycled row never keeps the highlight of a row
            // it showed before.
            if (seclectItem == i) {
                container.setBackgroundResource(R.drawable.vip_package2);
            } else {
                container.setBackgroundColor(0x11aaaaaa);
            }
            return view;
        }
    }
}
