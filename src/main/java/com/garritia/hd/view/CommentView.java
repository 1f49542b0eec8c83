/*
 * Renders one comment as clickable, colored text in an emoji-capable TextView. bindComment lays
 * out "from, separator, to: text" for commType 1, or "from: text" otherwise. It colors the names,
 * using red for VIP users unless the share is type 1, and attaches name and content click spans at
 * offsets computed from the name lengths. When tapped, the spans read shareId, page and location
 * from the view. Location 0 opens DetailActivity; any other value opens a user profile or calls
 * the registered listener.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garritia.hd.entity.Comment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.view.emoj.EmojiconTextView;

public class CommentView extends EmojiconTextView {

    private int defaultColor = Color.BLACK;
    private int replyColor = Color.BLACK;
    private int grayColor = Color.parseColor("#939393");
    private int nameColor = defaultColor;

    /**
     * May be null; ContentClickSpan checks before calling it.
     */
    public CommentView.OnCommentContentClickListener contentClickListener;

    /**
     * Passed to DetailActivity only when location is 0.
     */
    long shareId;
    int page;
    /**
     * Defaults to 1, so taps open profiles or call the listener unless setLocation(0) is called.
     */
    int location = 1;/*0:首页,1:详情*/

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(grayColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void bindComment(final Comment comment, Share share) {
        // Converts 18dp to pixels on every bind.
        setEmojiconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        if (comment != null) {
            setTag(comment.getId());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            StringBuilder sb = new StringBuilder();
            int commType = comment.getCommType();
            String fromName = comment.getFromUser().getName();
            String toName = comment.getToUser().getName();
            try {
                // A participant who is the share owner on a type-1 share is shown with a fixed
                // replacement name. Any exception in these checks is caught, leaving the names as
                // they were.
                if (comment.getFromUser().getUserId() == share.getUid() && share.getShareType() == 1) {
                    fromName = "\u533f\u540d";
                }

                if (comment.getToUser().getUserId() == share.getUid() && share.getShareType() == 1) {
                    toName = "\u533f\u540d";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Span offsets rely on these lengths matching the names appended below, so a null
            // name is appended as empty.
            fromName = fromName == null ? "" : fromName;
            toName = toName == null ? "" : toName;
            int fromLength = fromName == null || "".equals(fromName) ? 0 : fromName.length();
            int toLength = toName == null || "".equals(toName) ? 0 : toName.length();

            // 回复评论
            if (commType == 1) {
                // Layout with f = fromLength and t = toLength: the from name fills [0,f), a
                // four-character separator (space, two characters, space) fills [f,f+4), the to
                // name fills [f+4,f+4+t), the colon sits at f+4+t, then a space and the trimmed
                // text. For f=3 and t=2, the to name is 7–9 and the colon is at 9.
                sb.append(fromName).append(" \u56de\u590d ").append(toName).append(":")
                        .append(" " + comment.getText().trim());
                builder.append(sb.toString());
                // Covers the reply word at fromLength + 1 and the following space.
                builder.setSpan(new ForegroundColorSpan(replyColor), fromLength + 1,
                        fromLength + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // VIP red is suppressed on type-1 shares, the same condition that masks the
                // owner's name.
                if (comment.getFromUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, fromLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), 0, fromLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                if (comment.getToUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLength + 4,
                            (fromLength + 4 + toLength), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // This second span colors the colon after the to name to match the name.
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLength + 4
                                    + toLength,
                            (fromLength + 4 + toLength + 1),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLength + 4,
                            (fromLength + 4 + toLength), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLength + 4
                                    + toLength,
                            (fromLength + 4 + toLength + 1),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // The from-name span is created with isFromUser=true, so a tap resolves to the
                // comment's from user; the next span resolves to the to user.
                builder.setSpan(new NameClickSpan(this, comment, share, true), 0, fromLength,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new NameClickSpan(this, comment, share, false),
                        fromLength + 4, fromLength + 4 + toLength,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Starts just past the colon, so the space and the comment text form the content
                // tap area.
                builder.setSpan(new ContentClickSpan(this, comment, share), fromLength + 4
                        + toLength + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // LinkMovementMethod is what delivers taps to ClickableSpans; without it none of
                // the spans respond.
                setMovementMethod(LinkMovementMethod.getInstance());
                setText(builder);
            } else {
                // Plain layout: the from name fills [0,f) and the colon sits at f. The content
                // span starts at f+1, which covers the space and the text.
                sb.append(fromName).append(":")
                        .append(" " + comment.getText().trim());
                builder.append(sb.toString());

                if (comment.getFromUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, fromLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLength, fromLength + 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), 0, fromLength,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLength, fromLength + 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                builder.setSpan(new NameClickSpan(this, comment, share, true), 0, fromLength,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ContentClickSpan(this, comment, share),
                        fromLength + 1, sb.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                setMovementMethod(LinkMovementMethod.getInstance());
                setText(builder);
            }
        }
    }

    public void setShareId(long shareId) {
    	this.shareId = shareId;
    }
    
    public void setPage(int page) {
    	this.page = page;
    }
    
    public void setLocation(int location) {
    	this.location = location;
    }

    public void setOnContentClickListener(CommentView.OnCommentContentClickListener l) {
        this.contentClickListener = l;
    }

    /**
     * The content span calls onCommentClick with the comment id when the commenter is the current
     * user, and onUserClick with the commenter otherwise.
     */
    public interface OnCommentContentClickListener {
        public void onCommentClick(long id, CommentView v);

        public void onUserClick(User user);
    }

    static class ContentClickSpan extends ClickableSpan {
        final CommentView commentView;
        private Comment comment;
        private Share share;

        public ContentClickSpan(CommentView commentView, Comment comment, Share share) {
            this.commentView = commentView;
            this.comment = comment;
            this.share = share;
        }

        @Override
        public void onClick(View widget) {
            long userId = comment.getFromUser().getUserId();

            // On location 0 the tap opens the detail screen, passing the share itself along with
            // its id and page.
            if (commentView.location == 0) {
                Intent intent = new Intent(commentView.getContext(), DetailActivity.class);
                intent.putExtra("id", commentView.shareId);
                intent.putExtra("page", commentView.page);
                intent.putExtra("share", share);
                commentView.getContext().startActivity(intent);

            } else {
                // The commenter is compared with the id stored in Configuration.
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
            // Overriding without calling super skips ClickableSpan's default link color and
            // underline, so the ForegroundColorSpans keep their colors.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    static class NameClickSpan extends ClickableSpan {

        final CommentView commentView;
        private Comment comment;
        private boolean isFromUser;
        private Share share;

        public NameClickSpan(CommentView commentView, Comment comment, Share share, boolean isFromUser) {
            this.commentView = commentView;
            this.comment = comment;
            this.isFromUser = isFromUser;
            this.share = share;
        }

        @Override
        public void onClick(View widget) {
            // Unlike the content span, no share extra is passed here.
            if (commentView.location == 0) {
                Intent intent = new Intent(commentView.getContext(), DetailActivity.class);
                intent.putExtra("id", commentView.shareId);
                intent.putExtra("page", commentView.page);
                commentView.getContext().startActivity(intent);
            }else{
                if (isFromUser) {
                    // Tapping a name does nothing when that user is the share owner on a type-1
                    // share, matching the names bindComment masks.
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
            // Same styling override as the content span: no underline, no link color.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }
}
