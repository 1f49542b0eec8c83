package com.garritia.hd.entity;

import java.io.Serializable;

/**
 * A comment on a share. commType 0 is a plain comment by fromUser, 1 a reply from fromUser to
 * toUser. Serializable because shares (and their first comments) travel as intent extras.
 */
public class Comment implements Serializable {
    /**
     * Fixed so serialized comments still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int commType;
    private User fromUser;
    /**
     * Meaningful only when commType is 1. User is Serializable, so both users travel with the
     * comment.
     */
    private User toUser;
    private String text;

    public Comment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCommType() {
        return commType;
    }

    public void setCommType(int commType) {
        this.commType = commType;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
