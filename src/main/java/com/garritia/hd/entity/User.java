/*
 * Holds one user profile as a bean. It is also what UserManager stores as JSON in the preferences,
 * so renaming a field changes the stored key. A user saved before such a rename reads back with
 * that field at its default value.
 */
package com.garritia.hd.entity;

import java.io.Serializable;

/**
 * A user as the server sends it (data.user, user lists). Serializable so it can travel as the
 * "user" intent extra. sex: 0 male, 1 female. friendship: 0 none, 1 followed, 2 mutual.
 * topExpire: end of the user's top display in epoch ms. cheat is the chest size field.
 */
public class User implements Serializable {
    /**
     * Keep this fixed, so a user put into an intent or bundle deserializes with the same class
     * version.
     */
    private static final long serialVersionUID = 1L;

    private long userId;
    private String name;
    private int sex;
    private String avatar;
    private String userDesc;
    /**
     * Kept as the server's text rather than a Date, so any age or date logic has to parse it
     * first.
     */
    private String birthday;
    /**
     * An absent JSON value leaves 0 here and in weight, which cannot be told apart from a 0 the
     * server sent.
     */
    private int height;
    private int weight;
    private String cheat;
    private String favorite;
    private boolean vip;
    private boolean black;
    /**
     * Only 0, 1 and 2 have a meaning, but nothing here rejects other values.
     */
    private int friendship;
    private int praiseCount;
    /**
     * Stored in epoch milliseconds. An absent value leaves 0, which counts as long past, so the
     * user has no top display.
     */
    private long topExpire;

    public User() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCheat() {
        return cheat;
    }

    public void setCheat(String cheat) {
        this.cheat = cheat;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public long getTopExpire() {
        return topExpire;
    }

    public void setTopExpire(long topExpire) {
        this.topExpire = topExpire;
    }
}
