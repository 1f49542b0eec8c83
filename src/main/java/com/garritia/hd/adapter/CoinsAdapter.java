/*
 * Lists coin packages, each with a pay button, and drives the purchase of the chosen package. A
 * click asks the server for a payment order through HttpRequest.preCoinPay while a non-cancelable
 * dialog is showing. responseListener parses the returned PayOrder and hands it to the Alipay or
 * WXPay helper chosen by payType. payType is shared state set through setPayType and read both
 * when the request is sent and when the reply arrives. When Alipay reports success, the hosting
 * activity finishes with RESULT_OK.
 */
package com.garritia.hd.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.CoinType;
import com.garritia.hd.entity.PayOrder;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.pay.Alipay;
import com.garritia.hd.utils.pay.WXPay;

import java.util.List;

public class CoinsAdapter extends ArrayAdapter<CoinType> {
    BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Both payment helpers are created once per adapter and reused for every purchase.
     */
    WXPay wxPay ;
    /**
     * Progress dialog for the pending order request; every outcome of responseListener dismisses
     * it.
     */
    Dialog dialog;

    /**
     * 1 selects Alipay and 2 selects WXPay in responseListener; any other value still requests an
     * order but starts no payment.
     */
    int payType;

    Alipay alipay;

    public CoinsAdapter(BaseActivity activity, List<CoinType> types) {
        super(activity, 0, types);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        wxPay = new WXPay(activity);
        alipay = new Alipay(activity, new Alipay.onPayResultListener() {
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
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views are inflated and looked up only for new rows, and recycled rows reuse the
        // ViewHolder kept in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.coins_itemview, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.numberView = (TextView) view.findViewById(R.id.tv_coins);
            viewHolder.discountView = (TextView) view.findViewById(R.id.tv_discount);
            viewHolder.priceButton = (Button) view.findViewById(R.id.btn_pay);

            view.setTag(viewHolder);
        }
        bindItem(getItem(position), (ViewHolder) view.getTag());
        return view;
    }

    private void bindItem(CoinType type, ViewHolder holder) {
        holder.numberView.setText(type.getNumber() + "币");
        holder.priceButton.setText(type.getPrice() + "元");
        // The discount label is hidden when the discount is empty or null and shown again
        // otherwise, because a recycled row may have hidden it.
        if (TextUtils.isEmpty(type.getDiscount())) {
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText(type.getDiscount());
        }

        holder.priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a setPayType call made after binding still
                // applies.
                requestPayOrder(payType, type);
            }
        });
    }

    private void requestPayOrder(int payType, CoinType type) {
        dialog = DialogUtils.showMessageDialog(activity, "正在请求支付...", false);
        HttpRequest.preCoinPay(payType, type, responseListener);
    }

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onError(int requestCode, int errorCode) {
            activity.showToast("订单生成失败,请重试...");
            DialogUtils.dismissDialog(dialog);
        }

        @Override
        public void onResponse(int requestCode, Result result) {
            try {
                if (result.isSuccess()) {
                    // The data is turned back into a string and parsed into a PayOrder, and a
                    // parse failure lands in the catch below.
                    String jsonData = result.getData().toString();
                    PayOrder order = JsonUtils.getInstance().parseObject(jsonData, PayOrder.class);
                    if (payType == 1) {
                        alipay.pay(order);
                    } else if (payType == 2){
                        wxPay.pay(order);
                    }
                    activity.showToast("正在支付...");
                } else {
                    activity.showToast(result.getExtra());
                }

                // The dialog is dismissed in every branch, including the exception path, so it
                // does not stay open after a reply.
                DialogUtils.dismissDialog(dialog);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.dismissDialog(dialog);
                activity.showToast("订单生成失败,请重试...");
            }
        }
    };

    public void setPayType(int payType) {
        this.payType =payType;
    }

    public class ViewHolder {
        TextView numberView;
        TextView discountView;
        Button priceButton;

        protected ViewHolder() {
        }
    }
}
