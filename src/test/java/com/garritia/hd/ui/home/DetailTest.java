/*
 * Drives the share detail screen end to end under Robolectric against the harness's test server.
 * Each test registers accounts and makes shares, comments and praises with direct server calls,
 * stores one session, launches the app and opens a home-feed row into DetailActivity. It then
 * checks views, toasts, dialogs and the server's state. The helpers share the static main activity
 * and the saved network info, so open() must run before openAt() or feedPhoto(), and online(false)
 * must come before online(true). Until polls a condition while advancing the main looper, so that
 * network answers and delayed posts land before anything is asserted.
 */
package com.garritia.hd.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.AppHarness;
import com.garritia.hd.R;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequestParams;
import com.garritia.hd.ui.personal.PurchaseCoinsActivity;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.FileUtil;
import com.garritia.hd.utils.JsonUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share detail, its comments, praise, menu, paid pictures and the image viewer. */
public class DetailTest extends AppHarness {

    /**
     * Three shares are made in order, so the newest-first feed shows the captioned one at position
     * 0, the anonymous one at 1 and the one deleted later at 2; a separate viewer account opens
     * them so the view count and the menu apply to a stranger.
     */
    @Test
    public void detailShowsTheShareAnonymousMissingAndOffline() throws Exception {
        JSONObject a = register("d9a1", "阿花");
        // The sex value stored here is what the detail renders in textView_sex.
        call("/api/user/update", "access_token", tok(a), "sex", "1");
        long gone = share(a, "0");
        share(a, "1", "place", "杭州");
        long id = share(a, "0", "text", "湖边", "place", "杭州");
        // Two praises from two other accounts give the praise count of 2 and the two avatar views
        // checked below.
        praise(register("d9b1", "乙"), id);
        praise(register("d9c1", "丙"), id);
        storeSession(register("d9v1", "看客"));
        Configuration.setHomeUrl("/api/share/lbs_timeline"); // the nearby feed shows the place
        DetailActivity d = open(0);
        // Paired index by index with ids: the view count reads one because only this viewer has
        // opened the share, and the last entry is the praise count.
        String[] shown = {"阿花", "女", "杭州", "刚刚", "湖边", "1次浏览", "2"};
        int[] ids = {R.id.textView_name, R.id.textView_sex, R.id.textView_place, R.id.textView_time,
                R.id.textView_content, R.id.textView_view, R.id.button_avatars};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(d, ids[i]));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.layout_avatars)).getChildCount());
        // anonymous, from another feed: no author, no menu, no place
        Configuration.setHomeUrl("/api/share/recent_timeline");
        d = open(1);
        assertEquals("匿名", text(d, R.id.textView_name));
        ImageView avatar = (ImageView) d.findViewById(R.id.imageView_avatar);
        // The avatar must come from the common resource rather than a loaded picture, since the
        // author is hidden.
        assertEquals(R.drawable.v_avatar_common, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, d.findViewById(R.id.img_right).getVisibility());
        assertEquals("", text(d, R.id.textView_place));
        // offline: the no-network page, and a tap on it loads the share
        feedPhoto(0).performClick();
        online(false);
        final DetailActivity offline = next();
        View page = find(offline.findViewById(R.id.loadpageView), "网络不可用，点击重试");
        assertTrue(page.isShown());
        online(true);
        ((View) page.getParent()).performClick();
        new Until() { boolean ok() { return offline.share != null; } };
        assertEquals("湖边", text(offline, R.id.textView_content));
        // a share deleted on the server closes the screen with the server's message; so does no id
        call("/api/share/delete", "access_token", tok(a), "id", "" + gone);
        feedPhoto(2).performClick();
        final Activity missing = next();
        new Until() { boolean ok() { return missing.isFinishing(); } };
        assertEquals("照片不存在或已被删除", ShadowToast.getTextOfLatestToast());
        // An intent with no share id makes the detail finish at once.
        assertTrue(start(new Intent(d, DetailActivity.class)).isFinishing());
    }

    @Test
    public void commentsPageAddReplyDeleteEmojiAndRefusal() throws Exception {
        // The twelve comments alternate: odd i comes from the passer-by account and even i from
        // the author, so comment 1 belongs to the passer-by.
        final JSONObject a = register("d9a3", "作者");
        final long id = share(a, "0");
        JSONObject b = register("d9b3", "路人");
        for (int i = 1; i <= 12; i++) {
            call("/api/comment/add", "access_token", tok(i % 2 == 0 ? a : b), "shareId", "" + id, "text", "评" + i);
        }
        storeSession(register("d9v3", "评论者"));
        final DetailActivity d = open(0);
        final ViewGroup comments = (ViewGroup) d.findViewById(R.id.layout_comments);
        // The first page holds ten comments, oldest first.
        new Until() { boolean ok() { return comments.getChildCount() == 10; } };
        scrollToBottom(d);
        // Reaching the bottom loads the remaining two: 10 + 2 = 12.
        new Until() { boolean ok() { return comments.getChildCount() == 12 && !d.loadingMore; } };
        scrollToBottom(d);
        // The second page returned no next cursor, so another scroll starts no load.
        assertFalse(d.loadingMore); // next is 0: no more pages
        // Blank text is rejected locally with a toast and nothing is posted.
        send(d, "   ");
        assertEquals("评论内容为空", ShadowToast.getTextOfLatestToast());
        send(d, "好看");
        new Until() { boolean ok() { return comments.getChildCount() == 13; } };
        // a tap on 路人's comment replies to 路人
        tapText((TextView) comments.getChildAt(0), "评1");
        assertEquals("回复@路人", d.commentEdit.getHint().toString());
        send(d, "同意");
        new Until() { boolean ok() { return comments.getChildCount() == 14; } };
        // Of the 14 comments, index 12 is the plain comment (commType 0) and index 13 is the reply
        // (commType 1), which carries the replied user's uid.
        JSONObject reply = comments(a, id).getJSONObject(13);
        assertEquals(0, comments(a, id).getJSONObject(12).getIntValue("commType"));
        assertEquals(1, reply.getIntValue("commType"));
        assertEquals(uid(b), reply.getLongValue("toUid"));
        // a tap on my own comment deletes it after confirming
        tapText((TextView) comments.getChildAt(12), "好看");
        tap("确认");
        // The row leaves the layout at once, while the server's count drops to 13 only when the
        // delete call returns.
        assertEquals(13, comments.getChildCount());
        new Until() { boolean ok() { return comments(a, id).size() == 13; } };
        // the emoji panel inserts emoji and backspaces
        d.commentEdit.setText("");
        d.findViewById(R.id.toggle_emoji).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.emojicons).getVisibility());
        GridView grid = (GridView) find(d.findViewById(R.id.emojicons), GridView.class);
        // Grid positions 0 and 1 insert the first two emoji of the panel.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("\uD83D\uDE00\uD83D\uDE01", d.commentEdit.getText().toString());
        // The panel's backspace key removes the last emoji whole rather than a single char.
        find(d.findViewById(R.id.emojicons), "\u232B").performClick();
        assertEquals("\uD83D\uDE00", d.commentEdit.getText().toString());
        // the rule: toUid only in a reply; touching the box makes the next one a plain comment
        assertFalse(new HttpRequestParams().commentAddParams(1, "t", 0, -1).containsKey("toUid"));
        assertEquals(7L, new HttpRequestParams().commentAddParams(1, "t", 1, 7).get("toUid"));
        // Touching the edit box resets replyUserId to -1, so the next send is a plain comment.
        touch(d.commentEdit, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(-1, d.replyUserId);
        // a comment the server refuses: the share is gone
        call("/api/share/delete", "access_token", tok(a), "id", "" + id);
        send(d, "还在吗");
        waitToast("照片不存在或已被删除");
        assertEquals(13, comments.getChildCount());
        assertEquals("还在吗", d.commentEdit.getText().toString());
    }

    @Test
    public void praiseAndUnpraiseWithThePraiseUsersScreen() throws Exception {
        // One earlier praise exists, so this viewer's praise makes the count 2.
        JSONObject a = register("d9a4", "作者");
        long id = share(a, "0");
        praise(register("d9b4", "先赞"), id);
        JSONObject me = register("d9v4", "点赞者");
        storeSession(me);
        DetailActivity d = open(0);
        ViewGroup avatars = (ViewGroup) d.findViewById(R.id.layout_avatars);
        d.findViewById(R.id.textView_like).performClick();
        waitText(d, R.id.textView_like, "已赞");
        assertEquals("2", text(d, R.id.button_avatars));
        assertEquals(2, avatars.getChildCount());
        // The newest praiser's avatar goes first, and its tag holds that user's id.
        assertEquals(uid(me), avatars.getChildAt(0).getTag(R.id.id_img_avatar));
        assertEquals(2, praisers(a, id).size());
        // the count opens the praise users; pulling the list down shows a newer praise
        d.findViewById(R.id.button_avatars).performClick();
        // The praise-user list loads behind a dialog, so the wait covers both the two users and
        // the dialog closing.
        final BoListActivity bo = next();
        new Until() { boolean ok() { return bo.users.size() == 2 && !bo.dialog.isShowing(); } };
        assertNotNull(find(bo.findViewById(R.id.list_view), "点赞者"));
        // A third praise made after the list loaded only shows up through the pull-to-refresh.
        praise(register("d9c4", "后赞"), id);
        pull(bo.refreshLayout);
        new Until() { boolean ok() { return bo.users.size() == 3; } };
        bo.finish();
        // Unpraising takes the screen's count from 2 to 1, but the server still has 2, because the
        // later praise was never loaded into the detail.
        d.findViewById(R.id.textView_like).performClick();
        waitText(d, R.id.textView_like, "赞");
        assertEquals("1", text(d, R.id.button_avatars));
        assertEquals(1, avatars.getChildCount());
        assertEquals(2, praisers(a, id).size()); // 先赞 and 后赞
    }

    @Test
    public void menuFollowsBlocksReportsAndDeletesOwnShare() throws Exception {
        JSONObject me = register("d9v5", "操作者");
        // Own anonymous share is made first, so the other account's plain share is newest at feed
        // position 0 and this one sits at 1.
        long mine = share(me, "1");
        JSONObject a = register("d9a5", "对方");
        share(a, "0");
        storeSession(me);
        DetailActivity d = open(0);
        String[] items = {"关注", "取消关注", "拉黑", "解除拉黑", "拉黑并举报"};
        // Integer states are checked against the author's friendship value and Boolean ones
        // against the black flag; see relation().
        Object[] states = {1, 0, true, false, true};
        for (int i = 0; i < items.length; i++) {
            d.findViewById(R.id.img_right).performClick();
            tap(items[i]);
            // The report item then asks for a reason in a second dialog.
            if (i == 4) tap("资料不当");
            relation(d, me, a, states[i]);
            // Only the block, unblock and block-and-report items (i 2 to 4) toast; i 3 is the
            // unblock.
            if (i > 1) assertEquals(i == 3 ? "解除成功" : "拉黑成功", ShadowToast.getTextOfLatestToast());
        }
        // The last recorded report names this viewer, the author and the code the reason dialog
        // sent.
        assertEquals(uid(me) + ">" + uid(a) + ":3", server.reports().get(server.reports().size() - 1));
        // offline the menu only says so
        online(false);
        // Without a network the menu does not open and only the failure toast appears.
        d.findViewById(R.id.img_right).performClick();
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        online(true);
        // my own (anonymous) share keeps its menu, which deletes it
        d.finish();
        // Unlike another user's anonymous share, one's own keeps the menu, which offers deletion.
        final DetailActivity own = openAt(1);
        assertEquals(View.VISIBLE, own.findViewById(R.id.img_right).getVisibility());
        own.findViewById(R.id.img_right).performClick();
        tap("删除");
        new Until() { boolean ok() { return own.isFinishing(); } };
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete is broadcast with the share id in the shareID extra.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("action_delete_share", told.getAction());
        assertEquals(mine, told.getLongExtra("shareID", 0));
        // The server confirms the share is gone from the user's own timeline.
        assertTrue(call("/api/share/user_timeline", "access_token", tok(me)).getJSONArray("list").isEmpty());
    }

    @Test
    public void buyingPaidPicturesUnlocksThemAndHintsOnce() throws Exception {
        JSONObject a = register("d9a6", "卖家");
        // Two paid shares at 30 coins each, against the 60 coins given to the buyer.
        share(a, "2");
        share(a, "2");
        JSONObject me = register("d9v6", "买家");
        server.addCoins(uid(me), 60);
        storeSession(me);
        for (int i = 0; i < 2; i++) {
            // The second round reuses the feed already shown and opens the older share at position
            // 1.
            final DetailActivity d = i == 0 ? open(0) : openAt(1);
            // Status 5013 on the locked share is what makes the picture tap offer a purchase.
            assertEquals(5013, d.lastResult.getStatus());
            d.picView.performClick();
            tap("购买");
            new Until() { boolean ok() { return !d.share.isNeedPay(); } };
            // Coins drop by 30 per purchase: 30 after the first, 0 after the second.
            assertEquals(30 - 30 * i, server.coins(uid(me)));
            // The fragment tagged QJ appears after the first purchase only.
            assertEquals(i == 0, d.getSupportFragmentManager().findFragmentByTag("QJ") != null);
            d.picView.performClick();
            // Once unlocked, a tap starts the viewer with the share's picture in the path extra.
            Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(d.share.getPic(), viewer.getStringExtra("path"));
            d.finish();
        }
    }

    @Test
    public void viewerZoomsClosesOnTapAndDownloadsForVipOnly() throws Exception {
        share(register("d9a7", "作者"), "0");
        JSONObject me = register("d9v7", "看图者");
        storeSession(me);
        DetailActivity d = open(0);
        d.picView.performClick();
        GestureImageActivity g = viewer();
        // A non-VIP download only offers becoming VIP, which starts the VIP purchase screen.
        g.findViewById(R.id.download_button).performClick();
        tap("成为Vip");
        assertEquals(PurchaseVipActivity.class.getName(), nextComponent());
        g.finish();
        // as a VIP (as the profile stores the user anew)
        server.addCoins(uid(me), 300);
        call("/api/money/buy_vip_by_coin", "access_token", tok(me), "vipType", "1");
        // The profile is fetched again and stored as the session so the app sees the VIP flag.
        me.put("user", call("/api/user/info", "access_token", tok(me)).getJSONObject("user"));
        storeSession(me);
        d.picView.performClick();
        g = viewer();
        assertTrue(g.attacher.canZoom());
        g.findViewById(R.id.download_button).performClick();
        waitToast("下载完成");
        // The file is named from the picture URL inside the app's download dir.
        assertTrue(new File(FunApp.getInstance().getDownloadDir(), FileUtil.fileNameFromUrl(d.share.getPic())).length() > 0);
        // Reset so the next waitToast waits for a new toast, not the one already shown.
        ShadowToast.reset();
        g.findViewById(R.id.download_button).performClick();
        // The file already exists, so the second download first asks for confirmation.
        tap("确认");
        waitToast("下载完成");
        // a tap on the photo closes the viewer
        touch(g.image, MotionEvent.ACTION_DOWN, g.image.getWidth() / 2, g.image.getHeight() / 2);
        touch(g.image, MotionEvent.ACTION_UP, g.image.getWidth() / 2, g.image.getHeight() / 2);
        // The clock must run past the delay before a tap counts as a single tap and closes the
        // viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(g.isFinishing());
    }

    /** FunHttpManager: a download the server answers with an error is reported as failed and keeps no file. */
    @Test
    public void aFailedDownloadIsReportedAndKeepsNoFile() {
        String url = server.origin() + "/file/none-and.norm";
        // One-slot array so the anonymous callback can record which branch ran; it stays null
        // until either callback fires.
        final String[] got = {null};
        FunClient.download(url, new FunClient.OnDownloadCallback() {
            public void onFailure() { got[0] = "下载失败"; }
            public void onFinish(File f) { got[0] = "下载完成"; }
        });
        new Until() { boolean ok() { return got[0] != null; } };
        assertEquals("下载失败", got[0]);
        // A failed download must leave nothing under the name derived from the URL.
        assertFalse(new File(FunApp.getInstance().getDownloadDir(), FileUtil.fileNameFromUrl(url)).exists());
    }

    // ---- rules and error paths ----

    @Test
    public void payDialogsForEachCodeAndLockedActions() throws Exception {
        JSONObject a = register("d9a8", "卖家");
        // The author's own praise gives the one avatar checked after the reload at the end.
        praise(a, share(a, "2"));
        JSONObject me = register("d9v8", "穷人");
        storeSession(me);
        final DetailActivity d = open(0);
        // Praise and comment are both refused locally while the picture is unpaid.
        d.findViewById(R.id.textView_like).performClick();
        assertEquals("需要购买后才能点赞", ShadowToast.getTextOfLatestToast());
        send(d, "想看");
        assertEquals("需要购买后才能评论", ShadowToast.getTextOfLatestToast());
        // 5013 offers buying; without coins the server answers 5012, which offers a top-up
        d.picView.performClick();
        tap("购买");
        // The buyer has no coins, so the purchase comes back as 5012 in lastResult.
        new Until() { boolean ok() { return d.lastResult.getStatus() == 5012; } };
        d.picView.performClick();
        tap("金币充值");
        assertEquals(PurchaseCoinsActivity.class.getName(), nextComponent());
        // 5011 offers VIP (the stand-in locks no picture for VIPs: the status as a server sends it);
        // coming back from buying VIP with coins reloads the share
        d.lastResult = JsonUtils.parseResult("{\"errcode\":5011,\"msg\":\"会员专享\"}");
        d.picView.performClick();
        tap("成为VIP");
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The VIP screen is started by hand from the recorded intent so its result can be fed
        // back.
        final PurchaseVipActivity vip = start(asked);
        server.addCoins(uid(me), 300);
        final ViewGroup plans = (ViewGroup) vip.findViewById(R.id.lv_vip);
        new Until() { boolean ok() { return plans.getChildCount() > 0; } };
        // The third tab holds the coin-paid plans; idle lets its list rebuild before the first
        // price is tapped.
        vip.findViewById(R.id.btn_tab3).performClick();
        idle();
        plans.getChildAt(0).findViewById(R.id.vip_price).performClick();
        new Until() { boolean ok() { return vip.isFinishing(); } };
        // The VIP screen's result is delivered back to the detail, which reloads the share: its
        // second view by this user and the author's single praise.
        shadowOf(d).receiveResult(asked, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());
        waitText(d, R.id.textView_view, "2次浏览");
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.layout_avatars)).getChildCount());
    }

    // ---- helpers ----

    /** Waits, letting the clock run for the app's delayed posts, until ok() holds. */
    abstract static class Until {
        /**
         * Runs inside the constructor, so making the anonymous subclass is itself the wait.
         */
        abstract boolean ok() throws Exception;

        Until() {
            // The 15 s deadline is wall-clock time, since HTTP calls run on real threads.
            long end = System.currentTimeMillis() + 15000;
            try {
                while (!ok()) {
                    assertTrue("condition not met in time", System.currentTimeMillis() < end);
                    // Each round advances the looper's clock by 100 ms for delayed posts and
                    // sleeps 20 ms of real time for background threads.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // Exceptions from ok() surface as failures; a failed assertTrue is an Error and
                // passes through unwrapped.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the share's author has the friendship / black state on screen and on the server. */
    static void relation(final DetailActivity d, final JSONObject me, final JSONObject other, final Object state) {
        new Until() {
            boolean ok() {
                // The type of the expected state picks the field: Boolean means black, anything
                // else friendship.
                String field = state instanceof Boolean ? "black" : "friendship";
                // Both the screen's user object and the server's profile of the other user must
                // show the state.
                Object shown = state instanceof Boolean ? d.share.getUser().isBlack() : d.share.getUser().getFriendship();
                return state.equals(shown) && state.equals(call("/api/user/info", "access_token", tok(me), "id",
                        "" + uid(other)).getJSONObject("user").get(field));
            }
        };
    }

    static String tok(JSONObject account) {
        // Registered accounts are JSON objects with accessToken at the top and the profile under
        // user.
        return account.getString("accessToken");
    }

    static long uid(JSONObject account) {
        return account.getJSONObject("user").getLongValue("userId");
    }

    /** A share of the account with an uploaded picture (30 coins when paid); more params as pairs. */
    static long share(JSONObject account, String type, String... more) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64×64 RGB image, all black since no pixel is set, encoded as PNG for the upload.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        // The upload needs a token from the server first.
        String token = call("/api/common/get_uptoken", "bucketName", "body").getString("uponToken");
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        // The multipart form is posted to the server's root, whose JSON answer gives the stored
        // key that the share refers to as pic.
        String key = JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(server.origin() + "/")
                .post(form).build()).execute().body().string()).getString("key");
        // Eight fixed entries, then room for the extra pairs: with two pairs more, p has 12
        // entries.
        String[] p = Arrays.copyOf(new String[]{"access_token", tok(account), "pic", key, "shareType", type, "coin", "30"},
                8 + more.length);
        System.arraycopy(more, 0, p, 8, more.length);
        return call("/api/share/add", p).getJSONObject("share").getLongValue("id");
    }

    static void praise(JSONObject account, long id) {
        call("/api/praise/add", "access_token", tok(account), "shareId", "" + id);
    }

    static JSONArray praisers(JSONObject account, long id) {
        return call("/api/praise/users", "access_token", tok(account), "shareId", "" + id).getJSONArray("list");
    }

    static JSONArray comments(JSONObject account, long id) {
        // Count 50 fetches every comment these tests make in one page.
        return call("/api/comment/show", "access_token", tok(account), "shareId", "" + id, "count", "50").getJSONArray("list");
    }

    /**
     * Network info saved by online(false) and put back by online(true); with no earlier
     * online(false) it is null and online(true) leaves the device offline.
     */
    static NetworkInfo network;

    static void online(boolean on) {
        // Reads the connectivity service through main, so open() must have run.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    static void send(DetailActivity d, String text) {
        d.commentEdit.setText(text);
        d.findViewById(R.id.button_send).performClick();
    }

    static void waitText(final Activity a, final int id, final String text) {
        new Until() { boolean ok() { return text.equals(text(a, id)); } };
    }

    static void waitToast(final String text) {
        new Until() { boolean ok() { return text.equals(ShadowToast.getTextOfLatestToast()); } };
    }

    /** The class name of the activity the app asked to start last. */
    static String nextComponent() {
        // Takes the next recorded start request off the queue, so each call sees a different one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Starts the image viewer the app asked for, once its picture is in. */
    static GestureImageActivity viewer() {
        final GestureImageActivity g = next();
        // The image must be set and the loading dialog closed before the viewer is handed back.
        new Until() { boolean ok() { return g.image.getDrawable() != null && !g.loadingDialog.isShowing(); } };
        return g;
    }

    /**
     * The feed activity of the last open(); openAt() and feedPhoto() read it.
     */
    static Activity main;

    /** Launches the app and opens the share at that position of the home feed (0: the newest). */
    static DetailActivity open(int position) {
        launch();
        main = next();
        return openAt(position);
    }

    /** Opens the share at that position of the home feed shown. */
    static DetailActivity openAt(int position) {
        feedPhoto(position).performClick();
        final DetailActivity d = next();
        new Until() { boolean ok() { return d.share != null; } };
        return d;
    }

    /** The photo of the home feed's row at that position, scrolled to once the feed is in. */
    static View feedPhoto(final int position) {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Scrolling is repeated on each poll because the adapter may still be empty; the holder is
        // non-null only once the row is bound.
        new Until() { boolean ok() { list.scrollToPosition(position); return list.findViewHolderForAdapterPosition(position) != null; } };
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item_photo);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root showing that text, or of that class. */
    static View find(View root, Object what) {
        // Depth-first, parent before children: a Class matches any instance, any other value
        // matches a TextView with equal text; null when nothing matches.
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && what.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view (or list row) showing the text in the dialog shown last. */
    static void tap(String text) {
        // Idling first lets a just-requested dialog show; idling after runs whatever the click
        // posted.
        idle();
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            // Rows of a list react through the list's item click, not through the row's own click.
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            v.performClick();
        }
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with down time equal to event time and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger tap on the first character of part in the text view (its clickable spans). */
    static void tapText(TextView view, String part) {
        Layout layout = view.getLayout();
        // Offset of the part's first character; the tap aims between its left edge and the next
        // character's.
        int offset = view.getText().toString().indexOf(part);
        int line = layout.getLineForOffset(offset);
        float x = (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2 + view.getTotalPaddingLeft();
        // Vertical middle of that line, shifted by the view's top padding as the horizontal one is
        // by the left.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Scrolls the detail to its end with a finger moving there, as a user reaching the bottom. */
    static void scrollToBottom(DetailActivity d) {
        idle();
        // Scrolls to the height of the only child, the bottom of the content.
        d.scrollView.scrollTo(0, d.scrollView.getChildAt(0).getHeight());
        // A move event after the scroll lets the screen's touch handling notice the bottom.
        touch(d.scrollView, MotionEvent.ACTION_MOVE, 10, 10);
        idle();
    }

    /** A finger pulling the list down, far enough to refresh. */
    static void pull(View layout) throws Exception {
        // A down at y 20, fourteen moves 40 px apart up to y 580, then an up at y 600.
        for (int y = 20; y <= 600; y += 40) touch(layout, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y);
        touch(layout, MotionEvent.ACTION_UP, 50, 600);
        // One second of clock for the spinner's animation to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but not the View.onAnimationEnd that a drawn
        // frame calls at its end, which is what starts the refresh (the spinner is the last child)
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Child 1 is the spinner; calling its onAnimationEnd through reflection starts the
        // refresh.
        end.invoke(((ViewGroup) layout).getChildAt(1));
        idle();
    }
}
