/*
 * Shows the user's bound devices in a paged pull-to-refresh list, plus a weather panel with
 * temperature, description and an animated icon. Refresh and load-more gestures ask the host
 * AnBaMainActivity's presenter for a page, passing the activity as the callback. Results come back
 * through onGetDevicesOk or onGetDevicesFailed, and both end the refresh animations. Weather is
 * requested from UserPresenter in onStart when a location is already known, or later when a
 * HAD_GET_LOCATION message arrives over EventBus, which is subscribed only between onStart and
 * onStop.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.bean.WeatherBean;
import com.selvivel.aiot.anbaown.other.BoundDeviceListAdapter;
import com.selvivel.aiot.anbaown.presenter.UserPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.utils.NiceEffects;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment implements ViewsIf.User.GetWeather {

    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Holds every page loaded so far; its getPageCountOfCurrentData decides which page load-more
     * asks for next.
     */
    BoundDeviceListAdapter adapter = new BoundDeviceListAdapter();
    private ListView mListView;
    /**
     * Intent extra key under which the tapped device's DataBean is handed to DeviceCtrlActivity.
     */
    public static final String DEVICEBEAN = "devicebean";

    /**
     * Parent layout that receives the lazily created empty view in setEmptyView.
     */
    private ConstraintLayout list_wrapper;
    private ImageView cloudImg;
    private TextView cloudDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // initView must run before initEvents, since initEvents uses mListView and
        // smartRefreshLayout.
        View inflate = inflater.inflate(R.layout.fragment_main, container, false);
        initView(inflate);
        initEvents(inflate);
        FeiyuLog.e("MainFragment--onCreateView执行了");
        return inflate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FeiyuLog.e("MainFragment--onAttach执行了");
    }

    @Override
    public void onStop() {
        super.onStop();
        FeiyuLog.e("MainFragment的onStop执行了");
        // Balances the register call in onStart, so the next onStart can register again and no
        // events reach a stopped fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        FeiyuLog.e("MainFragment的onStart执行了");
        // Without a known location, weather waits for the HAD_GET_LOCATION event handled in
        // onGetLocation.
        if (AnBaMainActivity.lastKnownLocation == null)
            return;
        UserPresenter.getIns().getWeather(AnBaMainActivity.lastKnownLocation, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Temperature label, filled from NowBean in onGetWeatherOk.
     */
    private TextView txt_temprature;

    private void initView(View view) {

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(adapter);

        list_wrapper = (ConstraintLayout) view.findViewById(R.id.list_wrapper);

        cloudImg = (ImageView) view.findViewById(R.id.cloudImg);
        cloudDesc = (TextView) view.findViewById(R.id.cloudDesc);
        txt_temprature = (TextView) view.findViewById(R.id.txt_temprature);
        // The ww00 icon is the placeholder until weather arrives; it is also the fallback in
        // setWeatherGif.
        Glide.with(cloudImg).load(R.drawable.ww00).into(cloudImg);
    }

    private void initEvents(View view) {

        view.findViewById(R.id.addDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toScanAc();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long l) {
                // The cast assumes every adapter item is a BindedDevicesBean.DataBean.
                BindedDevicesBean.DataBean data = (BindedDevicesBean.DataBean) adapter.getItem(pos);
                Intent intent = new Intent(getActivity(), DeviceCtrlActivity.class);
                intent.putExtra(DEVICEBEAN, data);
                // Started through the activity, so the TO_CTRL result goes to the activity's
                // onActivityResult, not to this fragment's empty one.
                getActivity().startActivityForResult(intent, TO_CTRL);
                NiceEffects.comeAnim(getActivity());
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The cast requires the host to be AnBaMainActivity. A refresh always reloads from
                // page 1.
                AnBaMainActivity act = (AnBaMainActivity) getActivity();
                act.presenter.getDevicesForUser(1, act);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                AnBaMainActivity act = (AnBaMainActivity) getActivity();
                // The next page is one past the pages already held. With 2 pages loaded, this
                // requests page 3.
                act.presenter.getDevicesForUser(adapter.getPageCountOfCurrentData() + 1, act);
            }
        });

    }


    /**
     * Request code for DeviceCtrlActivity, checked by whoever receives the result.
     */
    public static final int TO_CTRL = 12346;

    /**
     * The null check covers calls made before onCreateView has built the views. Both animations
     * are finished because either gesture may have started the request.
     */
    public void finishAllRefreshEffects() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
        }
    }

    public void onGetDevicesOk(BindedDevicesBean data) {
        // An empty page only installs the empty view. The adapter still gets the data, so the list
        // can update. data.getData() must be non-null here.
        if (data.getData().size() == 0) {
            setEmptyView();
        }

        FeiyuLog.e("bean.getData().size()==" + data.getData().size());
        adapter.onGetDevicesOk(data);

        finishAllRefreshEffects();
    }

    private void setEmptyView() {
        // Makes repeated empty or failed results reuse one empty view rather than stacking new
        // ones.
        if (mListView.getEmptyView() != null) return;

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view2, list_wrapper, false);
        // Starts hidden; once installed, ListView shows it only while the adapter is empty and
        // hides it otherwise.
        emptyView.setVisibility(View.GONE);
        View img = emptyView.findViewById(R.id.img);
        // Inflated against list_wrapper so it gets that parent's layout params, then added to it
        // by hand.
        list_wrapper.addView(emptyView);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toScanAc();
            }
        });
        mListView.setEmptyView(emptyView);
    }

    private void toScanAc() {
        // Unlike the device-control screen, the scan screen is started from the fragment and
        // expects no result.
        startActivity(new Intent(getActivity(), ScanActivity.class));
        NiceEffects.comeAnim(getActivity());
    }

    /**
     * On failure the empty view is installed, but it becomes visible only if the adapter holds no
     * items.
     */
    public void onGetDevicesFailed() {
        setEmptyView();
        finishAllRefreshEffects();
    }

    /**
     * MAIN delivers on the main thread, so the weather request starts there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLocation(Object obj) {
        // The parameter type is Object, so EventBus delivers every posted event here. The cast
        // assumes each one is a Message. Only HAD_GET_LOCATION triggers a weather request; other values
        // are ignored.
        int flag = ((Message) obj).what;

        switch (flag) {
            case Message.HAD_GET_LOCATION:
                FeiyuLog.e("mainfragment接收到activity传来的获取天气事件");
                // The event can arrive before the activity stores a location; without one, nothing
                // is requested.
                if (AnBaMainActivity.lastKnownLocation == null)
                    return;
                UserPresenter.getIns().getWeather(AnBaMainActivity.lastKnownLocation, this);
                break;
        }
    }

    @Override
    public void onGetWeatherOk(WeatherBean weatherBean) {
        // The weather callback's thread is not fixed here, so view updates are posted to the
        // shared handler. getShowapi_res_body() is expected to be non-null; only a missing NowBean
        // is skipped.
        MyApp.SOLE_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                WeatherBean.ShowapiResBodyBean.NowBean now = weatherBean.getShowapi_res_body().getNow();
                if (now == null)
                    return;
                // A temperature of "25" is shown as "25℃".
                txt_temprature.setText(now.getTemperature() + "℃");
                cloudDesc.setText(now.getWeather());
                setWeatherGif(now);
            }
        });
    }

    /**
     * On failure the panel keeps its last values, or the ww00 placeholder if nothing arrived yet.
     */
    @Override
    public void onGetWeatherFailed() {

    }

    /**
     * Maps the code string to an icon. Codes "00" to "31" use the drawable with the same digits,
     * and "53", "301" and "302" reuse existing icons. Any other code shows ww00.
     */
    private void setWeatherGif(WeatherBean.ShowapiResBodyBean.NowBean nowBean) {
        FeiyuLog.e("nowBean.getWeather_code(): " + nowBean.getWeather_code());
        // The match is on exact strings, so "5" does not match "05" and falls through to the
        // default.
        switch (nowBean.getWeather_code()) {
            case "00":
                Glide.with(cloudImg).load(R.drawable.ww00).into(cloudImg);
                break;
            case "01":
                Glide.with(cloudImg).load(R.drawable.ww01).into(cloudImg);
                break;
            case "02":
                Glide.with(cloudImg).load(R.drawable.ww02).into(cloudImg);
                break;
            case "03":
                Glide.with(cloudImg).load(R.drawable.ww03).into(cloudImg);
                break;
            case "04":
                Glide.with(cloudImg).load(R.drawable.ww04).into(cloudImg);
                break;
            case "05":
                Glide.with(cloudImg).load(R.drawable.ww05).into(cloudImg);
                break;
            case "06":
                Glide.with(cloudImg).load(R.drawable.ww06).into(cloudImg);
                break;
            case "07":
                Glide.with(cloudImg).load(R.drawable.ww07).into(cloudImg);
                break;
            case "08":
                Glide.with(cloudImg).load(R.drawable.ww08).into(cloudImg);
                break;
            case "09":
                Glide.with(cloudImg).load(R.drawable.ww09).into(cloudImg);
                break;
            case "10":
                Glide.with(cloudImg).load(R.drawable.ww10).into(cloudImg);
                break;
            case "11":
                Glide.with(cloudImg).load(R.drawable.ww11).into(cloudImg);
                break;
            case "12":
                Glide.with(cloudImg).load(R.drawable.ww12).into(cloudImg);
                break;
            case "13":
                Glide.with(cloudImg).load(R.drawable.ww13).into(cloudImg);
                break;
            case "14":
                Glide.with(cloudImg).load(R.drawable.ww14).into(cloudImg);
                break;
            case "15":
                Glide.with(cloudImg).load(R.drawable.ww15).into(cloudImg);
                break;
            case "16":
                Glide.with(cloudImg).load(R.drawable.ww16).into(cloudImg);
                break;
            case "17":
                Glide.with(cloudImg).load(R.drawable.ww17).into(cloudImg);
                break;
            case "18":
                Glide.with(cloudImg).load(R.drawable.ww18).into(cloudImg);
                break;
            case "19":
                Glide.with(cloudImg).load(R.drawable.ww19).into(cloudImg);
                break;
            case "20":
                Glide.with(cloudImg).load(R.drawable.ww20).into(cloudImg);
                break;
            case "21":
                Glide.with(cloudImg).load(R.drawable.ww21).into(cloudImg);
                break;
            case "22":
                Glide.with(cloudImg).load(R.drawable.ww22).into(cloudImg);
                break;
            case "23":
                Glide.with(cloudImg).load(R.drawable.ww23).into(cloudImg);
                break;
            case "24":
                Glide.with(cloudImg).load(R.drawable.ww24).into(cloudImg);
                break;
            case "25":
                Glide.with(cloudImg).load(R.drawable.ww25).into(cloudImg);
                break;
            case "26":
                Glide.with(cloudImg).load(R.drawable.ww26).into(cloudImg);
                break;
            case "27":
                Glide.with(cloudImg).load(R.drawable.ww27).into(cloudImg);
                break;
            case "28":
                Glide.with(cloudImg).load(R.drawable.ww28).into(cloudImg);
                break;
            case "29":
                Glide.with(cloudImg).load(R.drawable.ww29).into(cloudImg);
                break;
            case "30":
                Glide.with(cloudImg).load(R.drawable.ww30).into(cloudImg);
                break;
            case "31":
                Glide.with(cloudImg).load(R.drawable.ww31).into(cloudImg);
                break;
            // These three codes have no drawable of their own, so each reuses an icon from the
            // 00–31 range.
            case "53":
                Glide.with(cloudImg).load(R.drawable.ww30).into(cloudImg);
                break;
            case "301":
                Glide.with(cloudImg).load(R.drawable.ww07).into(cloudImg);
                break;
            case "302":
                Glide.with(cloudImg).load(R.drawable.ww28).into(cloudImg);
                break;
            default:
                Glide.with(cloudImg).load(R.drawable.ww00).into(cloudImg);
                break;

        }
    }

    /**
     * Left empty: the DeviceCtrlActivity result is requested through the activity and delivered
     * there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
