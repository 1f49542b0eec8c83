/*
 * Sells display time for coins: the user types a coin count, the screen shows the same number of
 * minutes, and the confirm handler sends a coin purchase. The coin balance is fetched from
 * /api/money/info on open, after a purchase that leaves the screen up, and after a top-up or VIP
 * screen returns RESULT_OK, and it is written into the input hint. Both requests share
 * loadingDialog, so each callback closes whichever dialog was opened last. While a dialog is
 * shown, the back key cancels a request instead of leaving.
 */
package com.garritia.hd.ui.rank;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.Member;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.ui.personal.PurchaseCoinsActivity;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import me.drakeet.materialdialog.MaterialDialog;

/**
 * Lets the user spend coins to be shown, one minute per coin, and refreshes the coin balance from
 * the server on open and after each top-up or purchase that leaves the screen open.
 */
public class DisplayMineActivity extends BaseActivity {
    TextView minuteText;
    EditText coinInput;
    /**
     * Last value the input watcher accepted, and the amount purchaseCoins sends; clearing the
     * field does not reset it.
     */
    int coinCount;

    Dialog loadingDialog;
    /**
     * Cap the input watcher enforces. infoCallback sets it to the balance only long enough to
     * format the hint, then puts 9999 back, so the cap stays 9999.
     */
    int maxCoins = 9999;
    /**
     * Upsell dialog from status 5011 or 5012, kept so onActivityResult can close it when the user
     * returns from a top-up or VIP purchase.
     */
    private MaterialDialog resultDialog;

    @Override
    protected String getTitleText() {
        return "展示我";
    }

    @Override
    protected void initViews() {
        minuteText = (TextView) findViewById(R.id.minute_count);
        coinInput = (EditText) findViewById(R.id.coin_input);
    }

    @Override
    protected void initContent() {
        // Shows the 9999 cap until loadCoinInfo replaces the hint with the fetched balance.
        coinInput.setHint(String.format(getString(R.string.please_input_right_coin_count), maxCoins));
        loadCoinInfo();
    }

    @Override
    protected void initData() {
        coinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Each edit recomputes minutes at one per coin, so typing 30 shows 30分钟 and
                    // stores coinCount = 30.
                    int value = Integer.parseInt(s.toString());
                    // Typing 12000 shows the toast and writes 9999 back. That setText fires this
                    // watcher again with 9999, which takes the else branch and sets coinCount to
                    // 9999.
                    if (value > maxCoins) {
                        showToast("输入金额不能大于" + maxCoins);
                        coinInput.setText("" + maxCoins);
                        minuteText.setText(maxCoins + "分钟");
                        // Puts the cursor after the rewritten digits so further typing continues
                        // at the end.
                        coinInput.setSelection(coinInput.getText().length());
                    } else {
                        coinCount = value;
                        minuteText.setText(value + "分钟");
                    }
                } else {
                    // Only the minute label resets here; coinCount keeps its previous value, and
                    // purchaseCoins rejects the empty field separately.
                    minuteText.setText("0分钟");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts a purchase only once the watcher has stored a positive count; purchaseCoins then
     * checks the field text again.
     */
    public void ok(View view) {
        if (coinCount > 0) {
            purchaseCoins();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_display_mine;
    }

    @Override
    protected String getSubTitleText() {
        return "充金币";
    }

    @Override
    protected void onSubTitleClick() {
        // 10252 is one of the three codes that onActivityResult answers with a balance reload when
        // the top-up screen returns RESULT_OK.
        startActivityForResult(new Intent(this, PurchaseCoinsActivity.class), 10252);

    }

    private void purchaseCoins() {
        if (TextUtils.isEmpty(coinInput.getText())) {
            showToast("请输入购买金币数");
        } else {
            try {
                // only checks that the input is a valid number
                Integer.parseInt(coinInput.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showToast("请输入正确的金币数");
                return;
            }
            loadingDialog = DialogUtils.showMessageDialog(this, "正在购买...", false);
            // Sends coinCount from the watcher rather than the text parsed above, which is only
            // validated; purchaseCallback handles the reply.
            HttpRequest.buyTopByCoin("coin", coinCount, purchaseCallback);
        }
    }

    /**
     * A failed request shows "购买失败" and closes the loading dialog.
     */
    private FunClient.OnResponse purchaseCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            // The purchase dialog is dismissed before loadCoinInfo replaces loadingDialog with its
            // own dialog.
            DialogUtils.dismissDialog(loadingDialog);
            if (result.isSuccess()) {
                handlePurchaseResult(result);
                // status 0 has closed the screen, so there is nothing left to refresh
                if (!isFinishing()) loadCoinInfo();
            } else {
                showToast(result.getExtra());
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            showToast("购买失败");
            DialogUtils.dismissDialog(loadingDialog);
        }
    };

    private void handlePurchaseResult(Result result) {
        if (result != null) {
            // Only statuses 0, 5011 and 5012 act; any other status leaves the screen unchanged
            // with no message. 5011 offers VIP and 5012 offers a coin top-up, and each starts a
            // screen whose RESULT_OK reloads the balance.
            switch (result.getStatus()) {
                case 0:
                    showToast("购买成功");
                    // RESULT_OK tells the opening screen the purchase went through before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 5011:
                    resultDialog = DialogUtils.showMaterialDialog(this, null, result.getExtra(), "取消", "成为VIP", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(DisplayMineActivity.this, PurchaseVipActivity.class), 10122);
                        }
                    });
                    break;
                case 5012:
                    resultDialog = DialogUtils.showMaterialDialog(this, null, result.getExtra(), "取消", "金币充值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(DisplayMineActivity.this, PurchaseCoinsActivity.class), 10123);
                        }
                    });
                    break;
            }
        }
    }

    final void loadCoinInfo() {
        // Replaces loadingDialog, so onBackPressed and infoCallback then act on this refresh
        // dialog.
        loadingDialog = DialogUtils.showMessageDialog(this, "正在刷新数据...", true);
        HttpRequest.requestByUrl("/api/money/info", infoCallback);
    }

    private FunClient.OnResponse infoCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            if (result.isSuccess()) {
                String data = result.getData().toString();
                Member member = JsonUtils.getInstance().parseObject(data, Member.class);
                maxCoins = member.getCoin();
                coinInput.setHint(String.format(getString(R.string.please_input_right_coin_count), maxCoins));
                maxCoins = 9999;
            }
            // Runs for both successful and unsuccessful replies, so the refresh dialog closes
            // either way.
            DialogUtils.dismissDialog(loadingDialog);
        }

        @Override
        public void onError(int requestCode, int errorCode) {

        }
    };

    @Override
    public void onBackPressed() {
        // While a dialog is up, back cancels request code 1024 through FunHttpManager and keeps
        // the screen open; once the dialog is gone, back leaves normally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            FunHttpManager.getInstance().cancelRequest(1024);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing. A RESULT_OK from a top-up or VIP screen closes
        // any upsell dialog and refreshes the balance.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10122:
                case 10123:
                case 10252:
                    DialogUtils.dismissMaterialDialog(resultDialog);
                    loadCoinInfo();
                    break;
            }
        }
    }
}
