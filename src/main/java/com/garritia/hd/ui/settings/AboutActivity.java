/*
 * Shows the installed app's version name as soon as the views are found, and a button starts an
 * update check through UpdateManager.
 */
package com.garritia.hd.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.http.update.UpdateManager;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private Button updateButton;

    @Override
    protected String getTitleText() {
        return "关于";
    }

    @Override
    protected void initViews() {
        updateButton = (Button) findViewById(R.id.btn_update);
        versionText = (TextView) findViewById(R.id.version_name);
        versionText.setText(getVersionName());
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void initData() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().checkUpdate(AboutActivity.this, true);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    /**
     * Reads this package's versionName from PackageManager. Any exception, such as the package
     * lookup failing, is logged and the text 获取失败 is returned instead.
     */
    public String getVersionName() {

        String version;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "获取失败";
        }
        return version;
    }
}
