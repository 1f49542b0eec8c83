package com.garritia.hd.view;

import com.garritia.hd.entity.User;

/**
 * Callbacks for taps on comment text when location is not 0.
 */
public interface CommentView$OnCommentContentClickListener {
    public void onCommentClick(long id, CommentView v);

    public void onUserClick(User user);
}
