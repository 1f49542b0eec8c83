package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Store.Comment;
import stubserver.Store.Message;
import stubserver.Store.Note;
import stubserver.Store.Order;
import stubserver.Store.Share;
import stubserver.Store.User;

/**
 * Stands in for the app server's API logic: one method per call of api.md, answering
 * {errcode, msg, data} from the in-memory Store. All calls run one at a time (synchronized).
 */
final class Api {

    /** A reply: errcode, msg and data (never null). */
    static final class Reply {
        final int code;
        final String msg;
        final JSONObject data;

        Reply(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data == null ? new JSONObject() : data;
        }
    }

    /** Ends a call with an error code and message. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int BAD_PARAM = 4001, TOKEN = 4002, FORBIDDEN = 4003, NOT_FOUND = 4004, EXISTS = 4005;
    static final int NEED_VIP = 5011, NEED_COIN = 5012, NEED_BUY = 5013, LOGIN_FAILED = 5021;
    private static final long DAY = 24L * 3600 * 1000;
    private static final int DEFAULT_COUNT = 20;

    /** The catalog: coin packs {id, number, price, discount} and VIP terms {id, vipType, limitDay, limitDesc, price, coin, discount}. */
    private static final Object[][] COINS = {
            {1L, 60, "6", ""}, {2L, 300, "30", ""}, {3L, 1000, "98", "98折"}, {4L, 3000, "288", "96折"}};
    private static final Object[][] VIPS = {
            {11L, 1, 30, "1个月", "30", 300, ""}, {12L, 2, 90, "3个月", "88", 880, "98折"},
            {13L, 3, 180, "6个月", "168", 1680, "93折"}, {14L, 4, 365, "12个月", "298", 2980, "83折"}};

    final Store db;
    private final String fileBase;

    Api(Store db, String origin) {
        this.db = db;
        this.fileBase = origin + "/file/";
    }

    /** Calls a test has told to be refused once (path -> msg), see StubServer.refuseNext. */
    final Map<String, String> refusals = new HashMap<String, String>();

    synchronized Reply handle(String path, Map<String, String> p) {
        if (refusals.containsKey(path)) return new Reply(BAD_PARAM, refusals.remove(path), null);
        try {
            return call(path, p);
        } catch (ApiError e) {
            return new Reply(e.code, e.getMessage(), null);
        }
    }

    private Reply call(String path, Map<String, String> p) throws ApiError {
        // calls that need no login
        switch (path) {
            case "/api/auth/login": return login(p);
            case "/api/auth/register": return register(p);
            case "/api/common/get_uptoken": return upToken(p);
            case "/api/common/coin_type": return catalog("coins", COINS);
            case "/api/common/vip_type": return catalog("vips", VIPS);
        }
        User me = viewer(p);
        switch (path) {
            case "/api/auth/logout": db.tokens.remove(p.get("access_token")); return ok("已退出", null);
            case "/api/user/update_pass": return updatePass(me, p);
            case "/api/user/info": return ok("", data("user", userJson(p.containsKey("id") ? user(longParam(p, "id")) : me, me)));
            case "/api/user/update": return updateUser(me, p);
            case "/api/user/search": return search(me, p);
            case "/api/share/add": return addShare(me, p);
            case "/api/share/show": return showShare(me, p);
            case "/api/share/buy_share": return buyShare(me, p);
            case "/api/share/delete": return deleteShare(me, p);
            case "/api/share/recent_timeline":
            case "/api/share/recomm_timeline":
            case "/api/share/lbs_timeline":
            case "/api/share/follow_timeline":
            case "/api/share/paid_share":
            case "/api/share/user_timeline": return timeline(me, path.substring("/api/share/".length()), p);
            case "/api/praise/add": return praise(me, p, true);
            case "/api/praise/cancel": return praise(me, p, false);
            case "/api/praise/users": return praiseUsers(me, p);
            case "/api/comment/show": return showComments(me, p);
            case "/api/comment/add": return addComment(me, p);
            case "/api/comment/remove": return removeComment(me, p);
            case "/api/friendship/add_follow":
            case "/api/friendship/del_follow":
            case "/api/friendship/add_black":
            case "/api/friendship/del_black": return friendship(me, path.substring("/api/friendship/".length()), p);
            case "/api/friendship/black_list": return blackList(me, p);
            case "/api/top/star":
            case "/api/top/share":
            case "/api/top/vip": return top(me, path.substring("/api/top/".length()), p);
            case "/api/message/timeline": return messages(me, p);
            case "/api/money/info": return ok("", money(me));
            case "/api/money/buy_vip_by_coin": return buyVip(me, p);
            case "/api/money/buy_top_by_coin": return buyTop(me, p);
            case "/api/money/withdraw": return withdraw(me, p);
            case "/api/pay/pre": return prePay(me, p);
            case "/api/pay/notify": return notifyPay(me, p);
            case "/api/system/feed_back": return feedback(me, p);
        }
        throw new ApiError(NOT_FOUND, "接口不存在: " + path);
    }

    // ---- accounts ----

    private Reply login(Map<String, String> p) throws ApiError {
        User u = db.userByAccount(str(p, "account"));
        if (u == null || !u.pwd.equals(p.get("pwd"))) throw new ApiError(LOGIN_FAILED, "账号或密码错误");
        return ok("登录成功", data("accessToken", newToken(u), "user", userJson(u, u)));
    }

    private Reply register(Map<String, String> p) throws ApiError {
        String account = str(p, "account");
        String pwd = str(p, "pwd");
        if (account.isEmpty() || pwd.isEmpty()) throw new ApiError(BAD_PARAM, "账号和密码不能为空");
        if (db.userByAccount(account) != null) throw new ApiError(EXISTS, "账号已存在");
        User u = new User();
        u.id = db.nextId();
        u.account = account;
        u.pwd = pwd;
        u.name = str(p, "name").isEmpty() ? account : str(p, "name");
        u.sex = intParam(p, "sex", 0);
        u.avatar = p.get("avatar");
        u.place = p.get("place");
        u.latitude = doubleParam(p, "latitude");
        u.longitude = doubleParam(p, "longitude");
        db.users.put(u.id, u);
        return ok("注册成功", data("accessToken", newToken(u), "user", userJson(u, u)));
    }

    private Reply updatePass(User me, Map<String, String> p) throws ApiError {
        if (!me.pwd.equals(p.get("oldPass"))) throw new ApiError(BAD_PARAM, "原密码错误");
        String newPass = str(p, "newPass");
        if (newPass.isEmpty()) throw new ApiError(BAD_PARAM, "新密码不能为空");
        me.pwd = newPass;
        // every old token of this user stops working
        db.tokens.values().removeAll(Collections.singleton(me.id));
        return ok("密码修改成功", data("accessToken", newToken(me), "newPass", newPass));
    }

    private String newToken(User u) {
        String token = db.randomHex(16);
        db.tokens.put(token, u.id);
        return token;
    }

    private User viewer(Map<String, String> p) throws ApiError {
        Long uid = db.tokens.get(p.get("access_token"));
        if (uid == null) throw new ApiError(TOKEN, "登录已过期，请重新登录");
        return db.users.get(uid);
    }

    // ---- users ----

    private Reply updateUser(User me, Map<String, String> p) throws ApiError {
        if (p.containsKey("name")) {
            if (str(p, "name").isEmpty()) throw new ApiError(BAD_PARAM, "昵称不能为空");
            me.name = str(p, "name");
        } else if (p.containsKey("sex")) {
            me.sex = intParam(p, "sex", me.sex);
        } else if (p.containsKey("userDesc")) {
            me.userDesc = p.get("userDesc");
        } else if (p.containsKey("birthday")) {
            me.birthday = p.get("birthday");
        } else if (p.containsKey("weight")) {
            me.weight = intParam(p, "weight", me.weight);
        } else if (p.containsKey("height")) {
            me.height = intParam(p, "height", me.height);
        } else if (p.containsKey("chest")) {
            me.cheat = p.get("chest");
        } else if (p.containsKey("favorite")) {
            me.favorite = p.get("favorite");
        } else if (p.containsKey("avatar")) {
            me.avatar = p.get("avatar");
        } else {
            throw new ApiError(BAD_PARAM, "没有要修改的资料");
        }
        return ok("修改成功", data("user", userJson(me, me)));
    }

    private Reply search(User me, Map<String, String> p) throws ApiError {
        String name = str(p, "name").toLowerCase();
        List<User> found = new ArrayList<User>();
        for (User u : db.users.values()) {
            if (!name.isEmpty() && u.name.toLowerCase().contains(name)) found.add(u);
        }
        return userPage(found, me, p);
    }

    private User user(long id) throws ApiError {
        User u = db.users.get(id);
        if (u == null) throw new ApiError(NOT_FOUND, "用户不存在");
        return u;
    }

    /** 0 none, 1 the viewer follows u, 2 both follow each other. */
    private static int friendship(User me, User u) {
        if (me == null || !me.follows.contains(u.id)) return 0;
        return u.follows.contains(me.id) ? 2 : 1;
    }

    private int praisesReceived(User u) {
        int n = 0;
        for (Share s : db.shares.values()) {
            if (s.uid == u.id) n += s.praisers.size();
        }
        return n;
    }

    /** A user as the viewer me sees it. */
    private JSONObject userJson(User u, User me) {
        JSONObject o = new JSONObject();
        o.put("userId", u.id);
        o.put("name", u.name);
        o.put("sex", u.sex);
        o.put("avatar", url(u.avatar));
        o.put("userDesc", u.userDesc);
        o.put("birthday", u.birthday);
        o.put("height", u.height);
        o.put("weight", u.weight);
        o.put("cheat", u.cheat);
        o.put("favorite", u.favorite);
        o.put("place", u.place);
        o.put("vip", u.vipExpire > Store.now());
        o.put("black", me != null && me.blacks.contains(u.id));
        o.put("friendship", friendship(me, u));
        o.put("praiseCount", praisesReceived(u));
        o.put("topExpire", u.topExpire);
        return o;
    }

    /** An upload key becomes a picture URL on this server; a URL stays as it is. */
    private String url(String key) {
        if (key == null || key.isEmpty()) return null;
        return key.startsWith("http://") || key.startsWith("https://") ? key : fileBase + key;
    }

    // ---- shares ----

    private Reply addShare(User me, Map<String, String> p) throws ApiError {
        Share s = new Share();
        s.pic = str(p, "pic");
        if (s.pic.isEmpty()) throw new ApiError(BAD_PARAM, "请先上传图片");
        s.shareType = intParam(p, "shareType", 0);
        if (s.shareType < 0 || s.shareType > 2) throw new ApiError(BAD_PARAM, "分享类型错误");
        if (s.shareType == 2) {
            s.coin = intParam(p, "coin", 0);
            if (s.coin <= 0) throw new ApiError(BAD_PARAM, "请设置照片价格");
        }
        s.id = db.nextId();
        s.uid = me.id;
        s.text = p.get("text");
        s.place = p.get("place");
        s.latitude = doubleParam(p, "latitude");
        s.longitude = doubleParam(p, "longitude");
        s.createTime = Store.now();
        db.shares.put(s.id, s);
        return ok("发布成功", data("share", shareJson(s, me)));
    }

    private Reply showShare(User me, Map<String, String> p) throws ApiError {
        Share s = share(longParam(p, "id"));
        s.viewCount++;
        JSONObject data = data("share", shareJson(s, me));
        if (needPay(s, me)) return new Reply(NEED_BUY, "这是付费照片，需要" + s.coin + "金币购买后查看", data);
        return ok("", data);
    }

    private Reply buyShare(User me, Map<String, String> p) throws ApiError {
        Share s = share(longParam(p, "shareId"));
        if (s.shareType != 2 || s.uid == me.id) throw new ApiError(FORBIDDEN, "这张照片无需购买");
        if (s.buyers.contains(me.id)) return ok("已购买", data("coin", me.coin));
        if (me.coin < s.coin) throw new ApiError(NEED_COIN, "金币不足，需要" + s.coin + "金币，请先充值");
        User author = db.users.get(s.uid);
        me.coin -= s.coin;
        author.coin += s.coin;
        s.buyers.add(me.id);
        me.bought.add(s.id);
        addMessage(2, me, author, s, "购买了你的照片，你获得" + s.coin + "金币");
        return ok("购买成功", data("coin", me.coin));
    }

    private Reply deleteShare(User me, Map<String, String> p) throws ApiError {
        Share s = share(longParam(p, "id"));
        if (s.uid != me.id) throw new ApiError(FORBIDDEN, "只能删除自己的照片");
        db.shares.remove(s.id);
        for (Iterator<Comment> it = db.comments.values().iterator(); it.hasNext(); ) {
            if (it.next().shareId == s.id) it.remove();
        }
        for (Iterator<Message> it = db.messages.iterator(); it.hasNext(); ) {
            if (it.next().shareId == s.id) it.remove();
        }
        return ok("删除成功", null);
    }

    private Share share(long id) throws ApiError {
        Share s = db.shares.get(id);
        if (s == null) throw new ApiError(NOT_FOUND, "照片不存在或已被删除");
        return s;
    }

    /** A paid photo stays locked for everyone but its author and its buyers. */
    private static boolean needPay(Share s, User me) {
        return s.shareType == 2 && s.uid != me.id && !s.buyers.contains(me.id);
    }

    private Reply timeline(final User me, String name, Map<String, String> p) throws ApiError {
        List<Share> list = new ArrayList<Share>();
        if (name.equals("paid_share")) {
            for (int i = me.bought.size() - 1; i >= 0; i--) {
                Share s = db.shares.get(me.bought.get(i));
                if (s != null) list.add(s);
            }
            return sharePage(list, me, p);
        }
        long uid = name.equals("user_timeline") && p.containsKey("id") ? longParam(p, "id") : me.id;
        int type = intParam(p, "shareType", -1);
        int sex = intParam(p, "sex", -1);
        for (Share s : db.shares.values()) {
            User author = db.users.get(s.uid);
            boolean own = s.uid == me.id;
            boolean show;
            if (name.equals("user_timeline")) {
                // anonymous photos are listed under their author only for the author
                show = s.uid == uid && (own || s.shareType != 1);
            } else if (name.equals("follow_timeline")) {
                // the viewer's own shares (anonymous ones too) and the followed users' others
                show = own || me.follows.contains(s.uid) && s.shareType != 1;
            } else {
                show = (type == -1 || s.shareType == type) && (sex == -1 || author.sex == sex);
            }
            // the feeds leave out users the viewer blacklisted; a profile page still lists them
            if (show && (own || name.equals("user_timeline") || !me.blacks.contains(s.uid))) list.add(s);
        }
        Collections.reverse(list); // newest first
        if (name.equals("recomm_timeline")) {
            Collections.sort(list, new Comparator<Share>() {
                @Override
                public int compare(Share a, Share b) {
                    return b.praisers.size() - a.praisers.size();
                }
            });
        } else if (name.equals("lbs_timeline")) {
            final double lat = doubleParam(p, "latitude"), lon = doubleParam(p, "longitude");
            Collections.sort(list, new Comparator<Share>() {
                @Override
                public int compare(Share a, Share b) {
                    return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
                }
            });
        }
        return sharePage(list, me, p);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat, double lon, Share s) {
        double dLat = Math.toRadians(s.latitude - lat), dLon = Math.toRadians(s.longitude - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A share as the viewer me sees it: its author, all praisers, the first three comments. */
    private JSONObject shareJson(Share s, User me) {
        JSONObject o = new JSONObject();
        o.put("id", s.id);
        o.put("uid", s.uid);
        o.put("user", userJson(db.users.get(s.uid), me));
        o.put("pic", url(s.pic));
        o.put("text", s.text);
        o.put("shareType", s.shareType);
        o.put("coin", s.coin);
        o.put("place", s.place);
        o.put("latitude", s.latitude);
        o.put("longitude", s.longitude);
        o.put("createTime", s.createTime);
        o.put("viewCount", s.viewCount);
        o.put("praiseCount", s.praisers.size());
        JSONArray praises = new JSONArray();
        for (Long uid : s.praisers) praises.add(userJson(db.users.get(uid), me));
        o.put("praises", praises);
        List<Comment> comments = commentsOf(s);
        o.put("commentCount", comments.size());
        JSONArray first = new JSONArray();
        for (int i = 0; i < comments.size() && i < 3; i++) first.add(commentJson(comments.get(i), me));
        o.put("comments", first);
        o.put("isPraise", s.praisers.contains(me.id));
        o.put("needPay", needPay(s, me));
        return o;
    }

    // ---- praises and comments ----

    private Reply praise(User me, Map<String, String> p, boolean add) throws ApiError {
        Share s = share(longParam(p, "shareId"));
        if (add && !s.praisers.contains(me.id)) {
            s.praisers.add(0, me.id);
            addMessage(0, me, db.users.get(s.uid), s, "赞了你的照片");
        } else if (!add && s.praisers.remove(me.id)) {
            for (Iterator<Message> it = db.messages.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (m.msgType == 0 && m.fromUid == me.id && m.shareId == s.id) it.remove();
            }
        }
        return ok(add ? "点赞成功" : "已取消赞", data("isPraise", add, "praiseCount", s.praisers.size()));
    }

    private Reply praiseUsers(User me, Map<String, String> p) throws ApiError {
        List<User> list = new ArrayList<User>();
        for (Long uid : share(longParam(p, "shareId")).praisers) list.add(db.users.get(uid));
        return userPage(list, me, p);
    }

    private List<Comment> commentsOf(Share s) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : db.comments.values()) {
            if (c.shareId == s.id) list.add(c);
        }
        return list;
    }

    private Reply showComments(User me, Map<String, String> p) throws ApiError {
        List<Comment> list = commentsOf(share(longParam(p, "shareId")));
        Page page = page(list.size(), p);
        JSONArray arr = new JSONArray();
        for (int i = page.from; i < page.to; i++) arr.add(commentJson(list.get(i), me));
        return ok("", listData(arr, page.next));
    }

    private Reply addComment(User me, Map<String, String> p) throws ApiError {
        Share s = share(longParam(p, "shareId"));
        Comment c = new Comment();
        c.text = str(p, "text").trim();
        if (c.text.isEmpty()) throw new ApiError(BAD_PARAM, "评论内容为空");
        c.commType = intParam(p, "commType", 0);
        // a plain comment is addressed to the share's author
        c.toUid = p.containsKey("toUid") ? user(longParam(p, "toUid")).id : s.uid;
        c.id = db.nextId();
        c.shareId = s.id;
        c.fromUid = me.id;
        c.createTime = Store.now();
        db.comments.put(c.id, c);
        User author = db.users.get(s.uid);
        addMessage(1, me, author, s, c.text);
        if (c.commType == 1 && c.toUid != author.id) addMessage(1, me, db.users.get(c.toUid), s, c.text);
        return ok("评论成功", data("comment", commentJson(c, me)));
    }

    private Reply removeComment(User me, Map<String, String> p) throws ApiError {
        Comment c = db.comments.get(longParam(p, "id"));
        if (c == null) throw new ApiError(NOT_FOUND, "评论不存在");
        if (c.fromUid != me.id) throw new ApiError(FORBIDDEN, "只能删除自己的评论");
        db.comments.remove(c.id);
        return ok("删除成功", null);
    }

    private JSONObject commentJson(Comment c, User me) {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("shareId", c.shareId);
        o.put("commType", c.commType);
        o.put("fromUid", c.fromUid);
        o.put("toUid", c.toUid);
        o.put("fromUser", userJson(db.users.get(c.fromUid), me));
        o.put("toUser", userJson(db.users.get(c.toUid), me));
        o.put("text", c.text);
        o.put("createTime", c.createTime);
        return o;
    }

    // ---- follow and black list ----

    private Reply friendship(User me, String action, Map<String, String> p) throws ApiError {
        User to = user(longParam(p, "toUid"));
        if (to == me) throw new ApiError(BAD_PARAM, "不能对自己操作");
        String msg;
        if (action.equals("add_follow")) {
            me.follows.add(to.id);
            msg = "关注成功";
        } else if (action.equals("del_follow")) {
            me.follows.remove(to.id);
            msg = "已取消关注";
        } else if (action.equals("add_black")) {
            int reason = intParam(p, "isReport", 0);
            if (reason < 0 || reason > 4) throw new ApiError(BAD_PARAM, "举报原因错误");
            me.blacks.remove(to.id);
            me.blacks.add(to.id); // newest last
            me.follows.remove(to.id);
            if (reason > 0) {
                Note report = note(me);
                report.fields.put("toUid", to.id);
                report.fields.put("reason", reason);
                db.reports.add(report);
            }
            msg = reason > 0 ? "举报成功" : "拉黑成功";
        } else {
            me.blacks.remove(to.id);
            msg = "已解除拉黑";
        }
        return ok(msg, data("friendship", friendship(me, to)));
    }

    private Reply blackList(User me, Map<String, String> p) throws ApiError {
        List<User> list = new ArrayList<User>();
        for (Long uid : me.blacks) list.add(0, db.users.get(uid));
        return userPage(list, me, p);
    }

    // ---- rankings ----

    private Reply top(User me, String name, Map<String, String> p) throws ApiError {
        JSONArray all = new JSONArray();
        if (name.equals("share")) {
            // every photo with praises, by its praise count, shown as its author with that count
            List<Share> list = new ArrayList<Share>();
            for (Share s : db.shares.values()) {
                if (s.shareType != 1 && !s.praisers.isEmpty()) list.add(s);
            }
            Collections.sort(list, new Comparator<Share>() {
                @Override
                public int compare(Share a, Share b) {
                    return b.praisers.size() - a.praisers.size();
                }
            });
            for (Share s : list) {
                JSONObject u = userJson(db.users.get(s.uid), me);
                u.put("praiseCount", s.praisers.size());
                u.put("shareId", s.id);
                all.add(u);
            }
        } else {
            final boolean star = name.equals("star");
            final long now = Store.now();
            List<User> list = new ArrayList<User>();
            for (User u : db.users.values()) {
                if (star ? praisesReceived(u) > 0 : u.topExpire > now) list.add(u);
            }
            Collections.sort(list, new Comparator<User>() {
                @Override
                public int compare(User a, User b) {
                    return star ? praisesReceived(b) - praisesReceived(a) : Long.compare(b.topExpire, a.topExpire);
                }
            });
            for (User u : list) all.add(userJson(u, me));
        }
        Page page = page(all.size(), p);
        return ok("", listData(new JSONArray(all.subList(page.from, page.to)), page.next));
    }

    // ---- messages ----

    /** A message to "to" about share s, unless "to" did it himself. */
    private void addMessage(int msgType, User from, User to, Share s, String content) {
        if (from.id == to.id) return;
        Message m = new Message();
        m.id = db.nextId();
        m.msgType = msgType;
        m.fromUid = from.id;
        m.toUid = to.id;
        m.shareId = s.id;
        m.content = content;
        m.createTime = Store.now();
        db.messages.add(m);
    }

    private Reply messages(User me, Map<String, String> p) throws ApiError {
        int type = intParam(p, "msgType", -1);
        List<Message> list = new ArrayList<Message>();
        for (Message m : db.messages) {
            if (m.toUid == me.id && (type == -1 || m.msgType == type)) list.add(0, m);
        }
        Page page = page(list.size(), p);
        JSONArray arr = new JSONArray();
        for (int i = page.from; i < page.to; i++) {
            Message m = list.get(i);
            Share s = db.shares.get(m.shareId);
            JSONObject o = new JSONObject();
            o.put("id", m.id);
            o.put("msgType", m.msgType);
            o.put("fromUid", m.fromUid);
            o.put("fromUser", userJson(db.users.get(m.fromUid), me));
            o.put("shareId", m.shareId);
            if (s != null) {
                o.put("share", shareJson(s, me));
                o.put("pic", url(s.pic));
            }
            o.put("content", m.content);
            o.put("createTime", m.createTime);
            arr.add(o);
        }
        return ok("", listData(arr, page.next));
    }

    // ---- coins, VIP, display time ----

    private JSONObject money(User me) {
        JSONObject o = data("coin", me.coin, "vip", me.vipExpire > Store.now(), "topExpire", me.topExpire);
        if (me.vipExpire > 0) o.put("vipExpire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(me.vipExpire)));
        return o;
    }

    private Reply buyVip(User me, Map<String, String> p) throws ApiError {
        int vipType = intParam(p, "vipType", -1);
        for (Object[] v : VIPS) {
            if ((Integer) v[1] == vipType) {
                int cost = (Integer) v[5];
                if (me.coin < cost) throw new ApiError(NEED_COIN, "金币不足，需要" + cost + "金币，请先充值");
                me.coin -= cost;
                extendVip(me, (Integer) v[2]);
                return ok("购买成功", money(me));
            }
        }
        throw new ApiError(BAD_PARAM, "会员类型不存在");
    }

    private static void extendVip(User u, int days) {
        u.vipExpire = Math.max(u.vipExpire, Store.now()) + days * DAY;
    }

    /** 1 coin buys 1 minute on the "display me" ranking; VIP only. */
    private Reply buyTop(User me, Map<String, String> p) throws ApiError {
        int coin = intParam(p, "coin", 0);
        if (coin <= 0) throw new ApiError(BAD_PARAM, "请输入正确的金币数");
        if (me.vipExpire <= Store.now()) throw new ApiError(NEED_VIP, "只有VIP会员才能购买展示时间");
        if (me.coin < coin) throw new ApiError(NEED_COIN, "金币不足，请先充值");
        me.coin -= coin;
        me.topExpire = Math.max(me.topExpire, Store.now()) + coin * 60000L;
        return ok("购买成功", money(me));
    }

    private Reply withdraw(User me, Map<String, String> p) throws ApiError {
        int coin = intParam(p, "coin", 0);
        String account = str(p, "account");
        if (account.isEmpty()) throw new ApiError(BAD_PARAM, "请输入收款账号");
        if (coin <= 0 || coin > me.coin) throw new ApiError(BAD_PARAM, "提现金币数错误，当前余额" + me.coin);
        me.coin -= coin;
        Note w = note(me);
        w.fields.put("account", account);
        w.fields.put("coin", coin);
        w.fields.put("mobile", p.get("mobile"));
        db.withdrawals.add(w);
        return ok("提现申请已提交", money(me));
    }

    // ---- catalog and pay orders ----

    private static Reply catalog(String key, Object[][] rows) {
        String[] names = key.equals("coins") ? new String[]{"id", "number", "price", "discount"}
                : new String[]{"id", "vipType", "limitDay", "limitDesc", "price", "coin", "discount"};
        JSONArray arr = new JSONArray();
        for (Object[] row : rows) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < names.length; i++) o.put(names[i], row[i]);
            arr.add(o);
        }
        return ok("", data(key, arr));
    }

    private static Object[] product(long id) {
        for (Object[] c : COINS) if ((Long) c[0] == id) return c;
        for (Object[] v : VIPS) if ((Long) v[0] == id) return v;
        return null;
    }

    private static boolean isVipProduct(Object[] product) {
        return Arrays.asList(VIPS).contains(product);
    }

    private Reply prePay(User me, Map<String, String> p) throws ApiError {
        String channel = str(p, "channel");
        if (!channel.equals("ALIPAY") && !channel.equals("WXPAY")) throw new ApiError(BAD_PARAM, "不支持的支付方式");
        Object[] product = product(longParam(p, "productId"));
        if (product == null) throw new ApiError(BAD_PARAM, "商品不存在");
        boolean vip = isVipProduct(product);
        String price = (String) product[vip ? 4 : 2];
        String subject = vip ? "VIP会员" + product[3] : product[1] + "金币";
        Order order = new Order();
        order.id = db.nextId();
        order.uid = me.id;
        order.productId = (Long) product[0];
        order.channel = channel;
        order.createTime = Store.now();
        db.orders.put(order.id, order);
        JSONObject o = data("id", order.id, "channel", channel, "productId", order.productId, "price", price, "subject", subject);
        if (channel.equals("ALIPAY")) {
            // The order string built here holds out_trade_no, subject and total_amount as plain
            // top-level pairs, a timestamp in epoch milliseconds and sign_type HMAC-SHA256, and it
            // is signed by the stub's own signHex. Alipay's app payment is different: its order
            // string puts those three fields inside a biz_content JSON next to app_id and method,
            // carries a formatted date-time as timestamp, and is signed with RSA or RSA2.
            String info = "out_trade_no=" + order.id + "&subject=" + subject + "&total_amount=" + price
                    + "&timestamp=" + order.createTime + "&charset=utf-8&sign_type=HMAC-SHA256";
            o.put("orderInfo", info + "&sign=" + db.signHex(info));
        } else {
            // appid and partnerid are fixed texts here. WeChat Pay instead expects the app's
            // registered id and the merchant id, and a prepayid issued by WeChat's unified order
            // call rather than one made up from the order id and random hex.
            JSONObject params = data("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1000000001",
                    "prepayid", "wx" + order.id + db.randomHex(8), "package", "Sign=WXPay",
                    "noncestr", db.randomHex(8), "timestamp", order.createTime / 1000);
            StringBuilder signed = new StringBuilder();
            for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                signed.append(signed.length() == 0 ? "" : "&").append(k).append('=').append(params.get(k));
            }
            params.put("sign", db.signHex(signed.toString()));
            o.put("params", params);
        }
        return ok("", o);
    }

    /** Status 9000 credits an unpaid order once (coins or VIP days); any other status is only recorded. */
    private Reply notifyPay(User me, Map<String, String> p) throws ApiError {
        Order order = db.orders.get(longParam(p, "id"));
        if (order == null || order.uid != me.id) throw new ApiError(NOT_FOUND, "订单不存在");
        int status = intParam(p, "status", 0);
        String msg;
        if (order.status == 9000) {
            msg = "订单已支付";
        } else if (status == 9000) {
            Object[] product = product(order.productId);
            if (isVipProduct(product)) extendVip(me, (Integer) product[2]);
            else me.coin += (Integer) product[1];
            order.status = 9000;
            order.payId = p.get("payId");
            msg = "支付成功";
        } else {
            order.status = status;
            order.payId = p.get("payId");
            msg = "支付未完成";
        }
        return ok(msg, money(me));
    }

    private Reply feedback(User me, Map<String, String> p) throws ApiError {
        String content = str(p, "content").trim();
        if (content.isEmpty()) throw new ApiError(BAD_PARAM, "反馈内容不能为空");
        Note f = note(me);
        f.fields.put("content", content);
        db.feedback.add(f);
        return ok("感谢您的反馈", null);
    }

    private static Note note(User me) {
        Note n = new Note();
        n.uid = me.id;
        n.time = Store.now();
        return n;
    }

    private Reply upToken(Map<String, String> p) throws ApiError {
        String bucket = str(p, "bucketName");
        if (!bucket.equals("avatar") && !bucket.equals("body")) throw new ApiError(BAD_PARAM, "bucketName错误");
        return ok("", data("uponToken", db.makeUpToken(bucket, Store.now() / 1000 + 3600)));
    }

    // ---- paging ----

    private static final class Page {
        int from, to;
        long next;
    }

    /** start/count of the request over a list of size items; next is 0 on the last page. */
    private static Page page(int size, Map<String, String> p) throws ApiError {
        long start = Math.max(0, longParam(p, "start", 0));
        int count = intParam(p, "count", DEFAULT_COUNT);
        if (count <= 0) count = DEFAULT_COUNT;
        Page page = new Page();
        page.from = (int) Math.min(start, size);
        page.to = Math.min(page.from + count, size);
        page.next = page.to < size ? page.to : 0;
        return page;
    }

    private static JSONObject listData(JSONArray list, long next) {
        return data("list", list, "next", next);
    }

    private Reply userPage(List<User> users, User me, Map<String, String> p) throws ApiError {
        Page page = page(users.size(), p);
        JSONArray arr = new JSONArray();
        for (int i = page.from; i < page.to; i++) arr.add(userJson(users.get(i), me));
        return ok("", listData(arr, page.next));
    }

    private Reply sharePage(List<Share> shares, User me, Map<String, String> p) throws ApiError {
        Page page = page(shares.size(), p);
        JSONArray arr = new JSONArray();
        for (int i = page.from; i < page.to; i++) arr.add(shareJson(shares.get(i), me));
        return ok("", listData(arr, page.next));
    }

    // ---- helpers ----

    private static Reply ok(String msg, JSONObject data) {
        return new Reply(0, msg, data);
    }

    private static JSONObject data(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static long longParam(Map<String, String> p, String name) throws ApiError {
        if (!p.containsKey(name)) throw new ApiError(BAD_PARAM, "缺少参数" + name);
        return longParam(p, name, 0);
    }

    private static long longParam(Map<String, String> p, String name, long dflt) throws ApiError {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM, "参数错误: " + name);
        }
    }

    private static int intParam(Map<String, String> p, String name, int dflt) throws ApiError {
        return (int) longParam(p, name, dflt);
    }

    private static double doubleParam(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(str(p, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
