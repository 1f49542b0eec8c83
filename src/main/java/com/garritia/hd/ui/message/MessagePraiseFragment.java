/*
 * Lists the user's like messages. BaseListFragment loads the shared timeline endpoint with msgType
 * 0, and the rows are shown in a CommentAdapter. While registered on EventBus, from onCreate to
 * onDestroy, the fragment scrolls to the top on a SimpleEvent with code 0 and level 3.
 * MessageFragment posts that event when the already selected second title is tapped.
 */
package com.garritia.hd.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.Message;
import com.garritia.hd.entity.event.SimpleEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessagePraiseFragment extends BaseListFragment<CommentAdapter, Message> {
    public static MessagePraiseFragment newInstance() {
        MessagePraiseFragment fragment = new MessagePraiseFragment();
        return fragment;
    }

    @Override
    protected String getUrl() {
        return "/api/message/timeline";
    }

    @Override
    protected Class<Message> getItemClass() {
        return Message.class;
    }

    @Override
    protected Map prepareParams(Map params) {
        // msgType 0 also decides the row layout, because CommentAdapter maps that type to
        // list_item_praise.
        params.put("msgType", 0);
        return params;
    }

    @Override
    protected CommentAdapter createAdapter(List<Message> data) {
        return new CommentAdapter(activity, data);
    }

    @Override
    public void onItemClick(View view, int position) {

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollToTopEvent(SimpleEvent event) {
        if (0 == event.code && 3 == event.level) {//滑动到顶部
            scrollToTop();
        }
    }
}
