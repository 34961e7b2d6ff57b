/*
 * Settings screen with three rows: avatar, nickname and background. The nickname row starts from
 * the USER_NICK extra, and the avatar row is downloaded in the background from USER_AVATAR.
 * Tapping a row opens the image picker, SetUserNickActivity for a result, or SetBgImgActivity. In
 * onActivityResult, a new nickname replaces row 1. A picked image is copied to a cache file and
 * uploaded by AvatarSetPresenter; on success the row shows that local file. Rows 0, 1 and 2 are
 * fixed positions shared by the click switch, loadAvatar and the result handling.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.contract.AvatarSetContract;
import com.selvivel.aiot.anbaown.customview.CustomTitleBar;
import com.selvivel.aiot.anbaown.other.InfoListAdapter;
import com.selvivel.aiot.anbaown.other.InfoListFruit;
import com.selvivel.aiot.anbaown.presenter.AvatarSetPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人设置: 头像、昵称和主页背景
 */
public class CenterSetActivity extends BaseActivity implements AvatarSetContract.View {
    /**
     * These request codes tell the avatar picker's result apart from the nickname screen's result.
     */
    private static final int REQ_PICK_AVATAR = 1;
    private static final int REQ_SET_NICK = 2;

    private List<InfoListFruit> fruitList = new ArrayList<>();
    private InfoListAdapter adapter;
    /**
     * Holds the most recent copied picture. setAvatarSuccess decodes it, so it is set before the
     * upload starts.
     */
    private File avatarFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_center_set;
    }

    @Override
    protected void initView() {
        CustomTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("设置");
        titlebar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        // The order of these rows must match the switch positions below and the indexes 0 and 1
        // used when results arrive.
        fruitList.add(new InfoListFruit("头像", R.drawable.next, null, null, true));
        fruitList.add(new InfoListFruit("昵称", R.drawable.next, null, getIntent().getStringExtra(MineFragment.USER_NICK), false));
        fruitList.add(new InfoListFruit("主页背景", R.drawable.next, null, "", false));
        adapter = new InfoListAdapter(this, fruitList);
        String avatarUrl = getIntent().getStringExtra(MineFragment.USER_AVATAR);
        // Without an avatar URL, the row stays without a picture.
        if (avatarUrl != null) {
            loadAvatar(avatarUrl);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent pick = new Intent(Intent.ACTION_PICK);
                        pick.setType("image/*");
                        startActivityForResult(pick, REQ_PICK_AVATAR);
                        break;
                    case 1:
                        Intent nick = new Intent(aContext, SetUserNickActivity.class);
                        // Passes the nickname currently shown in row 1, so a name changed earlier
                        // on this screen is carried forward.
                        nick.putExtra(MineFragment.USER_NICK, fruitList.get(1).getValue());
                        startActivityForResult(nick, REQ_SET_NICK);
                        NiceEffects.comeAnim(aContext);
                        break;
                    case 2:
                        startActivity(new Intent(aContext, SetBgImgActivity.class));
                        NiceEffects.comeAnim(aContext);
                        break;
                }
            }
        });
    }

    /**
     * 从网上加载当前头像, 与 MineFragment 加载 head_photo 相同; 失败只打印日志
     */
    private void loadAvatar(final String url) {
        // Each call runs one AsyncTask. The download and decode run in the background, and the row
        // is updated in onPostExecute on the main thread.
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    FeiyuLog.e("从网上加载头像失败" + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // decodeStream returns null for data it cannot decode. That case, like an
                // IOException, leaves the row unchanged.
                if (bitmap != null) {
                    fruitList.get(0).setBitmap(bitmap);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen treats result code 300 as a saved nickname and reads the nick extra from the
        // returned intent. Any other result leaves row 1 as it is.
        if (requestCode == REQ_SET_NICK && resultCode == 300) {
            // Row 1 is replaced with a new item rather than edited in place.
            fruitList.set(1, new InfoListFruit("昵称", R.drawable.next, null, data.getStringExtra("nick"), false));
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQ_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // 选中的图片先拷贝到缓存目录, 再压缩上传
            avatarFile = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(avatarFile)) {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read stops returning a positive count.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                FeiyuLog.e("读取图片失败" + e.toString());
                ToastUtil.show(aContext, "读取图片失败");
                // If reading or copying fails, nothing is uploaded and the previous avatar stays.
                return;
            }
            // The presenter receives the application context and only a weak reference to this
            // screen, so the upload does not hold the screen in memory.
            new AvatarSetPresenter(getApplicationContext(), new WeakReference<AvatarSetContract.View>(this)).uploadAvatar(avatarFile);
        }
    }

    @Override
    public void setAvatarSuccess(String avatarUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The row shows the local full-size copy, not the image at the uploaded URL.
                fruitList.get(0).setBitmap(BitmapFactory.decodeFile(avatarFile.getPath()));
                adapter.notifyDataSetChanged();
                ToastUtil.show(aContext, "头像设置成功");
            }
        });
    }

    @Override
    public void setAvatarFail() {
        ToastUtil.show(aContext, "头像设置失败");
    }
}
