/*
 * Scans QR codes with the camera and opens WIFIActivity for a code that parses as a QRCodeBean
 * with both a product key and a device name. Codes that are not JSON, parse to null or lack either
 * field are ignored, and scanning goes on. The camera starts in onResume and stops in onStop,
 * onRestart restarts recognition, and onDestroy releases the scanner view.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.bean.QRCodeBean;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.utils.NiceEffects;

public class ScanActivity extends BaseActivity {
    /**
     * Intent extra key under which the scanned QRCodeBean is passed to WIFIActivity.
     */
    public static final String QRCODEBEAN="QRCODEBEAN";
    private ZXingView zxingview;
    private CustomTitleBar titlebar;
    private TextView img_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        zxingview = findViewById(R.id.zxingview);
        this.titlebar = findViewById(R.id.titlebar);
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Back finishes and plays the exit animation.
                NiceEffects.goAnim(aContext);
            }
        });
    }

    @Override
    protected void initData() {
        zxingview.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                FeiyuLog.d("扫描到的字符串是:" + result);
                QRCodeBean qrCodeBean;
                try {
                    // Text that is not JSON throws JSONException and is dropped without stopping
                    // the scan.
                    qrCodeBean = JSON.parseObject(result, QRCodeBean.class);
                } catch (JSONException e) {
                    // 不是设备二维码，忽略
                    return;
                }
                if (qrCodeBean == null) {
                    return;
                }
                String product_key = qrCodeBean.getProduct_key();
                String device_name = qrCodeBean.getDevice_name();
                // Both fields are required; stopSpot halts recognition so a single code opens the
                // Wi-Fi page only once.
                if (product_key != null && device_name != null) {
                    zxingview.stopSpot();
                    toWifiPage(qrCodeBean);
                }
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
            }
        });
    }

    private void toWifiPage(QRCodeBean qrCodeBean) {
        //跳入wifi 页
        Intent intent=new Intent(aContext,WIFIActivity.class);
        intent.putExtra(QRCODEBEAN,qrCodeBean);
        startActivity(intent);
        NiceEffects.comeAnim(aContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts recognition halted by stopSpot before the Wi-Fi page opened; onResume then runs
        // startScan as well.
        zxingview.startSpot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zxingview.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the camera that onResume started, so it is released while the screen is hidden.
        zxingview.stopCamera();
    }

    public void startScan() {
        // Camera first, then recognition with the scan frame drawn.
        zxingview.startCamera();
        zxingview.startSpotAndShowRect();
    }
}
