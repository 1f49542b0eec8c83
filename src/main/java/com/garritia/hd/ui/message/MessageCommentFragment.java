/*
 * Lists the user's comment messages. BaseListFragment loads the shared timeline endpoint with
 * msgType 1, and the rows are shown in a CommentAdapter. The fragment stays registered on EventBus
 * from onCreate to onDestroy. This lets it scroll back to the top when MessageFragment posts a
 * SimpleEvent with code 0 and level 2, which happens when the already selected first title is
 * tapped again.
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

public class MessageCommentFragment extends BaseListFragment<CommentAdapter, Message> {
    public static MessageCommentFragment newInstance() {
        MessageCommentFragment fragment = new MessageCommentFragment();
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
        // The msgType parameter is all that separates this page's request from those of the praise
        // and record pages, which call the same URL.
        params.put("msgType", 1);
        return params;
    }

    @Override
    protected CommentAdapter createAdapter(List<Message> data) {
        return new CommentAdapter(activity, data);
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
        // All three list pages receive every SimpleEvent, and the level picks the page: 2 here, 3
        // for praise and 4 for record.
        if (0 == event.code && 2 == event.level) {//滑动到顶部
            scrollToTop();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
