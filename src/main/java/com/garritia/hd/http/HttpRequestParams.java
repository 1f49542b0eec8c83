/*
 * Builds the parameter maps that HttpRequest sends. Each method returns a new HashMap, and all but
 * loginParams and registerParams first add access_token, read from Configuration at call time;
 * some reuse another builder under a second name. Values keep their Java types except in
 * commentListParams, which turns them into strings. The registration and share-posting maps also
 * read the user's city and location from Configuration.
 */
package com.garritia.hd.http;

import com.garritia.hd.entity.CoinType;
import com.garritia.hd.entity.VipType;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.Configuration;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestParams {

    public HttpRequestParams() {

    }

    /**
     * Map holding only the access token, for calls that need no other parameters.
     */
    public Map<String,Object> createBaseParams() {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        return params;
    }

    public void putAccessToken(Map<String, Object> params) {
        params.put("access_token", Configuration.getToken());
    }

    /**
     * Does the same as putAccessToken.
     */
    public void putAccessTokenOnly(Map<String, Object> params) {
        params.put("access_token", Configuration.getToken());
    }

    public Map<String, Object> loginParams(String account, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        return params;
    }


    public Map<String, Object> registerParams(String account, String pwd, String name, int sex, String avatar) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("name", name);
        params.put("sex", sex);
        params.put("avatar", avatar);
        params.put("place", Configuration.getUserCity());
        // getLocation is read twice, index 0 as latitude and index 1 as longitude, so it must
        // return at least two entries.
        params.put("latitude", Configuration.getLocation()[0]);
        params.put("longitude", Configuration.getLocation()[1]);
        return params;
    }

    /**
     * offset goes out as start and pageSize as count.
     */
    public Map<String, Object> pageParams(long offset, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("start", offset);
        params.put("count", pageSize);
        return params;
    }

    /**
     * Same as pageParams, plus the timeline owner's uid under id.
     */
    public Map<String, Object> userTimelineParams(long uid, long offset, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("id", uid);
        params.put("start", offset);
        params.put("count", pageSize);
        return params;
    }

    public Map<String, Object> searchParams(String keyWord) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("name", keyWord);
        return params;
    }

    /**
     * Same content as shareIdParams, built through putAccessTokenOnly.
     */
    public Map<String, Object> shareParams(long shareId) {
        Map<String, Object> params = new HashMap<>();
        putAccessTokenOnly(params);
        params.put("shareId", shareId);
        return params;
    }

    public Map<String, Object> idParams(long id) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("id", id);
        return params;
    }

    public Map<String, Object> shareIdParams(long shareId) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("shareId", shareId);
        return params;
    }

    /**
     * Each value becomes its decimal string; for example, shareId 42, offset 0 and pageSize 20
     * give "42", "0" and "20".
     */
    public Map<String, Object> commentListParams(long shareId, long offset, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("shareId", shareId + "");
        params.put("start", offset + "");
        params.put("count", pageSize + "");
        return params;
    }

    public Map<String, Object> toUidParams(long toUid) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("toUid", toUid);
        return params;
    }

    /**
     * Alias of shareIdParams, so the id goes out under shareId.
     */
    public Map<String, Object> commentShareParams(long id) {
        return shareIdParams(id);
    }

    public Map<String, Object> commentAddParams(long shareId, String commentText, int commType, long toUid) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("shareId", shareId);
        params.put("text", commentText);
        params.put("commType", commType);
        // A toUid of -1 means no reply target, and toUid is then left out of the map.
        if (toUid != -1) {
            params.put("toUid", toUid);
        }
        return params;
    }

    /**
     * Alias of idParams: the share id goes out under the key id.
     */
    public Map<String, Object> commentIdParams(long shareId) {
        return idParams(shareId);
    }

    /**
     * Alias of toUidParams, sending the uid as toUid.
     */
    public Map<String, Object> blackParams(long uid) {
        return toUidParams(uid);
    }

    /**
     * isReport is passed through as given, next to the uid under toUid.
     */
    public Map<String, Object> blackAddParams(long uid, int isReport) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("toUid", uid);
        params.put("isReport", isReport);
        return params;
    }

    public Map<String, Object> buyTopParams(String shareId, int price) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        // The shareId argument is sent under the key channel and the price under coin.
        params.put("channel", shareId);
        params.put("coin", price);
        return params;
    }

    public Map<String, Object> feedbackParams(String content) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("content", content);
        return params;
    }

    /**
     * The token is put first, so a key of access_token would replace it with value; HashMap also
     * accepts a null key.
     */
    public Map<String, Object> updateParams(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put(key, value);
        return params;
    }

    public Map<String, Object> shareAddParams(ACache mCache, String url, String msg, int type, int payMoney) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("pic", url);
        params.put("text", msg);
        params.put("shareType", type);
        // Only type 2 sends a coin price; for example, type 1 with payMoney 50 sends no coin
        // entry.
        if (type == 2) {
            params.put("coin", payMoney);
        }
        params.put("place", Configuration.getUserCity());
        params.put("latitude", Configuration.getLocation()[0]);
        params.put("longitude", Configuration.getLocation()[1]);
        return params;
    }

    public Map<String, Object> passwordParams(String oldPass, String newPass) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        params.put("oldPass", oldPass);
        params.put("newPass", newPass);
        return params;
    }

    public Map<String, Object> userInfoParams(long uid) {
        return idParams(uid);
    }

    public Map<String, Object> withdrawParams(String receiver, String money, String mobile) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        // receiver is sent as account and money as coin, both as the strings given.
        params.put("account", receiver);
        params.put("coin", money);
        params.put("mobile", mobile);
        return params;
    }

    public Map<String, Object> payCoinParams(int payType, CoinType coinType) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        // payType 1 selects the first channel string; any other value, including 0, selects the
        // second.
        params.put("channel", payType == 1 ? "ALIPAY" : "WXPAY");
        // coinType must be non-null, since its getId() is called.
        params.put("productId", coinType.getId());
        return params;
    }

    public Map<String, Object> payVipParams(int payType, VipType coinType) {
        Map<String, Object> params = new HashMap<>();
        putAccessToken(params);
        // Same channel rule as payCoinParams; here the product id comes from the VipType.
        params.put("channel", payType == 1 ? "ALIPAY" : "WXPAY");
        params.put("productId", coinType.getId());
        return params;
    }

    /**
     * vipType is sent as the raw int the caller passes.
     */
    public Map<String, Object> vipBuyParams(int type) {
        Map<String, Object> param = new HashMap<>();
        putAccessToken(param);
        param.put("vipType", type);
        return param;
    }

    public Map<String, Object> removeCommentParams(long cid) {
        Map<String, Object> param = new HashMap<>();
        putAccessToken(param);
        param.put("id", cid);
        return param;
    }

    public Map<String, Object> payNotifyParams(String orderId, String order, int code) {
        Map<String, Object> param = new HashMap<>();
        putAccessToken(param);
        // orderId goes out as id, code as status and order as payId.
        param.put("id", orderId);
        param.put("status", code);
        param.put("payId", order);
        return param;
    }
}
