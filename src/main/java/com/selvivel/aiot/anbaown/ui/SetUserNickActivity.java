/*
 * Edits the user's nickname, prefilled from the "USER_NICK" extra. The save text rejects an empty
 * string and passes the rest to NickSetPresenter, which reports through the NickSetContract.View
 * callbacks. On success the new nick goes back to the caller under "nick" with result code 300 and
 * the screen closes; on failure only a toast appears.
 */
package com.selvivel.aiot.anbaown.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.contract.NickSetContract;
import com.selvivel.aiot.anbaown.presenter.NickSetPresenter;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;
import com.selvivel.aiot.anbaown.utils.ToastUtil;
import com.selvivel.aiot.utils.NiceEffects;

import java.lang.ref.WeakReference;

public class SetUserNickActivity extends BaseActivity implements NickSetContract.View {
    EditText editText;
    private NickSetContract.Presenter presenter;
    private TextView text_more;
    private ImageView img_Back;

    @Override
    protected void initView() {
        // The presenter gets this view through a WeakReference plus the application context.
        presenter = new NickSetPresenter(new WeakReference<NickSetContract.View>(this), getApplicationContext());
        this.img_Back = (ImageView) findViewById(R.id.img_Back);
        this.text_more = (TextView) findViewById(R.id.text_more);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NiceEffects.goAnim(aContext);
            }
        });
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("USER_NICK");
        this.editText = (EditText) findViewById(R.id.editText);
        editText.setText(nickName);
        text_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = editText.getText().toString();
                // Only the exact empty string is rejected; whitespace passes to the presenter.
                if (nickName.equals("")) {
                    ToastUtil.show(SetUserNickActivity.this, "昵称不可以为空");
                    return;
                }
                presenter.setNickName(nickName);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    @Override
    public void onSetNickNameFailed(String message) {
        //用户昵称设置失败
        ToastUtil.show(this, "设置昵称失败");
    }

    @Override
    public void onSetNickNameSucceed(OpenAccountSession session, String nick) {
        FeiyuLog.e("设置昵称成功执行了" + session + " nick" + nick);
        // Reuses the launching intent as result data, with the new nick added under "nick".
        Intent intent = getIntent();
        intent.putExtra("nick", nick);
        // The caller has to check result code 300 to pick up the new nick.
        setResult(300, intent);
        finish();
        NiceEffects.goAnim(aContext);
    }
}
