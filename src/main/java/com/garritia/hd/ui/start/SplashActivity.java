package com.garritia.hd.ui.start;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.BottomActivity;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.personal.LoginActivity;
import com.garritia.hd.ui.personal.RegisterActivity;
import com.garritia.hd.utils.Configuration;

/**
 * Launcher. With a stored token and user it goes straight on to MainActivity, handing over the
 * intent's data (picfun://detail?id=N links, which MainActivity resolves with SchemeWebSkip);
 * otherwise it offers 登录 and 注册.
 */
public class SplashActivity extends BottomActivity {

    private View buttonsLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        buttonsLayout = findViewById(R.id.ll_splash_buttons);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both a token and a cached user are needed; if either is missing the login and register
        // buttons are shown.
        if (!TextUtils.isEmpty(Configuration.getToken()) && UserManager.getInstance().getUser() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // Null when started from the launcher icon; MainActivity then gets no link to open.
            intent.setData(getIntent().getData());
            // A running MainActivity below gets the link through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finished so Back from MainActivity does not return to the splash.
            finish();
        } else {
            // The buttons appear only when there is no stored login.
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The splash stays below login and register, so Back returns to it.
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * No swipe-back on the launcher.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}
