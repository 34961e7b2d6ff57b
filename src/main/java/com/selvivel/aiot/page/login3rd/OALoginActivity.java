/*
 * Customizes the open-account SDK's login screen and adds a quick login using preset auth codes.
 * Before the base screen is built, it turns on foreign mobile number support for the password and
 * password-reset flows. It then builds the base screen from its own layout, removes translucent
 * system bars and wires the reset-password and register links. Activity results are also handed to
 * the SDK's OAuth service. A click in the auth-code list logs in with the chosen code, opening the
 * main screen on success or showing the error text on failure. The base context is wrapped by
 * OALanguageUtils before the activity uses it.
 */
package com.selvivel.aiot.page.login3rd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.selvivel.aiot.aep.oa.OALanguageUtils;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;

public class OALoginActivity extends LoginActivity implements AuthCodeFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These static switches are set before super.onCreate so they are already in place while
        // the base class creates the screen. Being static, they also stay set for later login
        // screens in the same process.
        OpenAccountUIConfigs.AccountPasswordLoginFlow.supportForeignMobileNumbers = true;
        OpenAccountUIConfigs.MobileResetPasswordLoginFlow.supportForeignMobileNumbers = true;
        super.onCreate(savedInstanceState);
        clearTranslucentBars();
        resetPasswordTV = findViewById(ResourceUtils.getRId(this, "reset_password"));
        // Each link is found by resource name, so a layout without that id gives null and the link
        // is left without a handler.
        if(resetPasswordTV!=null) {
            resetPasswordTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPassword(v);
                }
            });
        }

        registerTV = findViewById(ResourceUtils.getRId(this, "register"));
        if(registerTV!=null) {
            registerTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerUser(v);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the same request code, result code and
        // data go to the OAuth service when the SDK provides one, so the service sees the result
        // as well.
        OauthService oauthService = OpenAccountSDK.getService(OauthService.class);
        if (oauthService != null) {
            oauthService.authorizeCallback(requestCode, resultCode, data);
        }
    }

    protected final void clearTranslucentBars() {
        Window window = getWindow();
        // Clears both translucent flags so the status bar and navigation bar are drawn as normal
        // opaque bars over this screen.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_login2";
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    @Override
    public void onAuthCodeClicked(int index) {
        try {
            // An index outside STATIC_AUTH_CODES throws and is caught below, so such a click does
            // nothing.
            String authCode = AuthCodeFragment.STATIC_AUTH_CODES[index];
            LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    // On success the main screen opens and this login screen is finished, so Back
                    // does not return to it.
                    AnBaMainActivity.start(OALoginActivity.this);
                    finish();
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    ALog.d("oa", "code: " + i + ", str: " + s);
                    LinkToast.makeText(OALoginActivity.this, s).show();
                }
            });
        } catch (IndexOutOfBoundsException e) {
        }
    }

}
