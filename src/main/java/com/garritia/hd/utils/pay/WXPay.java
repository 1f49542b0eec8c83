/*
 * Builds a WeChat Open SDK pay request from an order's server-supplied parameters and hands it to
 * the WeChat app. pay logs the order, copies its fields into the one reused PayReq, stores the
 * order and partner ids in Configuration, then registers and sends. Any exception in those steps
 * is caught and reported with a toast.
 */
package com.garritia.hd.utils.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garritia.hd.entity.PayOrder;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.ToastUtil;

public class WXPay {
	private final IWXAPI api;
	private final PayReq payReq;
	private Context context;

	public WXPay(Context context) {
		this.api = WXAPIFactory.createWXAPI(context, null);
		payReq = new PayReq();
		this.context = context;
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void pay(PayOrder order) {
		try {
			Logger.debug(order.toString());
			fillPayReq(order);
			sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "\u652f\u4ed8\u5931\u8d25");
		}
	}

	private void fillPayReq(PayOrder order) {
		payReq.appId = order.getParams().getAppid();
		payReq.partnerId = order.getParams().getPartnerid();
		payReq.prepayId = order.getParams().getPrepayid();
		payReq.packageValue = order.getParams().get_package();
		payReq.nonceStr = order.getParams().getNoncestr();
		// PayReq carries the timestamp as a String, so the numeric value is converted.
		payReq.timeStamp = String.valueOf(order.getParams().getTimestamp());
		payReq.sign = order.getParams().getSign();
		// Stored as the two ids joined by "###"; for example, order id 42 with partner id "1900"
		// gives "42###1900".
		Configuration.setWxTempId(order.getId() + "###" +order.getParams().getPartnerid());
	}

	private void sendRequest() {
		// Registration runs again before every send. The send is attempted even if registration
		// fails, and each failure shows its own toast.
		boolean res = api.registerApp("YOUR_WECHAT_APP_ID");
		boolean sent = api.sendReq(payReq);
		if (!res){
			ToastUtil.showToast(context, "\u5fae\u4fe1\u6ce8\u518c\u5f02\u5e38");
		}
		if (!sent) {
			ToastUtil.showToast(context, "\u8bf7\u6c42\u5931\u8d25");
		}
	}
}
