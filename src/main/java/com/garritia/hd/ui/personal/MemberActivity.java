/*
 * Member screen that shows the coin balance and the VIP time left, and opens pages for buying
 * coins, buying VIP and withdrawing. loadMemberInfo is the single reload path. It refreshes the
 * online config, which decides whether the withdraw button and its list are shown, then disables
 * withdraw and requests the money info. The response listener fills the coin and expiry texts and
 * re-enables the button. A reload starts from initContent, a swipe, a new intent, a
 * "refresh_member_info" broadcast, or a successful result from one of the three child pages. The
 * loading flag and the spinner change together through setRefreshState, always 300 ms after the
 * call.
 */
package com.garritia.hd.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.garritia.hd.R;
import com.garritia.hd.adapter.MemberAdapter;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.Member;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.view.NoListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {
    @Override
    protected String getTitleText() {
        return "";
    }

    SwipeRefreshLayout refreshLayout;

    TextView coinText;

    TextView vipExpireText;

    private NoListView baseList;

    private NoListView withdrawList;

    TextView withdrawButton;

    /**
     * baseItems holds the fixed member_base_list strings and withdrawItems is refilled by
     * refreshOnlineConfig. The adapters keep these same lists, so refilling them in place and
     * notifying is enough.
     */
    private ArrayList<String> baseItems;
    ArrayList<String> withdrawItems;
    private MemberAdapter baseAdapter;
    MemberAdapter withdrawAdapter;
    /**
     * Set only inside setRefreshState's delayed runnable, so it lags each call by 300 ms.
     */
    boolean loading;
    private RefreshReceiver refreshReceiver;

    /**
     * Last coin balance from the server, adjusted locally after a withdrawal and passed to
     * WithdrawActivity as coinNum.
     */
    int coinCount = 0;

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_swipe_layout);

        coinText = (TextView) findViewById(R.id.coin_text);
        baseList = (NoListView) findViewById(R.id.base_list);
        withdrawList = (NoListView) findViewById(R.id.withdraw_list);

        vipExpireText = (TextView) findViewById(R.id.vip_expire_text);
        withdrawButton = (TextView) findViewById(R.id.withdraw_button);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while a load is running does not start a second load; it only schedules
                // the spinner to turn off.
                if (!loading) {
                    loadMemberInfo();
                } else {
                    setRefreshState(false);
                }
            }
        });
    }

    final void setRefreshState(final boolean refreshing) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = refreshing;
                refreshLayout.setRefreshing(loading);
            }
        }, 300L);
    }

    @Override
    protected void initContent() {
        // Withdraw stays disabled until the first member response arrives.
        withdrawButton.setEnabled(false);
        baseItems = new ArrayList<>();
        withdrawItems = new ArrayList<>();
        fillArray(baseItems, R.array.member_base_list);
        fillArray(withdrawItems, R.array.member_special);
        baseAdapter = new MemberAdapter(this, baseItems);
        withdrawAdapter = new MemberAdapter(this, withdrawItems);
        baseList.setAdapter(baseAdapter);
        withdrawList.setAdapter(withdrawAdapter);

        refreshReceiver = new RefreshReceiver(this);
        // Registered here and unregistered in onDestroy, so broadcasts reload the data only while
        // the activity exists.
        this.registerReceiver(this.refreshReceiver, new IntentFilter("refresh_member_info"));
        setRefreshState(true);
        loadMemberInfo();
    }

    private void fillArray(ArrayList<String> items, int arrayId) {
        // The list is cleared before copying, so a refill replaces the entries instead of
        // appending to them.
        String[] entries = getResources().getStringArray(arrayId);
        items.clear();
        for (String str : entries) {
            items.add(str);
        }
    }

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestId, Result result) {
            if (result.isSuccess()) {
                Member member = JsonUtils.getInstance().parseObject(result.getData().toString(), Member.class);
                coinText.setText((coinCount = member.getCoin()) + "");
                // Passes the current time and the VIP expiry; an expired or missing expiry yields
                // the empty value that onWithdraw checks.
                vipExpireText.setText(formatRemainingTime(Calendar.getInstance().getTime(), member.getVipExpire()));
            }
            // Re-enabled even when the result is not a success, so withdraw becomes available
            // after any answered request.
            withdrawButton.setEnabled(true);
            setRefreshState(false);
        }

        @Override
        public void onError(int requestId, int errorCode) {
            // An error closes the screen after the toast, and the runnable that turns the spinner
            // off is still posted 300 ms later.
            showToast("会员信息获取失败");
            finish();
            setRefreshState(false);
        }
    };

    final void loadMemberInfo() {
        // Asks the config agent for fresh values, and the listener calls refreshOnlineConfig when
        // they arrive. The direct call below applies the values already held.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        refreshOnlineConfig();
        withdrawButton.setEnabled(false);
        HttpRequest.requestByUrl("/api/money/info", this.responseListener);
    }

    final void refreshOnlineConfig() {
        // Posted to the UI thread because it changes views and is also called from the config
        // listener callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String canWithdraw = OnlineConfigAgent.getInstance().getConfigParams(MemberActivity.this, "canWithdraw");
                if (canWithdraw != null) {
                    int canWithdrawValue = 0;
                    try {
                        canWithdrawValue = Integer.parseInt(canWithdraw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the value 1 shows the withdraw button with the member_special list. Any
                    // other number, or a value that fails to parse and so stays 0, hides the
                    // button and switches the list to member_end.
                    if (canWithdrawValue == 1) {
                        withdrawButton.setVisibility(View.VISIBLE);
                        fillArray(withdrawItems, R.array.member_special);
                    } else {
                        withdrawButton.setVisibility(View.INVISIBLE);
                        fillArray(withdrawItems, R.array.member_end);
                    }
                    withdrawAdapter.notifyDataSetChanged();
                } else {
                    // With no canWithdraw value the button is hidden, but the list keeps its
                    // current entries.
                    withdrawButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Marks that no VIP time remains; onWithdraw compares the shown text against it.
     */
    private String emptyValue = "";

    // Builds the remaining days and leftover hours until the expiry date
    public String formatRemainingTime(Date now, Date expire) {
        String remaining;
        if (expire != null && !isNotBefore(now, expire) && expire != null) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);
            Calendar expireCalendar = Calendar.getInstance();
            expireCalendar.setTime(expire);
            // Example: with 53 hours between the two dates, 53 / 24 gives 2 days and 53 % 24 gives
            // 5 hours, joined as "25" with no separator. Both parts truncate toward zero.
            remaining = (int) ((expireCalendar.getTime().getTime() - nowCalendar.getTime().getTime())
                / 1000L / 60L / 60L / 24L) + ""
                + (int) ((expireCalendar.getTime().getTime() - nowCalendar.getTime().getTime())
                / 1000L / 60L / 60L) % 24 + "";
        } else {
            remaining = emptyValue;
        }

        return remaining;
    }

    /**
     * True when first is equal to or later than second, comparing the Calendar instants. Equal
     * times count as not before, so an expiry at exactly the current time gives the empty value.
     */
    public boolean isNotBefore(Date first, Date second) {
        Calendar firstCalendar = Calendar.getInstance();
        Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        secondCalendar.setTime(second);
        return firstCalendar.compareTo(secondCalendar) >= 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member;
    }

    public void onWithdraw(View view) {
        // Withdrawing is refused while the expiry text equals the empty value, that is, when no
        // VIP time remains.
        if (emptyValue.equals(this.vipExpireText.getText().toString())) {
            showToast("");
        } else {
            // Request code 1004 routes the return to the branch in onActivityResult that deducts
            // the withdrawn coins.
            this.startActivityForResult((new Intent(this, WithdrawActivity.class))
                .putExtra("coinNum", this.coinCount), 1004);
        }
    }

    public void onBuyCoins(View view) {
        startActivityForResult((new Intent(this, PurchaseCoinsActivity.class)), 1003);
    }

    public void onBuyVip(View view) {
        startActivityForResult((new Intent(this, PurchaseVipActivity.class)), 1002);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity triggers the same reload as a broadcast.
        setRefreshState(true);
        loadMemberInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns reload; a cancelled child page leaves the shown data unchanged.
        if (resultCode == RESULT_OK) {
            int withdrawCount;
            switch (requestCode) {
                case 1002:
                    setRefreshState(true);
                    loadMemberInfo();
                    // After a VIP purchase, an event with code 3 is posted on the default EventBus
                    // for other subscribers.
                    EventBus.getDefault().post(new SimpleEvent(3));
                    return;
                case 1003:
                    setRefreshState(true);
                    loadMemberInfo();
                    return;
                case 1004:
                    setRefreshState(true);
                    withdrawCount = data.getIntExtra("withdrawCount", 0);
                    // Deducting locally shows the new balance at once, and loadMemberInfo
                    // overwrites it with the server value when that arrives. For example, 100
                    // coins with a withdrawCount of 30 shows 70.
                    this.coinCount -= withdrawCount;
                    coinText.setText(coinCount + "");
                    loadMemberInfo();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.refreshReceiver != null) {
            this.unregisterReceiver(this.refreshReceiver);
        }
        // Removes the listener set in loadMemberInfo, so config that arrives after destruction
        // does not touch this activity's views.
        OnlineConfigAgent.getInstance().removeOnlineConfigListener();
    }

    UmengOnlineConfigureListener onlineConfigListener = new UmengOnlineConfigureListener() {
        @Override
        public void onDataReceived(JSONObject json) {
            Logger.debugWithTag("OnlineConfig", "json=" + json);
            refreshOnlineConfig();
        }
    };

    /**
     * Holds the activity in a field and runs the same reload as a swipe, without checking the
     * loading flag.
     */
    class RefreshReceiver extends BroadcastReceiver {
        final MemberActivity activity;

        RefreshReceiver(MemberActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.setRefreshState(true);
            activity.loadMemberInfo();
        }
    }

}
