/*
 * Collects free-text feedback and sends it with HttpRequest.sendFeedback when the title-bar action
 * is pressed, after checking the network and the text length. A message dialog stays up while the
 * request runs, and submitCallback closes it on every outcome. A successful send also closes the
 * screen.
 */
package com.garritia.hd.ui.settings;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.NetworkUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;
    Dialog loadingDialog;
    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    @Override
    protected void initViews() {
        contentInput = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }
    @Override
    protected String getSubTitleText() {
        return "发送";
    }

    @Override
    protected void onSubTitleClick() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_open));
            return;
        }
        if (TextUtils.isEmpty(contentInput.getText())) {
            showToast("输入内容不可为空");
        } else if (contentInput.getText().length() < 10) {
            showToast("内容不能小于10个字");
        } else {
            loadingDialog = DialogUtils.showMessageDialog(this, "正在提交...", true);
            HttpRequest.sendFeedback(contentInput.getText().toString(), submitCallback);
        }
    }

    private FunClient.OnResponse submitCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            // The server's extra text is shown whether or not the send succeeded. On success the
            // screen finishes first and the toast still appears.
            if (result.isSuccess()) finish();
            showToast(result.getExtra());
            DialogUtils.dismissDialog(loadingDialog);
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            DialogUtils.dismissDialog(loadingDialog);
            showToast("提交失败，请重试");
        }
    };
}
