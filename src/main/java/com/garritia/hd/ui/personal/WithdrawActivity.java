/*
 * Collects and submits a coin withdrawal. initViews reads the balance and finds the inputs, and
 * initContent shows the balance. The header's "提交" action (onSubTitleClick) checks the network,
 * validates the fields in a fixed order and records the amount. It then shows a loading dialog and
 * sends the request. withdrawCallback closes that dialog and either finishes with the result or
 * shows the server's message, and onDestroy cancels a request that is still pending.
 */
package com.garritia.hd.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.UIUtils;

/**
 * 提现: the user's coins come in the extra "coinNum"; the form takes the receiving account, the
 * coins to withdraw (1..coinNum) and a mobile number and sends them with HttpRequest.withdraw.
 * On success it returns RESULT_OK with the withdrawn coins in the extra "withdrawCount".
 */
public class WithdrawActivity extends BaseActivity {

    /** HttpRequest.withdraw's request id. */
    private static final int REQUEST_WITHDRAW = 10155;

    /**
     * Defaults to 0 when the extra is missing, which makes every submit stop at the "没有可提现的金币"
     * check.
     */
    private int coinNum;
    /**
     * Set just before sending, so the callback returns the amount that was submitted even if the
     * input changes meanwhile.
     */
    private int withdrawCount;

    private TextView coinsText;
    private EditText accountInput;
    private EditText coinInput;
    private EditText mobileInput;
    /**
     * Shown in onSubTitleClick and dismissed in both callback methods.
     */
    Dialog loadingDialog;

    @Override
    protected String getTitleText() {
        return "提现";
    }

    @Override
    protected String getSubTitleText() {
        return "提交";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initViews() {
        coinNum = getIntent().getIntExtra("coinNum", 0);
        coinsText = (TextView) findViewById(R.id.tv_withdraw_coins);
        accountInput = (EditText) findViewById(R.id.et_withdraw_account);
        coinInput = (EditText) findViewById(R.id.et_withdraw_coin);
        mobileInput = (EditText) findViewById(R.id.et_withdraw_mobile);
    }

    @Override
    protected void initContent() {
        coinsText.setText("可提现金币：" + coinNum);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onSubTitleClick() {
        // Checked before any field is read, so without a network no validation toast appears.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_open));
            return;
        }
        String account = accountInput.getText().toString().trim();
        String coinText = coinInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        // Input too large for an int, such as "99999999999", also throws NumberFormatException and
        // leaves coins at 0.
        int coins = 0;
        try {
            coins = Integer.parseInt(coinText);
        } catch (NumberFormatException e) {
            // empty or not a number: caught by the range check below
        }
        // Only the first failing check shows a toast; for example, coinNum 50 and input "60" gives
        // "提现金币数量为1到50".
        if (TextUtils.isEmpty(account)) {
            showToast("请输入收款账号");
        } else if (coinNum < 1) {
            showToast("没有可提现的金币");
        } else if (coins < 1 || coins > coinNum) {
            showToast("提现金币数量为1到" + coinNum);
        } else if (!mobile.matches("1\\d{10}")) {
            showToast("请输入正确的手机号码");
        } else {
            UIUtils.hideKeyboard(this);
            withdrawCount = coins;
            loadingDialog = DialogUtils.showMessageDialog(this, "正在提交...", false);
            // The parsed int is sent as text, so an input of "007" goes out as "7".
            HttpRequest.withdraw(account, String.valueOf(coins), mobile, withdrawCallback);
        }
    }

    private FunClient.OnResponse withdrawCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            DialogUtils.dismissDialog(loadingDialog);
            // Only errcode 0 is a withdrawal: isSuccess() also accepts 5011 (needs VIP) and 5012
            // (not enough coins), which are refusals here.
            if (result.getStatus() == 0) {
                showToast(result.getExtra());
                setResult(RESULT_OK, new Intent().putExtra("withdrawCount", withdrawCount));
                finish();
            } else {
                // Also reached for statuses that isSuccess() accepts but this screen treats as
                // refusals; the activity stays open for another try.
                showToast(result.getExtra());
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            DialogUtils.dismissDialog(loadingDialog);
            // Fixed text, because no server message is available on a transport error.
            showToast("提现失败，请重试");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, not only when a request is pending.
        FunHttpManager.getInstance().cancelRequest(REQUEST_WITHDRAW);
    }
}
