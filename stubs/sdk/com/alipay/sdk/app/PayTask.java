package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Alipay SDK's payment call (billing; not served by any registry). Nothing is charged:
 * payV2 answers unpaid, resultStatus "6001" (the user cancelled). Only a test's own call
 * setTestResultStatus(status) changes what the next payV2 answers (e.g. "9000" paid, "4000" failed).
 * The result map has the SDK's keys resultStatus, result and memo.
 */
public class PayTask {

    private static String testResultStatus;

    /** The screen the SDK would show its payment pages over; the stand-in shows none. */
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the resultStatus the next payV2 call answers.
     */
    public static synchronized void setTestResultStatus(String status) {
        testResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = testResultStatus == null ? "6001" : testResultStatus;
        testResultStatus = null;
        return status;
    }

    /**
     * Blocking, like the SDK's: call it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // showLoading is ignored and nothing is shown over activity; the real SDK opens its
        // payment pages and, when showLoading is set, a loading view.
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
        result.put("memo", memo(status));
        return result;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付结果未知";
        }
    }

    /**
     * The SDK's result for a paid order: its app_pay_response with the order's out_trade_no (read from the
     * order string, directly or in biz_content) and a new trade_no.
     */
    private static String paidResult(String orderInfo) {
        String outTradeNo = "";
        for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = decode(pair.substring(eq + 1));
            if ("out_trade_no".equals(key)) {
                outTradeNo = value;
            } else if ("biz_content".equals(key) && TextUtils.isEmpty(outTradeNo)) {
                try {
                    outTradeNo = new JSONObject(value).optString("out_trade_no");
                } catch (JSONException e) {
                    outTradeNo = "";
                }
            }
        }
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date())
                + String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        try {
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("out_trade_no", outTradeNo)
                    .put("trade_no", tradeNo);
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return java.net.URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
