/*
 * Robolectric tests of the account settings reached from the Mine tab. They cover changing the
 * nickname, uploading an avatar (including Luban compression and an unreachable storage host),
 * choosing the main tab's background theme, linking and unlinking Tmall Genie, and the About
 * screen's version. Screens are driven by inherited helpers such as mainScreen, mine, row, next
 * and waitFor. back plays the framework's part by delivering a finished screen's result to the
 * screen that started it. Without back, result-driven updates never happen. Each test signs in
 * with a different account number.
 */
package com.selvivel.aiot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.selvivel.aiot.anbaown.other.InfoListFruit;
import com.selvivel.aiot.anbaown.ui.AboutActivity;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.CenterSetActivity;
import com.selvivel.aiot.anbaown.ui.SetBgImgActivity;
import com.selvivel.aiot.anbaown.ui.SetUserNickActivity;
import com.selvivel.aiot.anbaown.ui.TMGWebViewActivity;
import com.selvivel.aiot.utils.SPUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    private CenterSetActivity settings(AnBaMainActivity main) throws Exception {
        // Row 1 of the Mine list opens the settings screen; next returns the CenterSetActivity it
        // started.
        row(mine(main), 1);
        return next(main, CenterSetActivity.class);
    }

    /** The host's part: Android hands the closed screen's result to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // Delivers the closed screen's own intent as the request, together with its result code
        // and result intent. settle then lets the pending work run.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    private static boolean shows(Activity screen, String text) {
        return Screen.texts(screen.getWindow().getDecorView()).contains(text);
    }

    // Mine → 设置 → 昵称: an empty name is refused; a new one is saved and shown.
    @Test
    public void changeNickname() throws Exception {
        AnBaMainActivity main = mainScreen("13800000021");
        assertEquals("13800000021", text(main, R.id.txt_usernick));
        CenterSetActivity center = settings(main);
        row(center.findViewById(R.id.list), 1);
        SetUserNickActivity nick = next(center, SetUserNickActivity.class);

        // The first tap happens while the field is still empty. It must only show a toast and keep
        // the nickname screen open.
        click(nick, R.id.text_more);
        assertEquals("昵称不可以为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.editText)).setText("小明");
        click(nick, R.id.text_more);
        assertTrue(nick.isFinishing());
        // Row 1 only changes because back delivers the nickname screen's result.
        back(nick, center);
        assertTrue(shows(center, "小明"));
        center.finish();
        // Delivering the settings screen's result to the main screen is what updates the Mine
        // header.
        back(center, main);
        assertEquals("小明", text(main, R.id.txt_usernick));
        // Also checks that the cloud profile holds the new name.
        assertEquals("小明", CloudStore.userInfo().userNick);
    }

    /** A square JPEG of noise in the phone's gallery (500 px is over Luban's 100 KB); returns its content Uri. */
    private Uri photo(Activity screen, int width) throws Exception {
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width gives the same pixels for each size on every run. Random noise
        // compresses poorly, which keeps the 500 px JPEG above 100 KB.
        Random noise = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width; y++) image.setRGB(x, y, noise.nextInt());
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(image, "jpg", file);
        Uri uri = Uri.parse("content://media/external/images/media/" + width);
        // The FileInputStream is opened right away, so writing photo.jpg again for a later size
        // does not affect this Uri. The Uri ends in the width, so different sizes do not collide.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        return uri;
    }

    /** Picks the photo in the image picker that 头像 opens. */
    private void pickAvatar(CenterSetActivity center, int width) throws Exception {
        row(center.findViewById(R.id.list), 0);
        // Takes the intent that the avatar row started, checks that it is a pick, and answers it
        // as a gallery would.
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(center, width)));
    }

    /** The width of the picture in a settings screen's 头像 row, 0 for none. */
    private static int rowAvatar(CenterSetActivity center) {
        // Reads the bitmap from adapter item 0 rather than from the row's view.
        Bitmap shown = ((InfoListFruit) ((ListView) center.findViewById(R.id.list)).getAdapter().getItem(0)).getBitmap();
        return shown == null ? 0 : shown.getWidth();
    }

    private static int width(ImageView view) {
        Drawable d = view.getDrawable();
        // A drawable that is missing or is not a BitmapDrawable counts as width 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    // A picked photo is uploaded to storage, set in the profile and shown in the settings row
    // and the Mine header; a large one is compressed to at most 100 KB first; 设置 shows the current
    // avatar.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatar() throws Exception {
        AnBaMainActivity main = mainScreen("13800000022");
        CenterSetActivity center = settings(main);
        // A new account starts with no avatar in the settings row.
        assertEquals(0, rowAvatar(center));
        pickAvatar(center, 77);
        // The upload is asynchronous, so the test waits for the success toast before checking the
        // row.
        waitForToast("头像设置成功");
        assertEquals(77, rowAvatar(center));
        assertTrue(CloudStore.userInfo().userAvatarUrl.startsWith("https://"));
        center.finish();
        back(center, main);
        ImageView head = main.findViewById(R.id.head_photo);
        // The Mine header loads the avatar asynchronously, so the test polls until the image is 77
        // px wide.
        waitFor("avatar", () -> width(head) == 77);

        CenterSetActivity again = settings(main);
        // A settings screen opened again loads the current avatar from its URL in the background.
        waitFor("current avatar", () -> rowAvatar(again) == 77);
        pickAvatar(again, 500);
        // The row shows 500 because settings decodes the full-size local copy, not the compressed
        // upload.
        waitFor("compressed upload", () -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()) && rowAvatar(again) == 500);
        // Expects exactly one file in the cache whose name starts with luban_, no larger than 100
        // KB.
        File[] compressed = app.getCacheDir().listFiles((dir, name) -> name.startsWith("luban_"));
        assertEquals(1, compressed.length);
        assertTrue(compressed[0].length() <= 100 * 1024);
        // The header must show the uploaded compressed image, whose width is read from that file
        // rather than assumed.
        int uploaded = BitmapFactory.decodeFile(compressed[0].getPath()).getWidth();
        again.finish();
        back(again, main);
        waitFor("compressed avatar", () -> width(head) == uploaded);
    }

    // When the storage cannot be reached the user is told and the profile stays as it was.
    @Test
    public void avatarUploadFails() throws Exception {
        // The previous value is saved so the finally block can restore it, or clear the property
        // if it was unset.
        String host = System.getProperty("standin.oss.host");
        // Points storage at port 1 on this machine, so the upload's connection fails.
        System.setProperty("standin.oss.host", "localhost:1");
        try {
            CenterSetActivity center = settings(mainScreen("13800000023"));
            pickAvatar(center, 50);
            waitForToast("头像设置失败");
            // After the failure, the profile still has no avatar URL.
            assertNull(CloudStore.userInfo().userAvatarUrl);
        } finally {
            if (host == null) System.clearProperty("standin.oss.host");
            else System.setProperty("standin.oss.host", host);
        }
    }

    private static int background(Activity screen) {
        // The resource id that the window's background drawable was created from.
        return shadowOf(shadowOf(screen.getWindow()).getBackgroundDrawable()).getCreatedFromResId();
    }

    // 主页背景: the 5th theme is saved and becomes the main tab's background.
    @Test
    public void changeBackground() throws Exception {
        AnBaMainActivity main = mainScreen("13800000024");
        CenterSetActivity center = settings(main);
        row(center.findViewById(R.id.list), 2);
        SetBgImgActivity themes = next(center, SetBgImgActivity.class);
        RecyclerView grid = themes.findViewById(R.id.list);
        // The scroll is followed by a 100 ms wait so that the fifth item is laid out.
        // findViewHolderForAdapterPosition would return null for an item that is not laid out.
        grid.scrollToPosition(4);
        later(Duration.ofMillis(100));
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img_bg).performClick();
        click(themes, R.id.save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Waits 600 ms before expecting the theme screen to be finishing, which is long enough for
        // a 500 ms delayed finish to have run.
        later(Duration.ofMillis(600));
        assertTrue(themes.isFinishing());

        // The saved theme is not applied while the Mine tab is showing. It only appears after the
        // other tab in the navigation bar is selected. Position 4 is the fifth theme, maintheme05.
        assertEquals(R.drawable.white_bgg, background(main));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(R.drawable.maintheme05, background(main));
    }

    // A stored theme outside 0-8 leaves the background as it is.
    @Test
    public void unknownThemeKeepsBackground() throws Exception {
        // commit writes synchronously before the main screen is created, so the out-of-range value
        // 9 is in place when the screen reads it.
        SPUtil.getIns().edit().putInt("bg_number", 9).commit();
        AnBaMainActivity main = mainScreen("13800000025");
        mine(main);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(R.drawable.white_bgg, background(main));
    }

    // Connect Tmall Genie through the Taobao page's redirect, then disconnect it again.
    @Test
    public void tmallGenie() throws Exception {
        AnBaMainActivity main = mainScreen("13800000026");
        ListView mine = mine(main);
        // Row 4 of the Mine list is the Tmall Genie entry. It first asks whether the account is
        // linked and then shows the matching prompt.
        row(mine, 4);
        assertTrue(shows(main, "暂未连接天猫精灵,前往连接?"));
        clickText(popup(main), "确定");
        TMGWebViewActivity page = next(main, TMGWebViewActivity.class);
        WebView web = page.findViewById(R.id.webbview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary URL is left to the WebView (false) and is loaded. A redirect carrying a code
        // is intercepted (true) and closes the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://login.taobao.com/login"));
        assertEquals("https://login.taobao.com/login", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://redirect.example/?code=TB42"));
        assertTrue(page.isFinishing());
        // The main screen only receives the page's result through back; the 授权成功 toast confirms
        // the result was handled.
        back(page, main);
        waitForToast("授权成功");

        row(mine, 4);
        assertTrue(shows(main, "天猫精灵已经连接,是否断开连接?"));
        clickText(popup(main), "确定");
        waitForToast("解绑成功");
        // After unbinding, the query reports the account as unlinked again.
        row(mine, 4);
        assertTrue(shows(main, "暂未连接天猫精灵,前往连接?"));
    }

    // Mine → 关于 shows the app's version, also after the tab's view was built again (as a
    // pager does) while its fragment lived on.
    @Test
    public void about() throws Exception {
        AnBaMainActivity main = mainScreen("13800000027");
        mine(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment tab = fragments.getFragments().get(1);
        // Detaching and then attaching rebuilds the tab's view while the fragment itself stays
        // alive. commitNow applies each step at once.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        // The rebuilt view still lists exactly five rows, and row 2 still opens About.
        assertEquals(5, mine(main).getCount());
        row(mine(main), 2);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("版本号：1.0.0", text(about, R.id.versionCode));
    }
}
