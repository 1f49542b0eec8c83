/*
 * Shows the purchasable VIP membership options as list rows (a day-length icon, description,
 * discount and a price button) and starts the purchase when a price button is pressed. The
 * button's behavior follows payType, set through setPayType: type 3 buys with coins through
 * buyWithCoin and buyCallback, while other types ask the server for an order through requestPay
 * and orderCallback, which hands the parsed PayOrder to Alipay (1) or WXPay (2). The shared dialog
 * field holds the progress dialog shown before each request, and the callbacks dismiss it. A
 * successful Alipay payment or coin purchase sets RESULT_OK and finishes the activity.
 */
package com.garritia.hd.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.PayOrder;
import com.garritia.hd.entity.VipType;
import com.garritia.hd.http.FunClient.OnResponse;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.utils.pay.Alipay;
import com.garritia.hd.utils.pay.Alipay.onPayResultListener;
import com.garritia.hd.utils.pay.WXPay;

import java.util.ArrayList;

public class VipTypeAdapter extends ArrayAdapter<VipType> {

	private LayoutInflater inflater;
	/**
	 * Defaults to 0 until setPayType is called. 3 means coin pricing; in orderCallback, 1 selects
	 * Alipay and 2 selects WeChat, and other values start neither client.
	 */
	int payType;

	BaseActivity activity;
	/**
	 * Holds the progress dialog of the latest request so that the response callbacks can dismiss
	 * it.
	 */
	Dialog dialog;
	private Alipay alipay;

	private WXPay wxPay;
	
	public VipTypeAdapter(final BaseActivity activity, ArrayList<VipType> objects) {
		super(activity, 0, objects);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);

		// Only success sets RESULT_OK and closes the activity; failure and cancel just toast,
		// which leaves the list open for another try.
		alipay = new Alipay(activity, new onPayResultListener() {

			@Override
			public void onPaySuccess(String msg) {
				activity.showToast(msg);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void onPayFailure(String msg) {
				activity.showToast(msg);
			}

			@Override
			public void onPayCancel(String msg) {
				activity.showToast(msg);
			}
		});
		// WXPay is built with only the activity, so no payment result listener is registered here.
		wxPay = new WXPay(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created only when a row is inflated and is kept as the view's tag, so
		// recycled rows reuse it and bindView must reset every field and the click listener.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vip_type, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.container = (LinearLayout) convertView.findViewById(R.id.container);
			holder.limitDescText = (TextView) convertView.findViewById(R.id.vip_tag);
			holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.priceButton = (Button) convertView.findViewById(R.id.vip_price);
			convertView.setTag(holder);
		}
		bindView(getItem(position), (ViewHolder) convertView.getTag(), position);
		return convertView;
	}

	private void bindView(final VipType type, ViewHolder holder, final int position) {

		int dayRes = getDayIconRes(type.getLimitDay());
		holder.icon.setImageResource(dayRes);
		holder.limitDescText.setText(type.getLimitDesc());
		// pay type 3 buys with coins, the others with money
		String price = payType == 3 ? type.getCoin() + "个" : type.getPrice() + "元";
		holder.priceButton.setText(price);
		holder.discountText.setText(type.getDiscount());

		// The listener reads payType when clicked rather than when bound, so a later setPayType
		// still routes the click to the right purchase path.
		holder.priceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payType == 3) {
					buyWithCoin(type);
				} else {
					requestPay(payType, type);
				}
			}
		});
	}

	// icon resource for the membership length in days
	private int getDayIconRes(Integer key) {
		int iconRes;
		// The switch unboxes key, so a null limit day throws NullPointerException. Only 30, 90 and
		// 180 have their own icons; any other length, for example 365, gets ic_vip_other.
		switch (key) {
		case 30:
			iconRes = R.mipmap.ic_vip_30;
			break;
		case 90:
			iconRes = R.mipmap.ic_vip_90;
			break;
		case 180:
			iconRes = R.mipmap.ic_vip_180;
			break;
		default:
			iconRes = R.mipmap.ic_vip_other;
			break;
		}
		return iconRes;
	}

	public void setPayType(int payType) {
		this.payType = payType;
		// Rebinding every row switches the price labels between coins (for example "500个") and
		// yuan (for example "30元").
		notifyDataSetChanged();
	}

	final void requestPay(int type, VipType vipType) {
		// The dialog reference is replaced on every request, and orderCallback dismisses it on
		// success, server failure and network error.
		dialog = DialogUtils.showMessageDialog(activity, "正在请求支付...", false);
		HttpRequest.preVipPay(type, vipType, orderCallback);
	}

	private void buyWithCoin(VipType type) {
		dialog = DialogUtils.showMessageDialog(activity, "正在购买...", false);
		HttpRequest.buyVipByCoin(type.getVipType(), buyCallback);
	}

	private void payWithAlipay(PayOrder order) {
		this.alipay.pay(order);
	}

	final void payWithWeChat(PayOrder order) {
		this.wxPay.pay(order);
	}

	private OnResponse orderCallback = new OnResponse() {

		@Override
		public void onResponse(int requestCode, Result result) {
			// A null parsed order starts nothing and shows no toast. A parsing or payment-start
			// exception shows the retry toast, and the finally block dismisses the dialog in both
			// cases.
			if (result.isSuccess()) {
				try {
					PayOrder order = JsonUtils.getInstance().parseObject(result.getData().toString(), PayOrder.class);
					if (order != null) {
						switch (payType) {
						case 1:
							payWithAlipay(order);
							break;
						case 2:
							payWithWeChat(order);
							break;
						}
						// This toast appears after the hand-off whether or not payType matched a
						// client.
						activity.showToast("正在支付...");
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.showToast("订单生成失败,请重试");
				} finally {
					DialogUtils.dismissDialog(dialog);
				}
			} else {
				// On a non-success result, the server's message in getExtra is shown.
				activity.showToast(result.getExtra());
			}
			DialogUtils.dismissDialog(dialog);
		}

		@Override
		public void onError(int requestCode, int errorCode) {
			DialogUtils.dismissDialog(dialog);
			activity.showToast("订单生成失败,请重试");
		}
	};
	
	/**
	 * Mirrors the Alipay success path: on success it toasts the server message, sets RESULT_OK and
	 * finishes the activity; otherwise it only toasts.
	 */
	private OnResponse buyCallback = new OnResponse() {
		
		@Override
		public void onResponse(int requestCode, Result result) {
			DialogUtils.dismissDialog(dialog);
			if (result.isSuccess()) {
				ToastUtil.showToast(activity, result.getExtra());
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else {
				activity.showToast(result.getExtra());
			}
		}
		
		@Override
		public void onError(int requestCode, int errorCode) {
			activity.showToast("购买失败，请重试");
			DialogUtils.dismissDialog(dialog);
		}
	};

	/**
	 * Caches a row's child views so that getView looks each one up only once per inflated row.
	 */
	protected class ViewHolder {
		TextView discountText;
		TextView limitDescText;
		LinearLayout container;
		Button priceButton;
		ImageView icon;
	}

}
