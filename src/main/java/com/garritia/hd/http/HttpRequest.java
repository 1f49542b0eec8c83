/*
 * Static entry points for each server API call: every request method builds a parameter map with
 * HttpRequestParams, pairs it with an API path and a request id, and sends it through
 * FunClient.request, which posts it and reports back to the given OnResponse. Some methods take
 * the request id from the caller, others use a fixed number, and several fixed numbers repeat
 * across methods. File and image uploads go through the FunClient instance instead.
 */
package com.garritia.hd.http;

import com.garritia.hd.entity.CoinType;
import com.garritia.hd.entity.VipType;
import com.garritia.hd.utils.ACache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpRequest {
    /**
     * Login parameters carry no access token, because loginParams builds the map without one.
     */
    public static final void login(int requestId, String account, String pwd, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/auth/login", new HttpRequestParams().loginParams(account, pwd), response);
    }

    /**
     * Upload type 0 is used for plain files and type 1 for images; both are passed straight to
     * FunHttpManager.uploadFile.
     */
    public static final void uploadFile(FunClient.OnUpLoad response, String filePath) {
        FunClient.getInstance().upload(0, new File(filePath), response);
    }

    public static void uploadImage(FunClient.OnUpLoad response, String imagePath) {
        FunClient.getInstance().upload(1, new File(imagePath), response);
    }

    public static final void register(int requestId, String account, String pwd, String name, int sex, String avatar, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/auth/register", new HttpRequestParams().registerParams(account, pwd, name, sex, avatar), response);
    }

    /**
     * Generic paged request: the caller supplies the path, and start and pageSize become the start
     * and count parameters.
     */
    public static void requestPage(int requestId, String timelineUrl, long start, int pageSize, FunClient.OnResponse response) {
        FunClient.request(requestId, timelineUrl, new HttpRequestParams().pageParams(start, pageSize), response);
    }

    public static void getUserTimeline(int requestId, long uid, long start, int pageSize, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/share/user_timeline", new HttpRequestParams().userTimelineParams(uid, start, pageSize), response);
    }

    /**
     * Encodes username with the platform default charset and decodes those bytes as UTF-8; the two
     * match when the default charset is UTF-8, and the checked exception comes from that String
     * constructor.
     */
    public static void searchUser(int requestId, String username, FunClient.OnResponse response) throws UnsupportedEncodingException {
        username = new String(username.getBytes(), "UTF-8");
        FunClient.request(requestId, "/api/user/search", new HttpRequestParams().searchParams(username), response);
    }

    public static void getPraiseUsers(long shareId, FunClient.OnResponse response) {
        FunClient.request(1012, "/api/praise/users", new HttpRequestParams().shareParams(shareId), response);
    }

    public static void getShare(int requestId, long shareId, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/share/show", new HttpRequestParams().idParams(shareId), response);
    }

    public static void buyShare(long shareId, FunClient.OnResponse response) {
        FunClient.request(1000, "/api/share/buy_share", new HttpRequestParams().shareIdParams(shareId), response);
    }

    /**
     * Uses the fixed request id 10212; commentListParams sends shareId, offset and pageSize as
     * strings.
     */
    public static void getComments(long shareId, long offset, int pageSize, FunClient.OnResponse response) {
        FunClient.request(10212, "/api/comment/show", new HttpRequestParams().commentListParams(shareId, offset, pageSize), response);
    }

    public static void requestWithUid(int requestId, String url, long uid, FunClient.OnResponse response) {
        FunClient.request(requestId, url, new HttpRequestParams().toUidParams(uid), response);
    }

    /**
     * Sends the id under the key shareId, via commentShareParams.
     */
    public static void requestWithShareId(int requestId, String url, long id, FunClient.OnResponse response) {
        FunClient.request(requestId, url, new HttpRequestParams().commentShareParams(id), response);
    }

    public static void addComment(int requestId, long shareId, String commentText, int commType, long toUid, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/comment/add", new HttpRequestParams().commentAddParams(shareId, commentText, commType, toUid), response);
    }

    /**
     * Sends shareId under the key id, not shareId, through commentIdParams and idParams.
     */
    public static void deleteShare(int requestId, long shareId, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/share/delete", new HttpRequestParams().commentIdParams(shareId), response);
    }

    public static void removeBlack(int requestId, long uid, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/friendship/del_black", new HttpRequestParams().blackParams(uid), response);
    }

    public static void addBlack(int requestId, long uid, int isReport, FunClient.OnResponse response) {
        FunClient.request(requestId, "/api/friendship/add_black", new HttpRequestParams().blackAddParams(uid, isReport), response);
    }

    public static void buyTopByCoin(String shareId, int price, FunClient.OnResponse response) {
        FunClient.request(1024, "/api/money/buy_top_by_coin", new HttpRequestParams().buyTopParams(shareId, price), response);
    }

    public static void sendFeedback(String content, FunClient.OnResponse response) {
        FunClient.request(1111, "/api/system/feed_back", new HttpRequestParams().feedbackParams(content), response);
    }

    /**
     * Sends only the access token to any path the caller gives, with the fixed request id 10010.
     */
    public static void requestByUrl(String url, FunClient.OnResponse response) {
        FunClient.request(10010, url, new HttpRequestParams().createBaseParams(), response);
    }

    /**
     * key becomes a parameter name, so one call updates one field; for example, key sex with value
     * 1 sends access_token plus sex=1.
     */
    public static void updateUser(String key, Object value, FunClient.OnResponse response) {
        FunClient.request(1001, "/api/user/update", new HttpRequestParams().updateParams(key, value), response);
    }

    /**
     * Type 2 is the only type that also sends payMoney, under coin; place and coordinates are read
     * from Configuration at call time.
     */
    public static void addShare(ACache mCache, String url, String msg, int type, int payMoney, FunClient.OnResponse response) {

        FunClient.request(1212, "/api/share/add",
                new HttpRequestParams().shareAddParams(mCache, url, msg, type, payMoney),
                response);
    }

    public static void updatePassword(String oldPass, String newPass, FunClient.OnResponse response) {
        FunClient.request(123, "/api/user/update_pass",
                new HttpRequestParams().passwordParams(oldPass, newPass),
                response);
    }

    /**
     * Shares the fixed request id 1212 with addShare, so an OnResponse used for both cannot tell
     * them apart by requestType.
     */
    public static void getUserInfo(long uid, FunClient.OnResponse response) {
        FunClient.request(1212, "/api/user/info",
                new HttpRequestParams().userInfoParams(uid),
                response);
    }

    public static void withdraw(String receiver, String coin, String mobile, FunClient.OnResponse response) {
        FunClient.request(10155, "/api/money/withdraw",
                new HttpRequestParams().withdrawParams(receiver, coin, mobile),
                response);
    }

    /**
     * preCoinPay and preVipPay post to the same path and differ only in where the product id comes
     * from and in request id, 111 versus 1011.
     */
    public static void preCoinPay(int payType, CoinType coinType, FunClient.OnResponse response) {
        FunClient.request(111, "/api/pay/pre",
                new HttpRequestParams().payCoinParams(payType, coinType),
                response);
    }

    public static void preVipPay(int payType, VipType vipType, FunClient.OnResponse response) {
        FunClient.request(1011, "/api/pay/pre",
                new HttpRequestParams().payVipParams(payType, vipType),
                response);
    }

    public static void buyVipByCoin(int vipType, FunClient.OnResponse response) {
        FunClient.request(1111, "/api/money/buy_vip_by_coin",
                new HttpRequestParams().vipBuyParams(vipType),
                response);
    }

    /**
     * Offers the caller no callback, so neither success nor failure is reported back through this
     * method.
     */
    public static void removeComment(long cid) {
        FunClient.request(1001, "/api/comment/remove",
                new HttpRequestParams().removeCommentParams(cid),
                null);
    }

    public static void notifyPay(String orderId, String order, int payType, FunClient.OnResponse response) {
        FunClient.request(1003, "/api/pay/notify",
                new HttpRequestParams().payNotifyParams(orderId, order, payType),
                response);
    }

    /**
     * Picks a random request id: Math.random() is in [0, 1), so the value lies in [1, 1001) and
     * the cast gives 1 to 1000; for example, 0.4567 gives 457.7, cast to 457.
     */
    public static void requestRandom(String url, Map<String, Object> objectMap, FunClient.OnResponse response) {
        FunClient.request((int) (Math.random() * 1000 + 1), url, objectMap, response);
    }
}
