package com.garritia.hd.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * The user's money state (/api/money/info): coin balance and VIP expiry. vipExpire comes as
 * "yyyy-MM-dd HH:mm:ss" in the device time zone and is null when the user never was a VIP.
 */
public class Member {
    private int coin;
    /**
     * fastjson uses this pattern both to parse and to write vipExpire. coin is 0 when the field is
     * absent.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date vipExpire;

    public Member() {
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public Date getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(Date vipExpire) {
        this.vipExpire = vipExpire;
    }
}
