package com.garritia.hd.entity;

/**
 * A coin package on sale (/api/common/coin_type, data.coins): number of coins, price in yuan and
 * an optional discount label.
 */
public class CoinType {
    private long id;
    private int number;
    /**
     * price and discount are kept as the server's strings; discount is null when the JSON leaves
     * it out.
     */
    private String price;
    private String discount;

    /**
     * fastjson fills instances through this constructor and the setters.
     */
    public CoinType() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
