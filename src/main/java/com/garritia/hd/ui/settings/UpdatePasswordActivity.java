/*
 * Changes the account password. The title-bar action checks the network and both fields, then
 * sends the old and new passwords with HttpRequest.updatePassword. On success, changeCallback
 * stores the returned access token and new password in Configuration and closes the screen. Both
 * the underlined link and onForget open ForgetActivity.
 */
package com.garritia.hd.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.NetworkUtil;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {
    Dialog loadingDialog;

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private TextView forgetText;

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initViews() {
        oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // turned back on after it, as the next line does.
        forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        forgetText.getPaint().setAntiAlias(true); // 抗锯齿
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initData() {
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpdatePasswordActivity.this, ForgetActivity.class));
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update_pwd;
    }

    @Override
    protected String getSubTitleText() {
        return "保存";
    }

    @Override
    protected void onSubTitleClick() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_open));
            return;
        }
        if (TextUtils.isEmpty(oldPwdInput.getText())) {
            showToast("请输入正确旧密码");
        } else if (TextUtils.isEmpty(newPwdInput.getText())) {
            showToast("请输入正确的新密码");
        } else if (newPwdInput.getText().length() > 16 || newPwdInput.getText().length() < 6) {
            showToast("新密码：6-16位字符");
        } else {
            loadingDialog = DialogUtils.showMessageDialog(this, "正在修改...", false);
            HttpRequest.updatePassword(oldPwdInput.getText().toString(), newPwdInput.getText().toString(), changeCallback);
        }
    }

    private FunClient.OnResponse changeCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            // Any exception while reading the reply, such as data lacking accessToken or newPass,
            // ends in 修改失败 and nothing is stored, because both values are read before either is
            // saved.
            try {
                if (result.isSuccess()) {
                    showToast(result.getExtra());
                    JSONObject data = result.getData();
                    String token = data.getString("accessToken");
                    String pwd = data.getString("newPass");
                    Configuration.setToken(token);
                    Configuration.setPassword(pwd);
                    finish();
                } else {
                    showToast(result.getExtra());
                }
            } catch (Exception e) {
                showToast("修改失败");
            } finally {
                DialogUtils.dismissDialog(loadingDialog);
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            showToast("修改失败,请重试");
            DialogUtils.dismissDialog(loadingDialog);
        }
    };

    /**
     * A second route to ForgetActivity besides the listener set in initData.
     */
    public void onForget(View view) {
        startActivity(new Intent(this, ForgetActivity.class));
    }
}
