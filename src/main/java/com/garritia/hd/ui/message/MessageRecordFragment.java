/*
 * Lists record messages (msgType 2) like its sibling pages and adds a withdraw button in its own
 * fragment_record layout. Each refresh start re-reads the online config, shows or hides the button
 * from the "canWithdraw" parameter, disables the button and requests /api/money/info.
 * MoneyResponseListener then fills coinNum and isVip and re-enables the button, while
 * OnlineConfigChangeListener reapplies the visibility when new config arrives. A tap opens
 * WithdrawActivity with the coin count only for VIP members. Besides scroll-to-top at level 4, a
 * SimpleEvent with code 3 and level 4 triggers a delayed refresh.
 */
package com.garritia.hd.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.Message;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.ui.personal.WithdrawActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageRecordFragment extends BaseListFragment<CommentAdapter, Message> {
    @BindView(R.id.mTV_withdraw)
    TextView mTvWithdraw;

    public static MessageRecordFragment newInstance() {
        MessageRecordFragment fragment = new MessageRecordFragment();
        return fragment;
    }

    @Override
    protected String getUrl() {
        return "/api/message/timeline";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_record;
    }

    @Override
    protected Class<Message> getItemClass() {
        return Message.class;
    }

    @Override
    protected Map prepareParams(Map params) {
        params.put("msgType", 2);
        return params;
    }

    @Override
    protected CommentAdapter createAdapter(List<Message> data) {
        return new CommentAdapter(activity, data);
    }

    /**
     * MoneyResponseListener writes both fields and toWithdraw reads them. isVip stays false until
     * a successful money response.
     */
    boolean isVip;
    int coinNum;//金币数量
    private FunClient.OnResponse moneyCallback = new MoneyResponseListener(this);

    @Override
    protected void onRefreshStarted() {
        // The config listener is set on every refresh. updateWithdrawVisibility runs at once with
        // the values available now, and runs again from the listener when new data arrives.
        OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        updateWithdrawVisibility();
        // The button stays disabled until the money request calls back. Any onResponse, successful
        // or not, re-enables it, while onError leaves it disabled.
        mTvWithdraw.setEnabled(false);
        HttpRequest.requestByUrl("/api/money/info", moneyCallback);
    }


    @OnClick(R.id.mTV_withdraw)
    public void toWithdraw() {

        // isVip comes from the last money response. Before any response it is false, so the tap
        // only shows the toast.
        if (!isVip) {
            showToast("请先成为VIP~");
        } else {
            startActivity(new Intent(activity, WithdrawActivity.class)
                    .putExtra("coinNum", coinNum));
        }
    }

    final void updateWithdrawVisibility() {
        // runOnUiThread lets the config callback call this method as well, since the method
        // changes views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String canWithdraw = OnlineConfigAgent.getInstance().getConfigParams(activity, "canWithdraw");
                if (canWithdraw != null) {
                    int flag = 0;
                    try {
                        // A value that is not an integer is logged and leaves flag at 0. Example:
                        // "1" shows the button and turns clip-to-padding off, while "0" or "yes"
                        // hides it and turns clipping on.
                        flag = Integer.parseInt(canWithdraw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTvWithdraw.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
                    getRecyclerView().setClipToPadding(flag != 1);
                } else {
                    // A missing parameter hides the button, the same as any value other than 1.
                    mTvWithdraw.setVisibility(View.GONE);
                    getRecyclerView().setClipToPadding(true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * This field initialiser runs at construction, so the listener exists before onRefreshStarted
     * hands it to the config agent.
     */
    UmengOnlineConfigureListener onlineConfigListener = new OnlineConfigChangeListener(this);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollToTopEvent(SimpleEvent event) {
        if (0 == event.code && 4 == event.level) {//滑动到顶部
            scrollToTop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(SimpleEvent event) {
        // This has the same event type as scrollToTopEvent, so EventBus calls both for every
        // SimpleEvent, and the code and level checks keep them apart.
        if (3 == event.code && 4 == event.level) {//刷新
            refreshDelayed();
        }
    }
}
