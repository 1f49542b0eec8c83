/*
 * Shows a list of User records as blacklist rows in a RecyclerView. onCreateViewHolder inflates
 * item_blacklist into a BlackViewHolder, and ButterKnife binds that holder's views.
 * onBindViewHolder fills the name, sex, description and avatar from the user at that position. A
 * click on a row goes to itemClickListener when one has been assigned.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.ImageWrapper;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

public class BlackAdapter extends RecyclerView.Adapter {
    /**
     * 黑名单数据
     */
    private List<User> users;
    private Context context;
    /**
     * This field is package-visible and set directly; while it stays null, clicks on rows do
     * nothing.
     */
    OnItemClickListener itemClickListener;

    public BlackAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BlackViewHolder.
        bindUser((BlackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BlackViewHolder inflateViewHolder(ViewGroup parent,
                                             int viewType) {
        return new BlackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blacklist, parent, false));
    }

    public void bindUser(final BlackViewHolder holder, final int position) {

        final User user = users.get(position);
        // Concatenating with an empty string shows a null field as the text null instead of
        // throwing.
        holder.tvName.setText("" + user.getName());
        int sex = user.getSex();
        // Sex 0 shows 男, and any other value, including an unset one, shows 女.
        holder.tvSex.setText(sex == 0 ? "男" : "女");
        holder.tvDescriptor.setText("" + user.getUserDesc());
        ImageWrapper.showImage(context, holder.ivHeader, user.getAvatar());
        // A new listener is set on every bind so that it captures this position and user, and a
        // recycled view drops its earlier listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder.itemView, user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, User user);
    }

    static class BlackViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_header)
        ImageView ivHeader;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_descriptor)
        TextView tvDescriptor;
        @BindView(R.id.tv_sex)
        TextView tvSex;

        public BlackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
