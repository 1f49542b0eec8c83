/*
 * Shows the VIP plans a user can buy. initViews binds the three tab buttons, the list and the
 * swipe-refresh layout, and registers a receiver for the "finish_activity" broadcast. initContent
 * attaches an adapter to the shared vipTypes list, selects tab 1, turns the spinner on and
 * requests "/api/common/vip_type". The response listener refills the list from the parsed "vips"
 * array, or shows a toast and finishes on failure, and then ends loading. Tab clicks and the end
 * of loading both go through selectType, which keeps the chosen tab, the button highlights and the
 * adapter's pay type in step.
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
import com.garritia.hd.adapter.VipTypeAdapter;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.VipType;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.view.NoListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 购买VIP
 * 
 */
public class PurchaseVipActivity extends BaseActivity {

    private FinishActivityReceiver finishReceiver;
	private Button tabOneButton;
	private Button tabTwoButton;
	private Button tabThreeButton;
	/**
	 * Pay type shared by the tabs and the adapter; the code shown only ever sets 1, 2 or 3.
	 */
	int selectedType = 1;
	private NoListView vipListView;
	VipTypeAdapter vipAdapter;
	ArrayList<VipType> vipTypes;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Holds the spinner state last applied by setLoading, and is written only inside its delayed
	 * runnable.
	 */
	boolean refreshing;

    @Override
    protected void initContent() {
		vipTypes = new ArrayList<VipType>();
		vipAdapter = new VipTypeAdapter(this, vipTypes);
		vipListView.setAdapter(vipAdapter);

		selectType(1);
		vipAdapter.setPayType(selectedType);

		setLoading(true);
		requestVipTypes();
    }

    /**
     * Both the first load and every swipe-to-refresh come through here; each reply goes to
     * responseListener.
     */
    final void requestVipTypes() {
		HttpRequest.requestByUrl("/api/common/vip_type", responseListener);
	}

	final void setLoading(final boolean loading) {
		// The change is applied 300 ms later on the Looper of the calling thread, not right away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(loading);
				refreshing = loading;

				// When loading ends, the current tab is applied again so the adapter gets the pay
				// type after new items have arrived.
				if (!refreshing) {
					selectType(selectedType);
					vipAdapter.setPayType(selectedType);
				}
			}
		}, 300);
	}

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
		
		@Override
		public void onResponse(int requestId, Result result) {
			if (result.isSuccess()) {
	            try {
					ArrayList<VipType> types = JsonUtils.getInstance().parseArray(result.getData().getString("vips"), VipType.class);
					
					// The adapter was built on this same list object, so the list is refilled in
					// place rather than replaced.
					vipTypes.clear();
					vipTypes.addAll(types);
	            } catch (JSONException e) {
					e.printStackTrace();

					showToast("vip数据获取失败");
					finish();
				}
			} else {
				showToast("vip数据获取失败");
				finish();
			}

			// Runs after success and after both failure branches, so the spinner is switched off
			// even when the screen is finishing.
			setLoading(false);
		}

		@Override
		public void onError(int requestId, int errorCode) {
			showToast("vip数据获取失败");
			setLoading(false);
			finish();
		}
	};

    @Override
    protected String getTitleText() {
        return "购买VIP";
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_purchase_vip;
    }

    @Override
    protected void initViews() {
		tabOneButton = (Button) findViewById(R.id.btn_tab1);
		tabTwoButton = (Button) findViewById(R.id.btn_tab2);
		tabThreeButton = (Button) findViewById(R.id.btn_tab3);
		vipListView = (NoListView) findViewById(R.id.lv_vip);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        finishReceiver = new FinishActivityReceiver();
        // A broadcast with the action "finish_activity" closes this screen; onDestroy unregisters
        // the receiver.
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
    }
    
    private void selectType(int type) {
		selectedType = type;

		tabOneButton.setSelected(1 == type);
		tabTwoButton.setSelected(2 == type);
		tabThreeButton.setSelected(3 == type);

		// Each tab change also pushes the pay type to the adapter.
		vipAdapter.setPayType(selectedType);
	}

    @Override
    protected void initData() {
		tabOneButton.setOnClickListener(this);
		tabTwoButton.setOnClickListener(this);
		tabThreeButton.setOnClickListener(this);

		// Pulling down sends the request again, and the response listener's setLoading(false)
		// stops the spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestVipTypes();
			}
		});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.btn_tab1:
			selectType(1);
			break;
		case R.id.btn_tab2:
			selectType(2);
			break;
		case R.id.btn_tab3:
			selectType(3);
			break;
		default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initViews created a receiver.
        if (null != finishReceiver) {
			unregisterReceiver(finishReceiver);
		}
    }
    
    class FinishActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}
}
