/*
 * Logs a user in from an account and password form and then opens the main screen. initContent
 * pre-fills the stored credentials. login runs from the subtitle action or the password field's
 * keyboard action, checks the network and the input lengths, and then doLogin shows a loading
 * dialog and sends the request with id 1001. On success the shared response listener stores the
 * account, password, user id and token, clears the request cache, resumes push and starts the main
 * activity. On failure it shows a dialog or a toast, and it closes the loading dialog in every
 * case. onDestroy cancels request 1001.
 */
package com.garritia.hd.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.settings.AboutActivity;
import com.garritia.hd.ui.settings.ForgetActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {
    private final String TAG = LoginActivity.class.getSimpleName();

    EditText accountInput;

    EditText passwordInput;

    private TextView aboutText;
    private TextView forgetText;
    Dialog loadingDialog;
    MaterialDialog dialog;

    @Override
    protected String getTitleText() {
        return getString(R.string.login);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        accountInput = (EditText) findViewById(R.id.account);
        passwordInput = (EditText) findViewById(R.id.password);

        aboutText = (TextView) findViewById(R.id.about_text);
        forgetText = (TextView) findViewById(R.id.forget_text);
        underlineText(aboutText);
        underlineText(forgetText);

        // Labels the keyboard's action key with the login text; the listener set in initData runs
        // login when it is pressed.
        passwordInput.setImeActionLabel(getString(R.string.login), EditorInfo.IME_ACTION_DONE);
    }

    private void underlineText(TextView textView) {
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void initContent() {
        accountInput.setText(Configuration.getAccount());
        // Places the cursor after the pre-filled account so typing continues at its end.
        accountInput.setSelection(accountInput.getText().length());
        passwordInput.setText(Configuration.getPassword());
    }

    @Override
    protected void initData() {
        aboutText.setOnClickListener(this);
        forgetText.setOnClickListener(this);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field starts login, and returning true
                // consumes the event so it is not handled further.
                login();
                return true;
            }
        });

    }

    @Override
    protected String getSubTitleText() {
        return getString(R.string.login_register_tab);
    }

    @Override
    protected void onSubTitleClick() {
        login();
    }

    /**
     * The network is checked first, so a user who is offline gets only the network toast even when
     * the input is invalid.
     */
    final void login() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_available));
            return;
        }

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (!validateInput(account, password)) {
            return;
        }
        doLogin(account, password);
    }

    private void doLogin(String account, String password) {
        // Kept in a field because the response listener dismisses it once the request answers.
        loadingDialog = DialogUtils.showMessageDialog(this, getString(R.string.logging), true);
        // The id 1001 is the same one onDestroy cancels, which ties the request to this activity's
        // life.
        HttpRequest.login(1001, account, password, responseListener);
    }

    private boolean validateInput(String account, String password) {
        // Both bounds are inclusive: an account of 6 to 20 characters passes, so "abc12", with 5
        // characters, is rejected with the account hint.
        if (TextUtils.isEmpty(account) || account.length() < 6 || account.length() > 20) {
            showToast(getString(R.string.account_hint));
            return false;
        }

        // Passwords must have 6 to 16 characters; a 17-character one fails with the format toast
        // and no request is sent.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            showToast(getString(R.string.wrong_format));
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forget_text:
                startActivity(new Intent(this, ForgetActivity.class));
                break;

            case R.id.about_text:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestId, Result result) {
            User user;

            if (result.isSuccess()) {

                user = null;
                try {
                    user = JsonUtils.getInstance().parseObject(result.getData().getString("user"), User.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The credentials are read back from the inputs at response time, not taken from
                // the values sent with the request.
                Configuration.setAccount(accountInput.getText().toString());
                Configuration.setPassword(passwordInput.getText().toString());
                Configuration.setId(user.getUserId());
                // The access token is taken from the result's message field, not from the data
                // object.
                Configuration.setToken(result.getMessage());
                UserManager.getInstance().setUser(user);

                // Clearing the request cache after a login means responses cached during an
                // earlier session are not reused.
                RequestCacheManager.getInstance().clear();
                PushManager.getInstance().resumePush();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            } else if (result.getStatus() == 5021) {
                dialog = DialogUtils.showMaterialDialog(LoginActivity.this, "", result.getExtra(), null, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                showToast(result.getExtra());
            }

            // Reached on every result path, so the loading dialog opened in doLogin is always
            // closed.
            loadingDialog.dismiss();
        }

        @Override
        public void onError(int requestId, int errorCode) {
            showToast(getString(R.string.login_failed));
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the same id stops a pending login from calling back after the activity is
        // destroyed.
        FunHttpManager.getInstance().cancelRequest(1001);
    }

}
