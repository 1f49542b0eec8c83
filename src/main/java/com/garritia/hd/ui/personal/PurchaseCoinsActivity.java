/*
 * Loads the coin packages from the server into a list and lets the user switch between two payment
 * tabs. initContent wires the adapter to the shared coinTypes list, selects the first tab and
 * starts loading; a swipe reloads the list. Any failure (no network, error result, empty or
 * unparsable data) shows a toast and closes the screen. A "finish_activity" broadcast also closes
 * it; the receiver is registered in initViews and removed in onDestroy.
 */
package com.garritia.hd.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import com.garritia.hd.R;
import com.garritia.hd.adapter.CoinsAdapter;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.CoinType;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.view.NoListView;

import java.util.ArrayList;

import org.json.JSONException;

public class PurchaseCoinsActivity extends BaseActivity {


    SwipeRefreshLayout refreshLayout;

    private NoListView listView;
    private Button firstTabButton;
    private Button secondTabButton;

    CoinsAdapter coinsAdapter;
    /**
     * The same list object is given to CoinsAdapter, so the response code changes it in place and
     * then notifies the adapter.
     */
    ArrayList<CoinType> coinTypes;

    /**
     * One more than the tab index: tab 0 gives 1 and tab 1 gives 2.
     */
    private int selectedType;


    private BroadcastReceiver finishReceiver;

    @Override
    protected void initContent() {
        // Uses listView and the tab buttons, so it needs initViews to have run first.
        coinTypes = new ArrayList<>();
        coinsAdapter = new CoinsAdapter(this, coinTypes);
        listView.setAdapter(coinsAdapter);
        selectTab(0);

        setRefreshing(true);
        refreshData();
    }

    @Override
    protected String getTitleText() {
        return "购买金币";
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (NoListView) findViewById(R.id.list_view);
        firstTabButton = (Button) findViewById(R.id.tab_btn_1);
        secondTabButton = (Button) findViewById(R.id.tab_btn_2);

        finishReceiver = new FinishActivityReceiver();
        // Any sender of "finish_activity" can close this screen; the matching unregister is in
        // onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
    }

    @Override
    protected void initData() {
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    final void refreshData() {

        // Without a network the screen closes instead of showing an empty list.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.pull_to_refresh_network_label));
            setRefreshing(false);
            finish();
        } else {
            requestCoinTypes();
        }
    }

    private void requestCoinTypes() {
        HttpRequest.requestByUrl("/api/common/coin_type", responseListener);
    }

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            if (result.isSuccess()) {
                try {
                    ArrayList<CoinType> data = JsonUtils.getInstance().parseArray(result.getData().getString("coins"), CoinType.class);
                    // A null or empty list counts as a failure, so the screen is never left with
                    // no packages.
                    if (data != null && data.size() > 0) {
                        coinTypes.clear();
                        coinTypes.addAll(data);
                        coinsAdapter.notifyDataSetChanged();
                    } else {
                        showToast("数据获取失败");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("数据获取失败");
                    finish();
                } finally {
                    setRefreshing(false);
                }

            } else {
                showToast(result.getExtra());
                finish();
            }
            // Also runs in the success branch after the finally block, so the spinner is stopped
            // in every outcome.
            setRefreshing(false);
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            setRefreshing(false);
            showToast("数据获取失败");
            finish();
        }
    };

    private void selectTab(int type) {
        firstTabButton.setSelected(type == 0);
        secondTabButton.setSelected(type == 1);
        // The adapter is told the pay type each time, so switching tabs changes how the same list
        // is shown without a new request.
        selectedType = type + 1;
        coinsAdapter.setPayType(selectedType);
    }

    /**
     * Each call posts the change 300 ms later on a new Handler rather than applying it at once.
     */
    final void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        }, 300);

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_purchase_coins;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tab_btn_1:
                selectTab(0);
                break;
            case R.id.tab_btn_2:
                selectTab(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if initViews never ran.
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);
    }

    /**
     * Closes the screen on any intent it receives, whatever its extras.
     */
    class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }


}
