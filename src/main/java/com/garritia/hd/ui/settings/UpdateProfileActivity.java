package com.garritia.hd.ui.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.utils.UIUtils;

/**
 * Edits one profile text for ProfileActivity: extra "type" 1 昵称 (name), 2 描述 (userDesc),
 * 3 爱好 (favorite). Starts with the logged-in user's current value; "保存" returns RESULT_OK
 * with the new text in the extra "result". ProfileActivity sends it to the server.
 */
public class UpdateProfileActivity extends BaseActivity {

    /**
     * 1 is the name and 2 the description; any other value is treated as the hobby (爱好) in the
     * title, hint and start value.
     */
    private int type;
    private EditText valueInput;

    @Override
    protected String getTitleText() {
        switch (type) {
            case 1:
                return "修改昵称";
            case 2:
                return "修改描述";
            default:
                return "修改爱好";
        }
    }

    @Override
    protected String getSubTitleText() {
        return "保存";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update_profile;
    }

    @Override
    protected void initViews() {
        // read here: getTitleText runs after initViews
        type = getIntent().getIntExtra("type", 1);
        valueInput = (EditText) findViewById(R.id.et_profile_value);
        // the description may take several lines
        valueInput.setSingleLine(type != 2);
    }

    @Override
    protected void initContent() {
        User user = UserManager.getInstance().getUser();
        String value = null;
        if (user != null) {
            // With no logged-in user the field starts empty and only the hint shows.
            value = type == 1 ? user.getName() : (type == 2 ? user.getUserDesc() : user.getFavorite());
        }
        valueInput.setHint(type == 1 ? "请输入昵称" : (type == 2 ? "介绍一下自己" : "请输入爱好"));
        if (value != null) {
            valueInput.setText(value);
            // The cursor goes to the end of the text so typing appends to it.
            valueInput.setSelection(valueInput.getText().length());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onSubTitleClick() {
        String value = valueInput.getText().toString().trim();
        // Only the name must be non-empty; an empty description or hobby is returned as "".
        if (type == 1 && TextUtils.isEmpty(value)) {
            showToast("昵称不能为空");
            return;
        }
        UIUtils.hideKeyboard(this);
        // The text is already trimmed; saving it is left to the caller.
        setResult(RESULT_OK, new Intent().putExtra("result", value));
        finish();
    }
}
