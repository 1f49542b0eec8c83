/*
 * Binds each Share to one feed row. The row shows an author header (anonymous when the share type
 * is 1), a photo whose height is the screen width, the text, a praise row of avatars, up to three
 * comment previews with a "more" link, and click listeners. Each listener is a small static class
 * holding the adapter and the Share it was bound with. A praise tap sends an add or cancel request
 * chosen from the share's current state. On success, PraiseResponse calls togglePraise, which
 * edits the Share model and the avatar row in place instead of rebinding. The page field controls
 * whether the place is shown and is handed to the comment views and detail screens.
 */
package com.garritia.hd.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garritia.hd.R;
import com.garritia.hd.base.UIHelper;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.utils.UIUtils;
import com.garritia.hd.view.CommentView;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.garritia.hd.view.recycler.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverAdapter extends BaseQuickAdapter<Share> {

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * Compared with 1 to decide whether the place label is shown and the "page" extra sent to
     * DetailActivity. The same value is also set on each CommentView.
     */
    int page;


    public DiscoverAdapter(Context context, List<Share> data, int page) {
        super(context, R.layout.item_discover_layout_new, data);
        this.page = page;
        // Index 0 of the screen size is later used as the photo height, so the photo is as tall as
        // the screen is wide.
        this.screenWidth = UIUtils.getScreenSize(context)[0];

    }

    @Override
    protected void convert(BaseViewHolder helper, final Share share) {
        Log.e("discoverAdapter",share.getPic());

        ImageView avatar = ButterKnife.findById(helper.itemView, R.id.iv_item_avatar);
        TextView name = ButterKnife.findById(helper.itemView, R.id.tv_item_name);
        TextView sex = ButterKnife.findById(helper.itemView, R.id.tv_item_sex);
        TextView place = ButterKnife.findById(helper.itemView, R.id.tv_item_address);
        TextView time = ButterKnife.findById(helper.itemView, R.id.tv_item_time);
        ImageView photo = ButterKnife.findById(helper.itemView, R.id.iv_item_photo);
        TextView content = ButterKnife.findById(helper.itemView, R.id.tv_item_content);
        final Button like = ButterKnife.findById(helper.itemView, R.id.like);
        final Button comment = ButterKnife.findById(helper.itemView, R.id.comment);
        TextView viewCount = ButterKnife.findById(helper.itemView, R.id.relationship_label);
        final LinearLayout picLayout = ButterKnife.findById(helper.itemView, R.id.like_pic_linear);
        final Button likeNum = ButterKnife.findById(helper.itemView, R.id.like_num_btn);
        LinearLayout praiseRow = ButterKnife.findById(helper.itemView, R.id.like_linear);
        final CommentView comments0 = ButterKnife.findById(helper.itemView, R.id.relationship);
        final CommentView comments1 = ButterKnife.findById(helper.itemView, R.id.relationship_header);
        final CommentView comments2 = ButterKnife.findById(helper.itemView, R.id.comment_list);
        final TextView more = ButterKnife.findById(helper.itemView, R.id.relationship_topic);
        // Only rows whose share has a user get bound. Otherwise the row keeps whatever content and
        // listeners its view held before.
        if (share.getUser() != null) {
            // Type 1 hides the author: a default avatar and fixed name are shown, the VIP colour
            // is not applied, and AvatarClickListener refuses to open a profile.
            if (share.getShareType() == 1) {
                avatar.setImageResource(R.mipmap.def_avatar);
                name.setText("匿名");
            } else {
                ImageWrapper.showImage(context, avatar, share.getUser().getAvatar());
                name.setText(share.getUser().getName());
            }
            name.setTextColor(
                    share.getUser().isVip() && share.getShareType() != 1 ?
                            context.getResources().getColor(R.color.colorMainRed)
                            : context.getResources().getColor(R.color.colorMainPinKi));
            // Only 0 maps to the boy label; any other value shows the girl label.
            sex.setText(share.getUser().getSex() == 0 ? context.getString(R.string.boy) : context.getString(R.string.girl));
            // The fallback text is used for a null place, an empty place, or the literal string
            // "null". "null".equals runs first and cannot throw on null.
            place.setText(!"null".equals(share.getPlace()) && share.getPlace() != null && !"".equals(share.getPlace()) ? share.getPlace() : "火星");
            time.setText(AppUtils.formatTimeAgo(share.getCreateTime()));

            // Type 2 shares load their picture with display type 2; every other type uses 0.
            if (share.getShareType() == 2) {
                ImageWrapper.showTypedImage(context, photo, share.getPic(), 2);
            } else {
                ImageWrapper.showTypedImage(context, photo, share.getPic(), 0);
            }
            content.setText(share.getText());

            like.setText(share.isPraise() ? context.getString(R.string.disable_yellow) : context.getString(R.string.enable_yellow));
            viewCount.setText(UIUtils.formatCount(context, share.getViewCount()));
            //点赞数
            if (share.getPraiseCount() == 0) {
                praiseRow.setVisibility(View.GONE);
            } else {
                praiseRow.setVisibility(View.VISIBLE);
                likeNum.setText(share.getPraiseCount() + "");
                // The row view may be reused for another share, so old avatars are cleared first;
                // otherwise they would pile up on each bind.
                picLayout.removeAllViews();
                //点赞头像
                for (User user : share.getPraises()) {
                    picLayout.addView(createPraiseAvatar(user));
                }
            }


            // The place shows only when page is 1. The time label is hidden in both branches.
            if (page != 1) {
                place.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
            } else {
                place.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
            }
            if (share.getCommentCount() == 0) {
                comments0.setVisibility(View.GONE);

                comments1.setVisibility(View.GONE);


                comments2.setVisibility(View.GONE);


                more.setVisibility(View.GONE);
            } else {
                // The switch uses the size of the loaded comments list, not getCommentCount(). For
                // example, a count of 5 with 3 loaded comments takes case 3. A size of 0 or above
                // 3 matches no case, so the three views keep their earlier visibility.
                int commentCount = share.getComments().size();
                switch (commentCount) {
                    case 1:
                        comments0.setVisibility(View.VISIBLE);

                        comments0.bindComment(share.getComments().get(0), share);

                        comments1.setVisibility(View.GONE);

                        comments2.setVisibility(View.GONE);

                        more.setVisibility(View.GONE);
                        break;
                    case 2:
                        comments0.setVisibility(View.VISIBLE);
                        comments1.setVisibility(View.VISIBLE);

                        comments0.bindComment(share.getComments().get(0), share);
                        comments1.bindComment(share.getComments().get(1), share);

                        comments2.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);
                        break;
                    case 3:
                        comments0.setVisibility(View.VISIBLE);

                        comments1.setVisibility(View.VISIBLE);


                        comments2.setVisibility(View.VISIBLE);

                        comments0.bindComment(share.getComments().get(0), share);
                        comments1.bindComment(share.getComments().get(1), share);
                        comments2.bindComment(share.getComments().get(2), share);
                        more.setVisibility(View.VISIBLE);
                        break;
                }

                // Location, share id and page are set on all three views, including hidden ones,
                // so a reused view never carries another share's id.
                comments0.setLocation(0);
                comments1.setLocation(0);
                comments2.setLocation(0);
                comments0.setShareId(share.getId());


                comments1.setShareId(share.getId());

                comments2.setShareId(share.getId());
                comments0.setPage(page);


                comments1.setPage(page);

                comments2.setPage(page);
            }

            // 重置评论的显示与隐藏
            if (comments0.getVisibility() == View.VISIBLE && comments1.getVisibility() == View.VISIBLE && comments2.getVisibility() == View.VISIBLE) {
                more.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }


            // The cast assumes the photo sits inside a LinearLayout. Only the height is changed;
            // the width comes from the layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photo.getLayoutParams();
            params.height = screenWidth;
            photo.setLayoutParams(params);
            // Fresh listeners are attached on each bind so that a reused row acts on the share it
            // now shows, not the one it showed before.
            photo.setOnClickListener(new PhotoClickListener(this, share));
            more.setOnClickListener(new MoreCommentsClickListener(this, share));
            // The button, avatar row, count button and praise row are handed over so that
            // togglePraise can update them in place after the server replies.
            like.setOnClickListener(new PraiseClickListener(this, share, like, picLayout, likeNum, praiseRow));
            likeNum.setOnClickListener(new PraiseCountClickListener(this, share));
            comment.setOnClickListener(new CommentClickListener(this, share));
            avatar.setOnClickListener(new AvatarClickListener(this, share));
        }
    }

    /**
     * Called only after the server accepted the add or cancel request, and flips the share's state
     * from its current isPraise value. Removing a praise searches the avatar row for the current
     * user's id. Child index i is removed from praises at the same index, which holds only while
     * views and list keep the same order. Adding a praise puts the current user first in both the
     * view row and the list.
     */
    final void togglePraise(Share share, Button like, LinearLayout picLayout, TextView likeNum, LinearLayout praiseRow) {
        if (share.isPraise()) {
            //头像list删除自己
            like.setText(context.getString(R.string.enable_yellow));
            share.setIsPraise(false);
            int count = share.getPraiseCount();
            // Child i is assumed to match praises entry i, so view order and list order must stay
            // in step; only the loaded avatar views are looked at.
            for (int i = 0; i < count && i < picLayout.getChildCount(); i++) {
                ImageView view = (ImageView) picLayout.getChildAt(i);
                // The tag is the user id stored by createPraiseAvatar under fun_group_tag; each
                // child must be one of those avatars for the cast to hold.
                long praiserId = (long) view.getTag(R.id.fun_group_tag);
                if (praiserId == Configuration.getId()) {
                    picLayout.removeView(view);
                    share.getPraises().remove(i);
                    share.setPraiseCount(share.getPraiseCount() - 1);
                    likeNum.setText("" + share.getPraiseCount());
                    break;
                }
            }
            // Hides the praise row once the last praise is gone, matching the count-0 rule in
            // convert.
            if (share.getPraiseCount() == 0) {
                praiseRow.setVisibility(View.GONE);
            }
        } else {
            //头像list增加自己
            like.setText(context.getString(R.string.disable_yellow));
            share.setIsPraise(true);
            User user = UserManager.getInstance().getUser();
            picLayout.addView(createPraiseAvatar(user), 0);
            share.getPraises().add(0, user);
            share.setPraiseCount(share.getPraiseCount() + 1);
            likeNum.setText("" + share.getPraiseCount());
            // When the count and the number of avatar views differ, the row is rebuilt from the
            // praises list so the views follow the list order. For example, a count of 10 with 3
            // avatars becomes count 11 with 4 avatars after the add, so the row is redrawn from
            // the 4 list entries.
            if (share.getPraiseCount() != picLayout.getChildCount()) {
                picLayout.removeAllViews();
                for (int i = 0; i < share.getPraises().size(); i++) {
                    picLayout.addView(createPraiseAvatar(share.getPraises().get(i)));
                }
            }
            // Needed when the share had 0 praises and the row was hidden in convert.
            if (share.getPraiseCount() > 0) {
                praiseRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Listeners read adapter.page at click time, so a change reaches existing rows' clicks at
     * once. The place visibility and CommentView pages change only when rows are bound again.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Builds one 28dp square avatar with a 6.5dp left margin and centre crop. The user id is
     * stored as a tag for togglePraise to find, and a tap opens that user's profile.
     */
    synchronized private ImageView createPraiseAvatar(final User user) {
        ImageView avatar = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UIUtils.dpToPx(context.getResources(), 28), (int) UIUtils.dpToPx(context.getResources(), 28));
        params.setMargins((int) UIUtils.dpToPx(context.getResources(), 6.5f), 0, 0, 0);
        avatar.setLayoutParams(params);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setTag(R.id.fun_group_tag, user.getUserId());
        ImageWrapper.showImage(context, avatar, user.getAvatar());
        avatar.setOnClickListener(new PraiseAvatarClickListener(this, user));
        return avatar;
    }

    static class PhotoClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final Share share;

        PhotoClickListener(DiscoverAdapter adapter, Share share) {
            this.adapter = adapter;
            this.share = share;
        }

        @Override
        public void onClick(View v) {
            // Each listener checks the network first and shows a toast instead of acting when
            // there is no connection.
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Opens the detail screen with the share id, the Share itself, and a boolean telling
            // whether page is 1.
            Intent intent = new Intent(adapter.context, DetailActivity.class);
            intent.putExtra("id", share.getId());
            intent.putExtra("share", share);
            intent.putExtra("page", adapter.page == 1);
            adapter.context.startActivity(intent);
        }
    }

    static class MoreCommentsClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final Share share;

        MoreCommentsClickListener(DiscoverAdapter adapter, Share share) {
            this.adapter = adapter;
            this.share = share;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Same target and extras as a photo tap.
            Intent intent = new Intent(adapter.context, DetailActivity.class);
            intent.putExtra("id", share.getId());
            intent.putExtra("share", share);
            intent.putExtra("page", adapter.page == 1);
            adapter.context.startActivity(intent);
        }
    }

    static class PraiseClickListener implements View.OnClickListener {
        final Button button;
        final Share share;
        final Button countButton;
        final DiscoverAdapter adapter;
        final LinearLayout avatarLayout;
        final LinearLayout countLayout;

        PraiseClickListener(DiscoverAdapter adapter, Share share, Button button, LinearLayout layout, Button countButton, LinearLayout countLayout) {
            this.adapter = adapter;
            this.share = share;
            this.button = button;
            this.avatarLayout = layout;
            this.countButton = countButton;
            this.countLayout = countLayout;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Shares that must be bought first cannot be praised; the request is never sent.
            if (share.isNeedPay()) {
                ToastUtil.showToast(adapter.context, "购买写真后才能赞");
                return;
            }
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("access_token", Configuration.getToken());
            parameters.put("shareId", share.getId());
            // The endpoint is chosen from the current praise state: a praised share sends cancel,
            // otherwise add. Request code 1001 travels with the request.
            FunClient.request(1001, share.isPraise() ? "/api/praise/cancel" : "/api/praise/add", parameters, new PraiseResponse(this));
        }
    }

    static class PraiseResponse implements FunClient.OnResponse {
        final PraiseClickListener parent;

        PraiseResponse(PraiseClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void onResponse(int requestCode, Result result) {
            // A failed result or a network error leaves the button, count and avatar row
            // unchanged, with no message.
            if (result.isSuccess()) {
                parent.adapter.togglePraise(parent.share, parent.button, parent.avatarLayout, parent.countButton, parent.countLayout);
            }
        }

        @Override
        public void onError(int what, int errorCode) {}
    }

    static class PraiseCountClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final Share share;

        PraiseCountClickListener(DiscoverAdapter adapter, Share share) {
            this.adapter = adapter;
            this.share = share;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Opens the list of users who praised this share, keyed by its id.
            UIHelper.showPraiseList(adapter.context, share.getId());
        }
    }

    static class CommentClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final Share share;

        CommentClickListener(DiscoverAdapter adapter, Share share) {
            this.adapter = adapter;
            this.share = share;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Commenting is blocked for unpaid shares, in the same way as praising.
            if (share.isNeedPay()) {
                ToastUtil.showToast(adapter.context, "需要购买写真后才能评价");
                return;
            }
            Intent intent = new Intent(adapter.context, DetailActivity.class);
            intent.putExtra("id", share.getId());
            intent.putExtra("share", share);
            intent.putExtra("page", adapter.page == 1);
            adapter.context.startActivity(intent);
        }
    }

    static class AvatarClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final Share share;

        AvatarClickListener(DiscoverAdapter adapter, Share share) {
            this.adapter = adapter;
            this.share = share;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Anonymous shares never open the author's profile.
            if (share.getShareType() == 1) {
                ToastUtil.showToast(adapter.context, "匿名发图无法查看用户详细信息");
                return;
            }
            Intent intent = new Intent(adapter.context, UserInfoActivity.class);
            intent.putExtra("user", share.getUser());
            adapter.context.startActivity(intent);
        }
    }

    static class PraiseAvatarClickListener implements View.OnClickListener {
        final DiscoverAdapter adapter;
        final User user;

        PraiseAvatarClickListener(DiscoverAdapter adapter, User user) {
            this.adapter = adapter;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
                return;
            }
            // Tapping your own avatar in the praise row does nothing; any other user's avatar
            // opens their profile.
            if (user.getUserId() != Configuration.getId()) {
                Intent intent = new Intent(adapter.context, UserInfoActivity.class);
                intent.putExtra("user", user);
                adapter.context.startActivity(intent);
            }
        }
    }
}
