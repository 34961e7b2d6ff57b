/*
 * Stand-in for the OpenAccount login screen (com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity):
 * inflates the app's layout named by getLayoutName() and reads a plain form from it, found by id
 * name: EditText "account", EditText "password", a "login" button, and TextViews "reset_password"
 * and "register". Any non-empty account and password signs in as that account (made if new, its
 * phone is the account) through LoginBusiness, which tells the pending login callback.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class LoginActivity extends Activity {
    protected TextView resetPasswordTV;
    protected TextView registerTV;
    private TextView accountET;
    private TextView passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier(getLayoutName(), "layout", getPackageName()));
        accountET = findViewById(ResourceUtils.getRId(this, "account"));
        passwordET = findViewById(ResourceUtils.getRId(this, "password"));
        resetPasswordTV = findViewById(ResourceUtils.getRId(this, "reset_password"));
        registerTV = findViewById(ResourceUtils.getRId(this, "register"));
        findViewById(ResourceUtils.getRId(this, "login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountET.getText().toString().trim();
        String password = passwordET.getText().toString();
        if (account.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginBusiness.accountLogin(account);
        finish();
    }

    protected String getLayoutName() {
        return "ali_sdk_openaccount_login";
    }

    public void forgetPassword(View view) {
        Toast.makeText(this, "此处不提供找回密码", Toast.LENGTH_SHORT).show();
    }

    public void registerUser(View view) {
        Toast.makeText(this, "此处不提供注册,输入任意账号和密码即可登录", Toast.LENGTH_SHORT).show();
    }
}
