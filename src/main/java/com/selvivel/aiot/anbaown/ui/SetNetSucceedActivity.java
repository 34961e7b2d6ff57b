/*
 * Lets the user name a newly networked device, identified by the "iotId" extra. Confirm rejects an
 * empty nick; otherwise it asks DevicePresenter to set it, with this activity as the callback.
 * Either result shows a toast on the UI thread and, 2000 ms later, opens the main screen and
 * finishes this one.
 */
package com.selvivel.aiot.anbaown.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.utils.OnSingleClickListener;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;

public class SetNetSucceedActivity extends BaseActivity implements ViewsIf.Device.OnSetDeviceNick {

    private String iotId;
    private CustomTitleBar titlebar;
    private EditText edi_nick;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Target device of the nickname request sent from confirm.
        this.iotId = getIntent().getStringExtra("iotId");
    }

    @Override
    protected void initView() {
        this.titlebar = (CustomTitleBar) findViewById(R.id.titlebar);
        this.edi_nick = (EditText) findViewById(R.id.edi_nick);
        this.confirm = (TextView) findViewById(R.id.confirm);
    }

    @Override
    protected void initData() {
        confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String nick = edi_nick.getText().toString();
                // Only empty input is rejected; a single character is accepted.
                if (nick.length() < 1) {
                    ToastUtil.show(aContext, "昵称太短");
                    return;
                }
                // The result callbacks use runOnUiThread, so the presenter may report from any
                // thread.
                DevicePresenter.getIns().setDeviceNick(iotId, nick, SetNetSucceedActivity.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_net_succeed;
    }

    @Override
    public void onNickSetFailed(String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "设置失败");
                // A failure still leads to the main screen, same as success.
                toMainAfter2000ms();
            }
        });
    }

    @Override
    public void onNickSetOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(aContext, "设置成功");
                toMainAfter2000ms();
            }
        });
    }

    private void toMainAfter2000ms(){
        // Posted on the app-wide handler with a 2000 ms delay so the toast is readable before the
        // switch.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnBaMainActivity.start(aContext);
                NiceEffects.comeAnim(aContext);
                finishLater();
            }
        },2000);
    }
}
