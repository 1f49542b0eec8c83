/*
 * Holds the payment order the server returns. Only one channel's data is used per order: orderInfo
 * for Alipay, or the nested Params for a WeChat request. fastjson fills it through the default
 * constructor and setters, and the nested Params maps one JSON key by hand.
 */
package com.garritia.hd.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An order made by /api/pay/pre. For ALIPAY orderInfo is the signed order string handed to the
 * Alipay SDK; for WXPAY params holds the fields of the WeChat pay request.
 */
public class PayOrder {
    private long id;
    /**
     * The order string is already signed, so it must reach the Alipay SDK unchanged or the
     * signature no longer matches.
     */
    private String orderInfo;
    private Params params;

    public PayOrder() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // String concatenation calls Params.toString, or writes "null" when no params were sent.
        return "PayOrder{id=" + id + ", orderInfo=" + orderInfo + ", params=" + params + "}";
    }

    /**
     * WeChat pay request fields; "package" is a Java keyword, so that one is get_package.
     */
    public static class Params {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * Maps the JSON key "package" onto this field. The same name is repeated on the getter and
         * the setter so fastjson uses "package" whichever member it goes through.
         */
        @JSONField(name = "package")
        private String _package;
        private String noncestr;
        /**
         * Kept as a number, while the other request fields are strings; code building the WeChat
         * request has to convert it.
         */
        private long timestamp;
        /**
         * The signature covers the other request fields, so changing any of them before the
         * request is sent makes the request fail verification.
         */
        private String sign;

        public Params() {
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        @JSONField(name = "package")
        public String get_package() {
            return _package;
        }

        @JSONField(name = "package")
        public void set_package(String _package) {
            this._package = _package;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public String toString() {
            // Prints "package" rather than the field name, so the output matches the JSON key.
            return "Params{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid
                    + ", package=" + _package + ", noncestr=" + noncestr + ", timestamp=" + timestamp
                    + ", sign=" + sign + "}";
        }
    }
}
