/*
 * Shows one device's software version, ID, IP address and MAC address, read once from an
 * ObjAttrsBean passed as the "obj" intent extra. initView binds these four text views and the
 * title bar, and both the back icon and the system back key close the page with the NiceEffects
 * exit animation.
 */
package com.selvivel.aiot.anbaown.ui;

import android.view.View;
import android.widget.TextView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.ObjAttrsBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.utils.NiceEffects;

public class DeviceDetailActivity extends BaseActivity {
    private CustomTitleBar titlebar;
    private TextView current_version;
    private TextView id_number;
    private TextView ip_adress;
    private TextView mac_address;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    /**
     * Set once in initView; each shown value is read as getData().getX().getValue().
     */
    ObjAttrsBean lastObjAttrsBean = null;

    @Override
    protected void initView() {
        lastObjAttrsBean = (ObjAttrsBean) getIntent().getSerializableExtra("obj");

        titlebar = (CustomTitleBar) findViewById(R.id.titlebar);
        current_version = (TextView) findViewById(R.id.current_version);//当前软件版本
        id_number = (TextView) findViewById(R.id.id_number);//ID号
        ip_adress = (TextView) findViewById(R.id.ip_adress);//IP地址
        mac_address = (TextView) findViewById(R.id.mac_address);//Mac地址

        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });

        current_version.setText(lastObjAttrsBean.getData().getIpcVersion().getValue());
        id_number.setText(lastObjAttrsBean.getData().getDevInfoID().getValue());
        ip_adress.setText(lastObjAttrsBean.getData().getDevInfoIP().getValue());
        mac_address.setText(lastObjAttrsBean.getData().getDevInfoMAC().getValue());
    }


    /**
     * Plays the same exit animation as the title bar's back icon, so both ways of leaving look the
     * same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NiceEffects.goAnim(aContext);
    }
}
