/*
 * Binds Message rows for the three message list pages through one RecyclerView adapter. Each row's
 * layout is chosen from the message's msgType. getDefItemViewType maps msgType 1, 0 and 2 to view
 * types of the same number, and onCreateDefViewHolder inflates the comment, praise or record
 * layout for each of them. Any other type falls back to the base adapter. convert then fills
 * whichever views the inflated layout holds and wires the taps: the avatar opens the sender's
 * profile, the picture opens the shared post's detail page, and a tap on the row repeats one of
 * those two clicks.
 */
package com.garritia.hd.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.entity.Message;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.garritia.hd.view.recycler.BaseViewHolder;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<Message> {
    public CommentAdapter(Context context, List<Message> data) {
        super(context, R.layout.list_item_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final Message message) {
        View view = holder.itemView;
        final ImageView civHead = (ImageView) view.findViewById(R.id.civ_head);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvShare = (TextView) view.findViewById(R.id.tv_share);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        final ImageView ivShare = (ImageView) view.findViewById(R.id.iv_share);
        TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
        // The sender is hidden as "匿名" with the default head image only when three things hold:
        // the message concerns a share, its sender is that share's own uid, and the share's
        // shareType is 1. Every other case shows the sender's avatar and name.
        if (message.getShare() != null && message.getFromUid() == message.getShare().getUid() && message.getShare().getShareType() == 1) {
            civHead.setImageResource(R.drawable.head_portrait);
            tvName.setText("匿名");
        } else {
            ImageWrapper.showImage(context, civHead, message.getFromUser().getAvatar());
            // Concatenating "" makes a null name show as the text "null" instead of passing null
            // to setText.
            tvName.setText(message.getFromUser().getName() + "");
        }
        ImageWrapper.showTypedImage(context, ivShare, message.getPic(), 1);
        // The colour is set after both branches, so VIP senders are drawn in red even when their
        // name is shown as anonymous.
        tvName.setTextColor(message.getFromUser().isVip() ? Color.RED : context.getResources().getColor(R.color.text_black));
        // Record rows (msgType 2) get no relative time from here.
        if (message.getMsgType() != 2) {
            tvTime.setText(AppUtils.formatTimeAgo(message.getCreateTime()));
        }
        // Only comment and record rows take the message content as text, and praise rows (msgType
        // 0) leave tvComment untouched.
        if (message.getMsgType() == 1 || message.getMsgType() == 2) {
            tvComment.setText(message.getContent());
        }

        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the tap only shows the failure_net toast and opens nothing; the
                // picture listener below does the same.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showToast(context, context.getString(R.string.failure_net));
                    return;
                }
                // Your own messages open no profile.
                if (message.getFromUid() != Configuration.getId()) {
                    // This is the anonymous test from the binding above, negated, so tapping a
                    // hidden sender's head opens no profile.
                    if (message.getShare() == null || message.getFromUid() != message.getShare().getUid() || message.getShare().getShareType() != 1) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("user", message.getFromUser());
                        context.startActivity(intent);
                    }
                }
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showToast(context, context.getString(R.string.failure_net));
                    return;
                }
                Intent intent = new Intent(context, DetailActivity.class);
                // The detail screen receives the share both by id and as the object, plus a fixed
                // page value of 1.
                intent.putExtra("id", message.getShareId());
                intent.putExtra("share",message.getShare());
                intent.putExtra("page",1);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a comment row acts like tapping its avatar. Any other type acts like
                // tapping the picture, including the network check that each of those runs.
                if(message.getMsgType() == 1){//评论
                    civHead.performClick();
                } else {//点赞、消息
                    ivShare.performClick();
                }
            }
        });
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Example: a message with msgType 2 yields view type 2, which onCreateDefViewHolder turns
        // into a list_item_record row. A msgType of 5 is left to the base class.
        Message message = data.get(position);
        int type;
        if (message.getMsgType() == 1) {
            type = 1;
        } else if (message.getMsgType() == 0) {
            type = 0;
        } else if (message.getMsgType() == 2) {
            type = 2;
        } else {
            type = super.getDefItemViewType(position);
        }
        return type;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // The three known types all use CommentViewHolder, and only the inflated layout differs.
        switch (viewType) {
            case 1:
                holder = new CommentViewHolder(context, inflate(R.layout.list_item_comment, parent));
                break;
            case 0:
                holder = new CommentViewHolder(context, inflate(R.layout.list_item_praise, parent));
                break;
            case 2:
                holder = new CommentViewHolder(context, inflate(R.layout.list_item_record, parent));
                break;
            default:
                holder = super.onCreateDefViewHolder(parent, viewType);
        }
        return holder;
    }

}
