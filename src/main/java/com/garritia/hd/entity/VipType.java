/*
 * Describes one membership offer filled from JSON. price and discount stay as the server's strings
 * for display, while limitDay and coin are ints that can be compared or added.
 */
package com.garritia.hd.entity;

/**
 * A membership offer (/api/common/vip_type, data.vips). limitDay is the length in days (30, 90,
 * 180, ...); it can be paid in money (price) or in coins (coin, bought through vipType).
 */
public class VipType {
    private long id;
    /**
     * Separate from id: a coin purchase refers to the offer by this value, not by id.
     */
    private int vipType;
    private int limitDay;
    private String limitDesc;
    /**
     * Kept as text, so no floating-point rounding happens before the price is shown.
     */
    private String price;
    private int coin;
    private String discount;

    public VipType() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(int limitDay) {
        this.limitDay = limitDay;
    }

    public String getLimitDesc() {
        return limitDesc;
    }

    public void setLimitDesc(String limitDesc) {
        this.limitDesc = limitDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
