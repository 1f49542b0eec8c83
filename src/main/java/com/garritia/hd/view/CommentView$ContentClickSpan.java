package com.garritia.hd.view;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garritia.hd.entity.Comment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.utils.Configuration;

/**
 * Click on comment body; reads location, shareId and page from the view at click time rather than
 * at bind time.
 */
class CommentView$ContentClickSpan extends ClickableSpan {
    final CommentView commentView;
    private Comment comment;
    private Share share;

    public CommentView$ContentClickSpan(CommentView commentView, Comment comment, Share share) {
        this.commentView = commentView;
        this.comment = comment;
        this.share = share;
    }

    @Override
    public void onClick(View widget) {
        long userId = comment.getFromUser().getUserId();

        if (commentView.location == 0) {
            Intent intent = new Intent(commentView.getContext(), DetailActivity.class);
            intent.putExtra("id", commentView.shareId);
            intent.putExtra("page", commentView.page);
            intent.putExtra("share", share);
            commentView.getContext().startActivity(intent);

        } else {
            // Own comments go to onCommentClick, others to onUserClick; with no listener the tap
            // does nothing.
            if (userId == Configuration.getId()) {// my's
                if (commentView.contentClickListener != null) {
                    commentView.contentClickListener.onCommentClick(comment.getId(), commentView);
                }
            } else {
                if (commentView.contentClickListener != null) {
                    commentView.contentClickListener.onUserClick(comment.getFromUser());
                }
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Removes the default link underline and shadow; colour comes from the
        // ForegroundColorSpans set alongside.
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
