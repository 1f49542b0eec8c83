/*
 * Carries one share as a bean filled from the server's JSON. The counters are separate from the
 * lists: comments holds only the first few, so commentCount, not the list size, is the total.
 * Because the share travels as an intent extra, every field type, including User and Comment, must
 * stay Serializable or putting it into the intent fails.
 */
package com.garritia.hd.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A shared picture (/api/share/show, the timelines). shareType: 0 normal, 1 anonymous, 2 paid
 * photo. uid is the poster's id, user the poster; praises are the praising users and comments the
 * first few comments. needPay is set while the picture is still locked for this viewer.
 * Serializable so it can travel as the "share" intent extra.
 */
public class Share implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long uid;
    private User user;
    private String pic;
    private String text;
    private int shareType;
    private String place;
    /**
     * Has no format annotation, so the JSON library's default date parsing applies.
     */
    private Date createTime;
    private int viewCount;
    private int praiseCount;
    /**
     * Not initialized here, so it stays null when the JSON lacks the key; check before iterating.
     */
    private List<User> praises;
    private int commentCount;
    /**
     * Also null when absent, and shorter than commentCount whenever the share has more comments
     * than the server sent.
     */
    private List<Comment> comments;
    /**
     * Under JavaBeans naming, the getter isPraise() gives the property "praise" while the setter
     * setIsPraise() gives "isPraise", so the key written and the key read can differ.
     */
    private boolean isPraise;
    private boolean needPay;

    public Share() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public List<User> getPraises() {
        return praises;
    }

    public void setPraises(List<User> praises) {
        this.praises = praises;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }
}
