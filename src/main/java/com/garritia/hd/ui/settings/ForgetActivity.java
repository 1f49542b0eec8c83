/*
 * Shows the activity_forget layout under the title 忘记密码 and sets up no views, content or data of
 * its own.
 */
package com.garritia.hd.ui.settings;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;

/**
 * 找回密码
 */
public class ForgetActivity extends BaseActivity {
    @Override
    protected String getTitleText() {
        return "忘记密码";
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget;
    }
}
