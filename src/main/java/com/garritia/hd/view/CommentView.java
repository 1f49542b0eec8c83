package com.garritia.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garritia.hd.entity.Comment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.User;
import com.garritia.hd.view.emoj.EmojiconTextView;

public class CommentView extends EmojiconTextView {

    private int defaultColor = Color.BLACK;
    private int replyColor = Color.BLACK;
    private int grayColor = Color.parseColor("#939393");
    private int nameColor = defaultColor;

    public CommentView.OnCommentContentClickListener contentClickListener;

    long shareId;
    int page;
    /**
     * Decides click behaviour in the spans: 0 opens the detail screen, anything else acts on users
     * or the listener.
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
        setEmojiconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        // A null comment leaves the previous text and tag untouched, which matters when the view
        // is recycled.
        if (comment != null) {
            setTag(comment.getId());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            StringBuilder sb = new StringBuilder();
            int commType = comment.getCommType();
            String fromName = comment.getFromUser().getName();
            String toName = comment.getToUser().getName();
            try {
                // For shareType 1, the sharer's own name is replaced in both positions; any
                // exception while comparing keeps the real names.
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
            int fromLenth = fromName == null || "".equals(fromName) ? 0 : fromName.length();
            int toLenth = toName == null || "".equals(toName) ? 0 : toName.length();

            // 回复评论
            if (commType == 1) {
                sb.append(fromName).append(" \u56de\u590d ").append(toName).append(":")
                        .append(" " + comment.getText().trim());
                builder.append(sb.toString());
                // Covers the reply word at fromLenth + 1 and the following space.
                builder.setSpan(new ForegroundColorSpan(replyColor), fromLenth + 1,
                        fromLenth + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                if (comment.getFromUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, fromLenth,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), 0, fromLenth,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                if (comment.getToUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLenth + 4,
                            (fromLenth + 4 + toLenth), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // One character after the second name, the colon, takes the same colour as the
                    // name.
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLenth + 4
                                    + toLenth,
                            (fromLenth + 4 + toLenth + 1),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLenth + 4,
                            (fromLenth + 4 + toLenth), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLenth + 4
                                    + toLenth,
                            (fromLenth + 4 + toLenth + 1),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                builder.setSpan(new CommentView$NameClickSpan(this, comment, share, true), 0, fromLenth,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new CommentView$NameClickSpan(this, comment, share, false),
                        fromLenth + 4, fromLenth + 4 + toLenth,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Content span starts at the colon; for names of 2 and 3 characters it runs from 9
                // to the end.
                builder.setSpan(new CommentView$ContentClickSpan(this, comment, share), fromLenth + 4
                        + toLenth + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // LinkMovementMethod is needed for the ClickableSpans to receive taps.
                setMovementMethod(LinkMovementMethod.getInstance());
                setText(builder);
            } else {
                sb.append(fromName).append(":")
                        .append(" " + comment.getText().trim());
                builder.append(sb.toString());

                if (comment.getFromUser().isVip() && share.getShareType() != 1) {
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, fromLenth,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Colours the colon that follows the name.
                    builder.setSpan(new ForegroundColorSpan(0xffff0000), fromLenth, fromLenth + 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(nameColor), 0, fromLenth,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(nameColor), fromLenth, fromLenth + 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                builder.setSpan(new CommentView$NameClickSpan(this, comment, share, true), 0, fromLenth,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Content span starts at the colon, one past the name.
                builder.setSpan(new CommentView$ContentClickSpan(this, comment, share),
                        fromLenth + 1, sb.length(),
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
     * Callbacks for taps on comment text when location is not 0.
     */
    public interface OnCommentContentClickListener {
        public void onCommentClick(long id, CommentView v);

        public void onUserClick(User user);
    }
}
