/*
 * Lets the user rename one bound device. The device record comes from the "devicebean" intent
 * extra, its current nickname pre-fills the editor, and the save button sends the new name through
 * DevicePresenter. The presenter reports back through onNickSetOk or onNickSetFailed, and success
 * returns to the main screen after a short delay.
 */
package com.selvivel.aiot.anbaown.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivel.aiot.MyApp;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.ViewsIf;
import com.selvivel.aiot.anbaown.bean.BindedDevicesBean;
import com.selvivel.aiot.anbaown.presenter.DevicePresenter;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;

public class DeviceNickSet2Activity extends BaseActivity implements ViewsIf.Device.OnSetDeviceNick {
    private ImageView img_Back;
    private TextView text_title;
    private TextView text_more;
    private EditText editText;
    BindedDevicesBean.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    @Override
    protected void initView() {
        // Uses the same "devicebean" key that DeviceInfoActivity puts, and the nickname below is
        // read from this record.
        dataBean = (BindedDevicesBean.DataBean) getIntent().getSerializableExtra("devicebean");
        //绑定视图
        img_Back = findViewById(R.id.img_Back);
        text_title = findViewById(R.id.text_title);
        text_more = findViewById(R.id.text_more);
        editText = findViewById(R.id.editText);

        //事件绑定
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        text_title.setText("设备昵称");
        editText.setText(dataBean.getNickName());


    }

    @Override
    protected void initData() {
        // The save action is wired in initData, so it needs editText from initView to be bound
        // already.
        text_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; a name of spaces alone passes and is
                // sent unchanged.
                if (editText.getText().toString().equals("")) {
                    ToastUtil.show(aContext, "昵称不能为空");
                    return;
                }
                DevicePresenter.getIns().setDeviceNick(dataBean.getIotId(), editText.getText().toString(), DeviceNickSet2Activity.this);
            }
        });

    }

    @Override
    public void onNickSetFailed(String cause) {
        ToastUtil.show(aContext, "昵称设置失败:" + cause);
    }

    @Override
    public void onNickSetOk() {
        ToastUtil.show(aContext, "昵称设置成功");
        // Waits 1500 ms after the success toast before opening AnBaMainActivity; this activity is
        // not finished here.
        MyApp.SOLE_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnBaMainActivity.start(aContext);
                NiceEffects.goAnim(aContext);
            }
        },1500);

    }
}
