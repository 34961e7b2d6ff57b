/*
 * Shows the "mine" tab: a header with the user's nickname, avatar and device count sits above a
 * four-entry menu for settings, about, shared devices and Tmall Genie linking. onCreateView
 * registers with EventBus, builds the list and asks UserPresenter for the user info. The reply
 * arrives as a GET_USER_INFO event that fills the header and stores uInfo, which the settings
 * entry needs. A SHARE_DEVICE event, or a recent timestamp in SPUtil, turns on the adapter's
 * unread flag. The Genie entry asks TmallGeniePresenter for the bind state, which calls back into
 * isBinded and then into unBindOk or unBindFail.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.TMGIsbindBean;
import com.selvivel.aiot.anbaown.other.CenterListAdapter;
import com.selvivel.aiot.anbaown.other.CenterListFruit;
import com.selvivel.aiot.anbaown.presenter.TmallGeniePresenter;
import com.selvivel.aiot.anbaown.presenter.UserPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.Message;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;
import com.selvivel.aiot.utils.SPUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements ViewsIf.TmallGenie.IsBindUI, ViewsIf.TmallGenie.UnBindUI {
    public final static String USER_NICK = "USER_NICK";  //存储用户昵称
    public final static String USER_AVATAR = "USER_AVATAR";  //存储用户头像

    /**
     * Request code for the Genie linking web page. The activity starts that page, not this
     * fragment, so the result goes to the activity's onActivityResult.
     */
    public final static int TO_TMG_WEBVIEW_REQ_CODE = 9988;

    private ListView menuList;
    private TextView txt_user_has_device;
    private View header;

    /**
     * Set only by onGetUserInfo when it receives a non-null result; the settings entry refuses to
     * open while this is null.
     */
    UserInfo uInfo = null;
    /**
     * Null until onCreateView runs; onStart and onShareDevice skip the unread update while it is
     * null.
     */
    CenterListAdapter adapter = null;  //用于消息红点记录


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Paired with the unregister in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this);
        initFruits();
        menuList = (ListView)view.findViewById(R.id.listview);
        addHeader();

        adapter = new CenterListAdapter(getActivity(), fruitList);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the header view added in addHeader, so 0 is the header and 1 to
                // 4 map to fruitList entries 0 to 3: settings, about, shared devices and Tmall
                // Genie.
                switch (position){
                    case 0:
                        break;
                    case 1:
                        if(uInfo == null) {
                            ToastUtil.show(getActivity(), "用户信息尚未加载");
                            break;
                        }
                        Intent intent = new Intent(getActivity(), CenterSetActivity.class);
                        intent.putExtra(USER_NICK, uInfo.userNick);
                        intent.putExtra(USER_AVATAR, uInfo.userAvatarUrl);
                        // Started from the activity, so the result carrying SET_USER_INFO reaches
                        // the activity's onActivityResult rather than this fragment's.
                        getActivity().startActivityForResult(intent, SET_USER_INFO);
                        NiceEffects.comeAnim(getActivity());
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intent2);
                        NiceEffects.comeAnim(getActivity());
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), SharedDevicesActivity.class);
                        startActivity(intent3);
                        NiceEffects.comeAnim(getActivity());
                        break;
                    case 4:
                        // The presenter replies through isBinded or reqFailure on this fragment.
                        TmallGeniePresenter.getIns().judgeIsBindTMGenie(MineFragment.this);
                        break;
                }
                // Runs after every branch, including a tap on the header and the early break when
                // user info is missing.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        // The result arrives later as a GET_USER_INFO Message in onGetUserInfo.
        UserPresenter.getIns().getUserInfoFromYun();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if(adapter == null) {
            return;
        }
        //长时间退出app则不显示红点
        long unreadedNews = SPUtil.getIns().getLong("unreaded_news", 0L);
        // The dot stays for 30 minutes (1800000 ms) after the stored timestamp: saved at T, a
        // start at T+20 min shows it and a start at T+40 min hides it. The default of 0 hides it.
        if((unreadedNews + 1800000L) > System.currentTimeMillis()) {
            adapter.hasUnreadNews = true;
        } else {
            adapter.hasUnreadNews = false;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Both subscribers take Object, so every posted event reaches each one; each filters on its
     * own Message.what (SHARE_DEVICE here, GET_USER_INFO below).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDevice(Object event) {
        if(!(event instanceof Message)) return;
        if(((Message)event).what != Message.SHARE_DEVICE) return;
        if(adapter == null) return;
        adapter.hasUnreadNews = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Menu rows in display order; initFruits clears the list first, so a recreated view does not
     * duplicate rows.
     */
    private List<CenterListFruit> fruitList = new ArrayList<>();

    private void addHeader() {
        // Inflated with the list as parent but not attached, so its layout params apply;
        // addHeaderView then shifts every item position by one.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.mine_center_header, menuList, false);
        txt_user_has_device = (TextView)header.findViewById(R.id.txt_user_has_device);
        menuList.addHeaderView(header);
    }

    private void initFruits() {
        fruitList.clear();
        fruitList.add(new CenterListFruit("设置",R.drawable.next));
        fruitList.add(new CenterListFruit("关于",R.drawable.next));
        fruitList.add(new CenterListFruit("共享设备",R.drawable.next));
        fruitList.add(new CenterListFruit("连接天猫精灵",R.drawable.next));
    }


    /**
     * 获取用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfo(Object event) {
        if(!(event instanceof Message)) return;
        if(((Message) event).what != Message.GET_USER_INFO) return;
        UserInfo userInfo = (UserInfo)((Message) event).data;

        FeiyuLog.d("onGetUserInfo在执行");
        // A null payload logs the user out and opens login; if the fragment is detached,
        // getActivity returns null and nothing happens.
        if(userInfo == null) {
            BaseActivity aActivity = (BaseActivity)getActivity();
            if(aActivity != null) aActivity.logoutAndToLogin();
        } else {
            uInfo = userInfo;

            TextView usernick = (TextView)header.findViewById(R.id.txt_usernick);
            CircleImageView head_photo = (CircleImageView)header.findViewById(R.id.head_photo);

            // Falls back to the phone number when no nickname is set.
            usernick.setText(userInfo.userNick == null ? userInfo.userPhone : userInfo.userNick);
            if(userInfo.userAvatarUrl != null){
                FeiyuLog.d("userInfo.userAvatarUrl= " + userInfo.userAvatarUrl);
                updateAvatar(userInfo.userAvatarUrl, head_photo);  //从网上加载头像
            }
        }
    }

    /**
     * 从网上加载头像
     */
    public void updateAvatar(final String url, final CircleImageView avatar) {
        // Downloads and decodes the image on a background thread and sets it on the main thread in
        // onPostExecute. A malformed URL or any IOException yields null, so the old image stays
        // and an error is logged.
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if(myFileUrl == null) {
                    return null;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection)myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(bitmap == null) {
                    FeiyuLog.e("从网上加载头像失败");
                } else {
                    avatar.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }


    /**
     * Request code for CenterSetActivity, used by the settings entry.
     */
    public static int SET_USER_INFO = 3000;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }



    /**
     * Does nothing until addHeader has found the label; a count of 3 shows as 当前设备3个.
     */
    public void onGetDevicesCount(int count) {
        if(txt_user_has_device != null) txt_user_has_device.setText("当前设备" + count + "个");
    }


    @Override
    public void isBinded(boolean isBinded, TMGIsbindBean bean) {
        // When bound, confirming unbinds, and the outcome arrives in unBindOk or unBindFail. When
        // not bound, confirming opens the linking web page with TO_TMG_WEBVIEW_REQ_CODE.
        if(isBinded) {
            new XPopup.Builder(getActivity())
                    .asConfirm("提示", "天猫精灵已经连接,是否断开连接?",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    TmallGeniePresenter.getIns().unbindTMGenie(MineFragment.this);
                                }
                            }).show();
        } else {
            new XPopup.Builder(getActivity())
                    .asConfirm("提示", "暂未连接天猫精灵,前往连接?",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(getActivity(), TMGWebViewActivity.class);
                                    getActivity().startActivityForResult(intent, TO_TMG_WEBVIEW_REQ_CODE);
                                    NiceEffects.comeAnim(getActivity());
                                }
                            }).show();
        }
    }

    @Override
    public void reqFailure() {
        ToastUtil.show(getActivity(), "请求错误");
    }

    @Override
    public void unBindOk() {
        ToastUtil.show(getActivity(), "解绑成功");
    }

    @Override
    public void unBindFail(String msg) {
        // Shows the presenter's message as given.
        ToastUtil.show(getActivity(), msg);
    }
}
