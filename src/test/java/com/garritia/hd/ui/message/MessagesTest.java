/*
 * Exercises the message tab of the main screen: a pager of three message-list tabs under a header
 * of titles, a tip on each title raised by push broadcasts, and the withdraw button of the third,
 * records tab. Each test makes comments, praises and purchases on the test server, stores a
 * session, launches MainActivity and taps the message tab. openMessages or openTab must run first,
 * because they set the main and messages fields through which every view helper finds the header,
 * pager and tab fragments. until() polls with the main looper's clock moving, because the lists
 * load after a delay.
 */
package com.garritia.hd.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.AppHarness;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.entity.Message;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.view.PicFunHeaderView;
import com.garritia.hd.view.recycler.BaseViewHolder;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message tabs, the new-message tip and the withdraw button of the records tab. */
public class MessagesTest extends AppHarness {

        /**
         * Set after each launch; openTab and every view helper reach the message tab through it.
         */
        private MainActivity main;
    /**
     * The message tab's fragment, found by its tab name after the tab is tapped.
     */
    private Fragment messages;

    /** EventBus.getDefault() outlives each test's app, and so do the screens of earlier tests that
     *  subscribe to it (Robolectric never destroys them); one of them would take the sticky PushEvent. */
    @Before
    public void freshEventBus() throws Exception {
        // Clearing the private static field makes the next getDefault() build a new bus with no
        // subscribers and no sticky events.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    // ---- the jobs ----

    @Test
    public void tabsListTheirMessagesPageRefreshAndOpenSenderOrShare() {
        JSONObject me = register("msg101", "我"), b = register("msg102", "小白"), c = register("msg103", "小陈");
        JSONObject x = register("msg104", "匿名者");
        // Types 0, 2 and 1: a plain and a paid share of the user's own, and an anonymous share of
        // the fourth account.
        long s1 = share(me, 0), s2 = share(me, 2), s3 = share(x, 1);
        for (int i = 0; i < 12; i++) {
            comment(i % 2 == 0 ? b : c, s1, "评论" + i);
        }
        // This comment goes to another user's share, so it is not a message for this user.
        comment(me, s3, "问一下");
        // the anonymous sharer answers me on his anonymous share
        call("/api/comment/add", "access_token", token(x), "shareId", "" + s3, "text", "匿名回复", "commType", "1", "toUid", "" + id(me));
        for (JSONObject u : new JSONObject[]{b, c}) {
            call("/api/praise/add", "access_token", token(u), "shareId", "" + s1);
            buy(u, s2);
        }
        openMessages(me);

        final RecyclerView comments = list(0);
        // The first page holds 10 of the 13 messages plus the footer row.
        until(rows(comments, 11));  // 10 rows and the load-more footer
        assertRow(comments, 0, "匿名", "匿名回复");
        // Newest first: the anonymous reply, then comment 11, which came from the third account
        // since 11 is odd.
        assertRow(comments, 1, "小陈", "评论11");
        comments.getLayoutManager().findViewByPosition(0).performClick();  // hidden sender: his page stays shut
        assertNull(shadowOf(main).getNextStartedActivity());
        comments.scrollToPosition(10);
        // Scrolling to the footer loads the last three: 13 rows and no footer.
        until(rows(comments, 13));
        assertTrue(((LinearLayoutManager) comments.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        title(0).performClick();  // the current title again: back to the top
        idle();
        assertEquals(0, ((LinearLayoutManager) comments.getLayoutManager()).findFirstVisibleItemPosition());
        // Row 1 shows a named sender, so its tap opens that sender's profile.
        comments.getLayoutManager().findViewByPosition(1).performClick();
        UserInfoActivity sender = next();
        assertEquals(id(c), ((User) sender.getIntent().getSerializableExtra("user")).getUserId());

        comment(b, s1, "新的评论");
        pull(0);
        // Refresh starts over from the first page: 10 rows plus the footer again, the newest
        // comment on top.
        until(rows(comments, 11));
        assertRow(comments, 0, "小白", "新的评论");

        swipe();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, header().getCurrentIndex());
        RecyclerView praises = list(1);
        until(rows(praises, 2));
        // Praises are listed newest first, so the second praiser is at row 0.
        assertRow(praises, 0, "小陈", "赞了你的分享");
        assertRow(praises, 1, "小白", "赞了你的分享");
        praises.getLayoutManager().findViewByPosition(0).performClick();
        // A praise row opens the detail of the praised share by id.
        assertEquals(s1, ((DetailActivity) next()).getIntent().getLongExtra("id", -1));

        // The third title must have an area on screen for the tap to count.
        assertTrue(title(2).getGlobalVisibleRect(new Rect())); // a title with room on screen
        title(2).performClick();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(2, header().getCurrentIndex());
        RecyclerView records = list(2);
        until(rows(records, 2));
        // Each buy pays the 5 coins of the paid share to its owner, newest purchase first.
        assertRow(records, 0, "小陈", "购买了你的照片，你获得5金币");
        records.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(s2, ((DetailActivity) next()).getIntent().getLongExtra("id", -1));
    }

    @Test
    public void pushPutsTheTipOnTheNamedTabUntilThatTabIsShown() {
        JSONObject me = register("msg201", "我");
        storeSession(me);
        launch();
        main = next();
        // The broadcast comes before the message tab exists; the tip still shows once it opens,
        // because the event is sticky.
        push(1, 2);  // arrives before the message screen exists: kept sticky
        openTab();
        // Tab 0 is the one shown on opening, so only the third tip is lit.
        assertTips(View.GONE, View.GONE, View.VISIBLE);
        push(1, 1);
        // Type 2 changes no tip.
        push(2, 0);  // not a new message
        assertTips(View.GONE, View.VISIBLE, View.VISIBLE);
        swipe();
        // Showing tab 1 by swiping clears its tip alone.
        assertTips(View.GONE, View.GONE, View.VISIBLE);
        title(2).performClick();
        assertTips(View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void recordsTabWithdrawNeedsVipAndCarriesTheCoins() {
        JSONObject me = register("msg301", "我"), b = register("msg302", "小白"), c = register("msg303", "小陈");
        long paid = share(me, 2);
        for (JSONObject u : new JSONObject[]{b, c}) {
            buy(u, paid);
        }
        openMessages(me);
        final Context app = RuntimeEnvironment.getApplication();
        // The config value is empty before the records tab has loaded its money info.
        assertEquals("", OnlineConfigAgent.getInstance().getConfigParams(app, "canWithdraw"));
        title(2).performClick();
        until(rows(list(2), 2));
        final View withdraw = records().mTvWithdraw;
        until(enabled(withdraw));
        // Loading the money info sets canWithdraw to 1 in the online config.
        assertEquals("1", OnlineConfigAgent.getInstance().getConfigParams(app, "canWithdraw"));
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        assertFalse(list(2).getClipToPadding());
        withdraw.performClick();
        idle();
        // Two purchases of 5 coins give 10 withdrawable coins, but withdrawing needs VIP first.
        assertEquals("请先成为VIP~", ShadowToast.getTextOfLatestToast());  // 10 coins, but no VIP
        assertNull(shadowOf(main).getNextStartedActivity());

        // 10 earned plus 320 added, less the VIP's price, leaves the 30 the withdraw screen shows.
        server.addCoins(id(me), 320);
        call("/api/money/buy_vip_by_coin", "access_token", token(me), "vipType", "1");
        pull(2);
        until(enabled(withdraw));
        withdraw.performClick();
        Activity screen = next();
        assertEquals("可提现金币：30", ((TextView) screen.findViewById(R.id.tv_withdraw_coins)).getText().toString());

        // With withdrawing off the button hides and the list clips to its padding again; the value
        // is set back to 1 at the end for later tests.
        server.setConfigParam("canWithdraw", "0");
        pull(2);
        until(new Callable<Boolean>() { public Boolean call() { return withdraw.getVisibility() == View.GONE; } });
        assertTrue(list(2).getClipToPadding());
        server.setConfigParam("canWithdraw", "1");
    }

    // ---- rules and error paths ----

    @Test
    public void commentAdapterPicksTheRowLayoutByMsgType() {
        JSONObject me = register("msg401", "我");
        openMessages(me);
        List<Message> data = new ArrayList<>();
        // Types in the order 1, 0, 2, so each position checks a different row layout.
        for (int type : new int[]{1, 0, 2}) {
            Message m = new Message();
            m.setMsgType(type);
            m.setFromUser(new User());
            m.setContent("内容" + type);
            m.setCreateTime(new Date());
            data.add(m);
        }
        CommentAdapter adapter = new CommentAdapter(main, data);
        // Rows for type 1 and 2 show the message content; the type 0 row shows its fixed praise
        // text instead.
        String[] kinds = {"评论了你|内容1", "赞了你|赞了你的分享", "购买了你的写真|内容2"};
        for (int i = 0; i < data.size(); i++) {
            assertEquals(data.get(i).getMsgType(), adapter.getItemViewType(i));
            BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            assertEquals(kinds[i], text(holder.itemView, R.id.tv_share) + "|" + text(holder.itemView, R.id.tv_comment));
        }
    }

    @Test
    public void moneyInfoTakesVipFromTheExpiryDateAndFailureDisablesWithdraw() throws Exception {
        JSONObject me = register("msg501", "我");
        openMessages(me);
        title(2).performClick();
        MessageRecordFragment records = records();
        until(enabled(records.mTvWithdraw));
        // An expiry of one day ago, while the vip flag in the same answer is true.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        MoneyResponseListener listener = new MoneyResponseListener(records);
        // The expiry date decides: with it past, the withdraw tap still asks for VIP.
        listener.onResponse(10010, JsonUtils.parseResult("{\"errcode\":0,\"msg\":\"\",\"data\":{\"coin\":40,\"vip\":true,\"vipExpire\":\"" + yesterday + "\"}}"));
        records.mTvWithdraw.performClick();
        idle();
        assertEquals("请先成为VIP~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        listener.onError(10010, 2007);  // what FunHttpManager reports for a failed request
        idle();
        assertEquals("会员信息获取失败", ShadowToast.getTextOfLatestToast());
        // A failed money request toasts and disables the button.
        assertFalse(records.mTvWithdraw.isEnabled());
    }

    @Test
    public void failedMessageLoadLeavesTheEmptyViewWhichReloads() {
        JSONObject me = register("msg601", "我"), b = register("msg602", "小白");
        long s = share(me, 0);
        comment(b, s, "第一条");
        comment(b, s, "第二条");
        storeSession(me);
        launch();
        main = next();
        String origin = System.getProperty("hd.server");
        // The server address is redirected only while the tab opens, so its first load fails;
        // finally restores it for the reload.
        System.setProperty("hd.server", "http://127.0.0.1:9");  // nothing answers there
        final BaseListFragment<?, ?> comments;
        try {
            openTab();
            comments = tab(0);
            until(new Callable<Boolean>() {
                public Boolean call() { return comments.getView().findViewById(R.id.emptyView).isShown(); }
            });
        } finally {
            System.setProperty("hd.server", origin);
        }
        // After the failure the spinner is stopped and no rows are shown.
        assertFalse(comments.getRefreshLayout().isRefreshing());
        assertEquals(0, list(0).getChildCount());
        comments.getView().findViewById(R.id.emptyView).performClick();
        // Tapping the empty view reloads from the real server: two comments, the newer one first.
        until(rows(list(0), 2));
        assertRow(list(0), 0, "小白", "第二条");
        assertEquals(View.GONE, comments.getView().findViewById(R.id.emptyView).getVisibility());
    }

    // ---- helpers ----

    private static String token(JSONObject account) { return account.getString("accessToken"); }

    private static long id(JSONObject account) { return account.getJSONObject("user").getLongValue("userId"); }

    private static void comment(JSONObject from, long share, String text) {
        call("/api/comment/add", "access_token", token(from), "shareId", "" + share, "text", text);
    }

    private static void buy(JSONObject buyer, long share) {
        // Exactly the 5-coin price of the shares made by share().
        server.addCoins(id(buyer), 5);
        call("/api/share/buy_share", "access_token", token(buyer), "shareId", "" + share);
    }

    /** A share of the account's: type 0 plain, 1 anonymous, 2 paid (5 coins). */
    private static long share(JSONObject owner, int type) {
        // The picture names are made up and nothing is uploaded; every share is priced at 5 coins.
        return call("/api/share/add", "access_token", token(owner), "pic", "p" + type + ".jpg", "shareType", "" + type,
                "coin", "5").getJSONObject("share").getLongValue("id");
    }

    private void openMessages(JSONObject me) {
        storeSession(me);
        launch();
        main = next();
        openTab();
    }

    private void openTab() {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.MESSAGE.ordinal()).performClick();
        idle();
        // The tab's fragment is added under the constant's name.
        messages = main.getSupportFragmentManager().findFragmentByTag(MainTab.MESSAGE.name());
    }

    private PicFunHeaderView header() { return (PicFunHeaderView) messages.getView().findViewById(R.id.header_container); }

    /**
     * The header's third child holds one title view per tab, in tab order.
     */
    private View title(int index) { return ((ViewGroup) header().getChildAt(2)).getChildAt(index); }

    private ViewPager pager() { return (ViewPager) messages.getView().findViewById(R.id.mVP_message); }

    private BaseListFragment<?, ?> tab(int index) {
        // Child fragments are taken in pager order: 0 comments, 1 praises, 2 records.
        return (BaseListFragment<?, ?>) messages.getChildFragmentManager().getFragments().get(index);
    }

    private RecyclerView list(int index) { return tab(index).getRecyclerView(); }

    private MessageRecordFragment records() { return (MessageRecordFragment) tab(2); }

    private void assertTips(int... visibility) {
        for (int i = 0; i < visibility.length; i++) {
            // The third child of each title view is its tip.
            View tip = ((ViewGroup) title(i)).getChildAt(2);
            assertEquals("tip " + i, visibility[i], tip.getVisibility());
        }
    }

    private static void push(int type, int value) {
        // The explicit package lets the app's registered receiver get the broadcast; idle runs it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION_PUSH)
                .setPackage("com.garritia.hd").putExtra("type", type).putExtra("value", value));
        idle();
    }

    /** Drags the pager one page to the left and lets it settle, drawing frames as Android does. */
    private void swipe() {
        ViewPager pager = pager();
        pager.beginFakeDrag();
        // A drag of 60% of the width to the left goes past halfway, so the pager settles on the
        // next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // About 62 frames 16 ms apart: the settling scroll only moves when the view tree is drawn.
        for (int t = 0; t < 1000; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Pull-to-refresh: SwipeRefreshLayout shows its spinner and calls its listener, the list
     *  fragment, when its end animation has run (which Robolectric does not draw). */
    private void pull(int index) {
        // Shows the spinner and calls the fragment's refresh directly instead of simulating the
        // gesture.
        tab(index).getRefreshLayout().setRefreshing(true);
        tab(index).onRefresh();
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        // Counts adapter items, footer included, rather than laid-out children.
        return new Callable<Boolean>() { public Boolean call() { return list.getAdapter().getItemCount() == count; } };
    }

    private static Callable<Boolean> enabled(final View view) {
        return new Callable<Boolean>() { public Boolean call() { return view.isEnabled(); } };
    }

    /** Like waitFor, but lets the clock run too (the lists load 300 ms after they are shown). */
    private static void until(Callable<Boolean> condition) {
        // 15 s of wall-clock time; each round moves the looper 50 ms and sleeps 20 ms for network
        // threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void assertRow(RecyclerView list, int position, String name, String comment) {
        // The row must be laid out, or findViewByPosition gives null.
        View row = list.getLayoutManager().findViewByPosition(position);
        assertEquals(name + "|" + comment, text(row, R.id.tv_name) + "|" + text(row, R.id.tv_comment));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
