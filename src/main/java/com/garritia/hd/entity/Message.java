/*
 * Carries one timeline message as a plain bean filled through the no-argument constructor and
 * setters. Being Serializable, it can go into an intent or bundle only while its nested User and
 * Share stay Serializable too.
 */
package com.garritia.hd.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of the message timeline (/api/message/timeline). msgType: 0 praise, 1 comment,
 * 2 record. fromUid/fromUser sent it about the share shareId (share, pic); content is the comment
 * or record text.
 */
public class Message implements Serializable {
    /**
     * The fixed version id lets a serialized message be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int msgType;
    /**
     * Kept next to fromUser but set on its own; nothing here keeps the id and the object in step.
     */
    private long fromUid;
    private User fromUser;
    /**
     * Like fromUid, this id is independent of the share object, which may be absent while the id
     * is set.
     */
    private long shareId;
    private Share share;
    private String pic;
    private String content;
    /**
     * Has no date format annotation, unlike Member.vipExpire, so the JSON library's default date
     * parsing applies.
     */
    private Date createTime;

    public Message() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
