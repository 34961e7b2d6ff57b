/*
 * Shows the share notices returned by DevicePresenter, keeping only rows with status -1 and giving
 * each row an accept button and a reject button. initData and the pull-to-refresh listener both
 * request the list with a weak reference to this activity. The answers arrive through the
 * OnGetShareNoticeList callbacks, which post their view work to the UI thread. A button press
 * sends confirmShare with the row's batch id and 1 for accept or 0 for reject, and a successful
 * answer closes the screen instead of reloading the list. Each onStart also resets the stored
 * "unreaded_news" count to 0.
 */
package com.selvivel.aiot.anbaown.ui;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.ResSharedNoticeBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharedDevicesActivity extends BaseActivity implements ViewsIf.Device.OnGetShareNoticeList,
        ViewsIf.Device.OnConfirmShare {

    /**
     * Created in initView; its rows are replaced only through onGetShareNoticeListOk.
     */
    MyAdapter myAdapter;

    private CustomTitleBar titlebar;
    private ListView list;
    private ConstraintLayout list_wrapper;
    private SmartRefreshLayout smart_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shared_devices;
    }

    @Override
    protected void initView() {
        titlebar = findViewById(R.id.titlebar);
        list = findViewById(R.id.list);
        list_wrapper = findViewById(R.id.list_wrapper);
        smart_refresh = findViewById(R.id.smart_refresh);

        // The back icon closes the screen and plays the exit animation.
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        // Only pull-down refresh is used. Each pull reissues the same request as initData, and
        // finishAllRefreshEffects stops the spinner whichever list callback answers.
        smart_refresh.setEnableLoadMore(false);
        smart_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                DevicePresenter.getIns().getShareNoticeList(new WeakReference<>(SharedDevicesActivity.this));
            }
        });

        // Accept maps to flag 1 and reject to flag 0 for the same batch id, so both go through one
        // presenter call and one pair of result callbacks.
        myAdapter = new MyAdapter(new MyAdapter.WhenItemOP() {
            @Override
            public void onAccept(ResSharedNoticeBean.DataBean bean) {
                DevicePresenter.getIns().confirmShare(new WeakReference<>(SharedDevicesActivity.this), bean.getBatchId(), 1);
            }

            @Override
            public void onReject(ResSharedNoticeBean.DataBean bean) {
                DevicePresenter.getIns().confirmShare(new WeakReference<>(SharedDevicesActivity.this), bean.getBatchId(), 0);
            }
        });
        list.setAdapter(myAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the stored "unreaded_news" counter to 0 on every start; commit writes
        // synchronously, unlike apply.
        SPUtil.getIns().edit().putLong("unreaded_news", 0).commit();
    }

    /**
     * 设置当list为空时显示的空布局
     */
    private void setEmptyView() {
        // This guard stops repeated list results from adding a second empty view to list_wrapper.
        if (list.getEmptyView() != null)
            return;
        View emptyView = LayoutInflater.from(this)
                .inflate(R.layout.empty_view, list_wrapper, false);
        // The empty view starts hidden. Once setEmptyView attaches it, ListView switches between
        // it and the list depending on whether the adapter count is 0.
        emptyView.setVisibility(View.GONE);
        list_wrapper.addView(emptyView);
        list.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        DevicePresenter.getIns().getShareNoticeList(new WeakReference<>(this));
    }

    @Override
    public void onGetShareNoticeListFail(String msg) {
        // View work is posted with runOnUiThread so that the presenter can invoke this callback
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "获取分享通知列表失败.");
                finishAllRefreshEffects();
                // On failure the previous rows stay in the adapter, so the empty view appears only
                // if there were none.
                setEmptyView();
            }
        });
    }

    @Override
    public void onGetShareNoticeListOk(final ResSharedNoticeBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishAllRefreshEffects();
                // Rows not pending are dropped by the adapter, so the empty view may show even
                // when the server's list is not empty.
                setEmptyView();
                if (myAdapter != null)
                    myAdapter.onGetShareNoticeListOk(bean);
            }
        });
    }

    /**
     * Stops both the refresh and the load-more animations; the null check lets this run before
     * initView has found the layout.
     */
    public void finishAllRefreshEffects() {
        if (smart_refresh != null) {
            smart_refresh.finishRefresh();
            smart_refresh.finishLoadMore();
        }
    }

    @Override
    public void onConfirmShareFail(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "操作失败");
            }
        });
    }

    @Override
    public void onConfirmShareOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "操作成功");
                // Any successful accept or reject closes the screen, so the remaining rows are not
                // refreshed here.
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through the WhenItemOP instance passed in.
     */
    private static class MyAdapter extends BaseAdapter {

        private WhenItemOP whenItemOP;

        public MyAdapter(WhenItemOP whenItemOP) {
            this.whenItemOP = whenItemOP;
        }

        private int pageCountOfCurrentData = 0;
        private List<ResSharedNoticeBean.DataBean> list = new ArrayList<>();

        /**
         * 只保留状态为 -1 的通知并刷新列表
         */
        public void onGetShareNoticeListOk(ResSharedNoticeBean bean) {
            // Replaces the rows rather than appending to them. For example, a response with
            // statuses [-1, 1, -1] leaves two rows, and a response with no -1 entries leaves the
            // list empty.
            list.clear();
            for (ResSharedNoticeBean.DataBean item : bean.getData())
                if (item.getStatus() == -1)
                    list.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,final ViewGroup parent) {
            // Recycles rows inflated from list_item2; the child views are looked up again on every
            // call.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item2, parent, false);
            final ResSharedNoticeBean.DataBean bean = list.get(position);
            Button btn_reject = convertView.findViewById(R.id.btn_reject);
            Button btn_accept = convertView.findViewById(R.id.btn_accept);
            TextView txt_desc = convertView.findViewById(R.id.txt_desc);

            if (bean.getStatus() == -1) {
                // 状态为 -1 的才显示 接受或拒绝按钮
                btn_accept.setVisibility(View.VISIBLE);
                btn_reject.setVisibility(View.VISIBLE);
                // The listeners are set on every bind, so a recycled row's buttons always refer to
                // the bean at its current position.
                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whenItemOP.onAccept(bean);
                    }
                });
                btn_reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whenItemOP.onReject(bean);
                    }
                });
            }
            txt_desc.setText(bean.getDescription());
            return convertView;
        }

        /**
         * 当接受/拒绝按钮 被按下的时候
         */
        interface WhenItemOP {
            void onAccept(ResSharedNoticeBean.DataBean bean);
            void onReject(ResSharedNoticeBean.DataBean bean);
        }
    }
}
