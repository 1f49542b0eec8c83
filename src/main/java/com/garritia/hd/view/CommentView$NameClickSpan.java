package com.garritia.hd.view;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garritia.hd.entity.Comment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;

/**
 * Click on a user name; isFromUser selects the author or the replied-to user.
 */
class CommentView$NameClickSpan extends ClickableSpan {

    final CommentView commentView;
    private Comment comment;
    private boolean isFromUser;
    private Share share;

    public CommentView$NameClickSpan(CommentView commentView, Comment comment, Share share, boolean isFromUser) {
        this.commentView = commentView;
        this.comment = comment;
        this.isFromUser = isFromUser;
        this.share = share;
    }

    @Override
    public void onClick(View widget) {
        // In location 0 a name tap opens the share detail, the same as a content tap, but without
        // the share extra.
        if (commentView.location == 0) {
            Intent intent = new Intent(commentView.getContext(), DetailActivity.class);
            intent.putExtra("id", commentView.shareId);
            intent.putExtra("page", commentView.page);
            commentView.getContext().startActivity(intent);
        }else{
            if (isFromUser) {
                // The sharer is not opened when the share is shareType 1, matching the name that
                // was shown as anonymous.
                if (comment.getFromUser().getUserId() != share.getUid() || share.getShareType() != 1) {
                    Intent intent = new Intent(commentView.getContext(), UserInfoActivity.class);
                    intent.putExtra("user", comment.getFromUser());
                    commentView.getContext().startActivity(intent);
                }
            } else {

                if (comment.getToUser().getUserId() != share.getUid() || share.getShareType() != 1) {
                    Intent intent = new Intent(commentView.getContext(), UserInfoActivity.class);
                    intent.putExtra("user", comment.getToUser());
                    commentView.getContext().startActivity(intent);
                }
            }
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
