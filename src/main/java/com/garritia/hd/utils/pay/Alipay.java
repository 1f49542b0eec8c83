/*
 * pay runs the Alipay SDK's payV2 on an ExecutorHelper thread and posts the returned map to the
 * main thread. There, handleResult branches on resultStatus. On 9000 it reports to the server and
 * waits for its reply before telling the listener. On 6001 it reports a cancel directly, with no
 * server call. Any other status is reported to the server with its numeric code, and then a
 * failure follows whatever the server replies.
 */
package com.garritia.hd.utils.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.garritia.hd.base.ExecutorHelper;
import com.garritia.hd.entity.PayOrder;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Logger;

import java.util.Map;

/**
 * Pays an ALIPAY order with the Alipay SDK and reports the outcome to the server
 * (/api/pay/notify); the listener hears success only once the server has confirmed it, after the
 * "refresh_member_info" broadcast that makes the member page and share detail reload.
 */
public class Alipay {
    /** resultStatus of a paid order */
    private static final String STATUS_SUCCESS = "9000";
    /** resultStatus when the user cancelled */
    private static final String STATUS_CANCEL = "6001";

    private final Activity activity;
    private final onPayResultListener listener;
    /**
     * Bound to the main looper, so handleResult, the server calls and the cancel callback start on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity, onPayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Runs the SDK's blocking payV2 off the main thread; the result is handled on the main thread.
     */
    public void pay(final PayOrder order) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(order.getOrderInfo(), true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(order, result);
                    }
                });
            }
        });
    }

    private void handleResult(PayOrder order, Map<String, String> result) {
        // If "resultStatus" is missing, status is null: neither equals check matches, and
        // parseInt(null) throws, so the server gets code 0.
        String status = result.get("resultStatus");
        String payResult = result.get("result");
        Logger.debug("alipay resultStatus:" + status + " memo:" + result.get("memo"));
        if (STATUS_SUCCESS.equals(status)) {
            // Sends the order id, the SDK's raw "result" text and 9000 as the status code.
            HttpRequest.notifyPay(String.valueOf(order.getId()), payResult, 9000, new FunClient.OnResponse() {
                @Override
                public void onResponse(int requestType, Result response) {
                    if (response.isSuccess()) {
                        // The broadcast goes out before onPaySuccess, so receivers start reloading
                        // first.
                        activity.sendBroadcast(new Intent("refresh_member_info"));
                        listener.onPaySuccess("支付成功");
                    } else {
                        listener.onPayFailure(response.getExtra());
                    }
                }

                @Override
                public void onError(int requestCode, int errorCode) {
                    // The SDK reported payment, but the server could not be reached, so the
                    // listener gets a confirmation failure rather than success.
                    listener.onPayFailure("支付结果确认失败");
                }
            });
        } else if (STATUS_CANCEL.equals(status)) {
            // A cancel is not reported to the server.
            listener.onPayCancel("支付取消");
        } else {
            // For example, "4000" becomes 4000, while a non-numeric or null status stays 0.
            int code = 0;
            try {
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Copied into a final local because the anonymous callback below can only capture
            // final locals.
            final int failedCode = code;
            HttpRequest.notifyPay(String.valueOf(order.getId()), payResult, failedCode, new FunClient.OnResponse() {
                @Override
                public void onResponse(int requestType, Result response) {
                    // The server's reply is ignored, so the user sees the same failure text either
                    // way.
                    listener.onPayFailure("支付失败");
                }

                @Override
                public void onError(int requestCode, int errorCode) {
                    listener.onPayFailure("支付失败");
                }
            });
        }
    }

    public interface onPayResultListener {
        void onPaySuccess(String msg);

        void onPayFailure(String msg);

        void onPayCancel(String msg);
    }
}
