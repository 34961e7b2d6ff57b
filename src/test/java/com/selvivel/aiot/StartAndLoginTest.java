/*
 * Covers the start screen, the terms popup, the login screen and the ends of a session. toLogin is
 * the shared path to login: it waits out the welcome delay, ticks the agreement box and confirms.
 * The tests check three things: the stored HAS_LOOKED_HELLO flag, the LoginBusiness login state,
 * and that losing the session finishes the open screens and starts StartActivity. page reads the
 * bundled asset that the terms WebView loaded, since the WebView renders nothing under
 * Robolectric.
 */
package com.selvivel.aiot;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.ui.AboutActivity;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.WebViewActivity;
import com.selvivel.aiot.page.login3rd.AuthCodeFragment;
import com.selvivel.aiot.page.login3rd.OALoginActivity;
import com.selvivel.aiot.page.main.StartActivity;
import com.selvivel.aiot.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTest {

    private OALoginActivity toLogin() throws Exception {
        StartActivity start = launch(StartActivity.class);
        // The welcome screen's button stays invisible until this delay has passed.
        later(Duration.ofMillis(2100));
        click(start, R.id.try_btn);
        BasePopupView protocol = popup(start);
        ((CheckBox) protocol.findViewById(R.id.check_b)).setChecked(true);
        click(protocol, R.id.confirm);
        return next(start, OALoginActivity.class);
    }

    /** What the page's WebView loaded: its bundled asset, read as the WebView would. */
    private static String page(WebViewActivity page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.web_v)).getLastLoadedUrl();
        // The URL is the assertion's message, so a failure shows what was loaded instead.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\A" delimiter makes the whole stream one token; an empty asset would make next
            // throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // The first run shows the welcome screen, the terms open, and agreeing goes on to login.
    @Test
    public void firstRunWelcomeTermsAndAgreement() throws Exception {
        StartActivity start = launch(StartActivity.class);
        assertEquals(View.INVISIBLE, start.findViewById(R.id.try_btn).getVisibility());
        later(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, start.findViewById(R.id.try_btn).getVisibility());

        click(start, R.id.try_btn);
        BasePopupView protocol = popup(start);
        View agree = protocol.findViewById(R.id.confirm);
        Rect shown = new Rect();
        assertTrue(agree.getGlobalVisibleRect(shown));
        // A visible rectangle as wide as the button means the popup is not clipped at either side
        // of the screen.
        assertEquals("the popup runs off the screen", agree.getWidth(), shown.width());
        click(protocol, R.id.link_service_item);
        WebViewActivity terms = next(start, WebViewActivity.class);
        assertTrue(Screen.texts(terms.getWindow().getDecorView()).contains("服务协议"));
        assertTrue(page(terms).contains("<h2>服务协议</h2>"));
        // The popup stays on the start screen while the terms page is open, so the privacy link
        // can be clicked on it next.
        click(protocol, R.id.privacy_policy);
        assertTrue(page(next(start, WebViewActivity.class)).contains("<h2>隐私政策</h2>"));

        click(protocol, R.id.confirm);
        assertEquals("请勾选我已阅读", ShadowToast.getTextOfLatestToast());
        // Confirming without the tick shows a toast and leaves the flag unset.
        assertFalse(SPUtil.getIns().getBoolean("HAS_LOOKED_HELLO", false));

        ((CheckBox) protocol.findViewById(R.id.check_b)).setChecked(true);
        click(protocol, R.id.confirm);
        assertTrue(SPUtil.getIns().getBoolean("HAS_LOOKED_HELLO", false));
        next(start, OALoginActivity.class);
        later(Duration.ofMillis(600));
        // The start screen finishes only after a further short delay once login has opened.
        assertTrue(start.isFinishing());
    }

    // Whoever cancelled the terms sees the welcome screen again; whoever agreed goes straight on.
    @Test
    public void laterRunsSkipTheWelcomeOnlyAfterAgreeing() throws Exception {
        StartActivity start = launch(StartActivity.class);
        later(Duration.ofMillis(2100));
        click(start, R.id.try_btn);
        click(popup(start), R.id.cancel);
        // Cancelling dismisses the popup without storing agreement, so the next launch shows the
        // welcome button again.
        assertNull(popup(start));
        StartActivity again = launch(StartActivity.class);
        later(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, again.findViewById(R.id.try_btn).getVisibility());

        // The agreement flag plus a signed-in account make the start screen go straight to the
        // main screen.
        SPUtil.getIns().edit().putBoolean("HAS_LOOKED_HELLO", true).apply();
        CloudStore.signIn("13800000001");
        StartActivity signedIn = launch(StartActivity.class);
        later(Duration.ofMillis(2100));
        next(signedIn, AnBaMainActivity.class);
    }

    // An account and password sign in and open the main screen.
    @Test
    public void passwordLoginOpensMain() throws Exception {
        OALoginActivity login = toLogin();
        ((EditText) login.findViewById(R.id.account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        click(login, R.id.login);
        assertTrue(LoginBusiness.isLogin());
        assertEquals("13800000002", LoginBusiness.getUserInfo().userPhone);
        next(login, AnBaMainActivity.class);
    }

    // A preset auth code signs in as its account; an unknown one shows the service's message.
    @Test
    public void authCodeLogin() throws Exception {
        OALoginActivity login = toLogin();
        clickText(login.getWindow().getDecorView(), "快捷登录 1");
        assertFalse(LoginBusiness.isLogin());
        assertFalse(login.isFinishing());
        // Before the code is issued, the login fails with the service's message; the login screen
        // stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        CloudStore.issueAuthCode(AuthCodeFragment.STATIC_AUTH_CODES[0], "13800000003");
        clickText(login.getWindow().getDecorView(), "快捷登录 1");
        assertTrue(LoginBusiness.isLogin());
        assertTrue(login.isFinishing());
        next(login, AnBaMainActivity.class);

        // An index one past the last preset code is passed directly, and the test passes only if
        // this call returns without throwing.
        login.onAuthCodeClicked(AuthCodeFragment.STATIC_AUTH_CODES.length);
    }

    // An invalid session closes every screen and goes back through the start screen to login.
    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        AnBaMainActivity main = mainScreen("13800000004");
        CloudStore.invalidateSession();
        settle();
        // The invalidated session finishes the main screen and logs out.
        assertTrue(main.isFinishing());
        assertFalse(LoginBusiness.isLogin());
        next(main, StartActivity.class);
    }

    // The session ends while 关于 is open; back on the main screen, the failed token refresh
    // and the device list's 401 both log out, and one login screen opens.
    @Test
    public void sessionExpiredWhileAwayOpensOneLogin() throws Exception {
        CloudStore.signIn("13800000006");
        // The activity is built through its controller rather than mainScreen, so the test can
        // stop it and then restart it.
        ActivityController<AnBaMainActivity> controller = Robolectric.buildActivity(AnBaMainActivity.class).setup();
        settle();
        AnBaMainActivity main = controller.get();
        row(mine(main), 2);
        AboutActivity about = next(main, AboutActivity.class);
        controller.pause().stop();
        CloudStore.signOut();
        about.finish();
        controller.restart().resume();
        settle();
        assertFalse(LoginBusiness.isLogin());
        next(main, StartActivity.class);
        // next took the one StartActivity launch; nothing else is queued, although two logout
        // paths fired.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // A 401 answer to any request (MyIotCallback) logs out the same way.
    @Test
    public void unauthorizedAnswerLogsOut() throws Exception {
        AnBaMainActivity main = mainScreen("13800000005");
        CloudStore.signOut();
        // The device list request is made directly; its 401 answer goes through the same logout as
        // an expired session.
        main.presenter.getDevicesForUser(1, main);
        settle();
        assertTrue(main.isFinishing());
        next(main, StartActivity.class);
    }
}
