/*
 * Handles the /api/money/info reply for MessageRecordFragment. It writes the member's coin count
 * and VIP state into the fragment and re-enables its withdraw button.
 */
package com.garritia.hd.ui.message;

import com.garritia.hd.entity.Member;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.JsonUtils;

class MoneyResponseListener implements FunClient.OnResponse {
    final MessageRecordFragment fragment;

    MoneyResponseListener(MessageRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int tag, int errorCode) {
        // A failed request disables the button.
        fragment.showToast("会员信息获取失败");
        fragment.mTvWithdraw.setEnabled(false);
    }

    @Override
    public void onResponse(int tag, Result result) {
        // On success, coinNum takes the member's coins, and isVip ends up as whether vipExpire
        // lies in the future. A failed result leaves both unchanged.
        if (result.isSuccess()) {
            Member member = JsonUtils.getInstance().parseObject(result.getData().toString(), Member.class);
            fragment.coinNum = member.getCoin();
            fragment.isVip = fragment.coinNum > 0;
            boolean vipValid = AppUtils.isFuture(member.getVipExpire());
            fragment.isVip = vipValid;
        }
        // This line runs for failed results too, so any answer that reaches onResponse makes the
        // button clickable again.
        fragment.mTvWithdraw.setEnabled(true);
    }
}
