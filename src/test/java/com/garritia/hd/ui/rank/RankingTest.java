/*
 * Drives the rank tab end to end under Robolectric against the AppHarness test server. Helpers
 * register users, post and praise photos, make VIPs and buy display time through server calls. The
 * tests then open the app, switch between the star, VIP and share pages, and compare what each
 * page draws with the server's own top lists. Pages are child fragments of the "FRIEND" fragment,
 * found by index, and a page counts as loaded once its nextCursor leaves -1. Most waits go through
 * settle, which idles the main looper before and after each condition so the app's delayed work
 * can run.
 */
package com.garritia.hd.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.AppHarness;
import com.garritia.hd.R;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.personal.PurchaseCoinsActivity;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rankings (star, VIP, share) of the rank tab and "display me". */
public class RankingTest extends AppHarness {

    /**
     * Reads the access token from a register or session answer; every server call below passes it
     * as access_token.
     */
    static String token(JSONObject u) {
        return u.getString("accessToken");
    }

    /**
     * The numeric user id sits under the answer's "user" object; server.addCoins and server.coins
     * are keyed on it.
     */
    static long id(JSONObject u) {
        return u.getJSONObject("user").getLongValue("userId");
    }

    /** Posts a photo for u and has the fans praise it. */
    static void photo(JSONObject u, JSONObject... fans) {
        // The new share's id comes from the add answer and is what each praise names, so the photo
        // gets one praise per fan given.
        String id = call("/api/share/add", "access_token", token(u), "pic", "p.jpg").getJSONObject("share").getString("id");
        for (JSONObject fan : fans) call("/api/praise/add", "access_token", token(fan), "shareId", id);
    }

    /** Makes a user VIP (300 coins) on the server, with the given coins left over. */
    static void vip(JSONObject u, int coinsLeft) {
        // Adds 300 coins more than should remain, then spends them on VIP type 1. The tests rely
        // on that purchase costing 300: vip(me, 50) leaves 50 coins, which the display-me hint
        // then offers as its maximum.
        server.addCoins(id(u), 300 + coinsLeft);
        call("/api/money/buy_vip_by_coin", "access_token", token(u), "vipType", "1");
    }

    static JSONArray top(String name, JSONObject me) {
        // Asks the server for the first 100 entries of a ranking; the tests take the expected
        // order and values from this list, not from the app.
        return call("/api/top/" + name, "access_token", token(me), "start", "0", "count", "100").getJSONArray("list");
    }

    /** Waits for the condition, letting the app's 300 ms delays (spinner, first load) pass before and after. */
    static void settle(Callable<Boolean> condition) {
        // The first idle lets the 300 ms delays start and finish before polling; the second lets
        // view updates posted after the condition turned true run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(condition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The text a view draws (a CountdownImageView draws its time left or praise count). */
    static String drawn(View v) {
        // Math.max keeps the bitmap at least 1x1, since Bitmap.createBitmap rejects a zero size
        // for a view that has not been laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // Only the first text drawn counts; a view that draws no text yields the empty string,
        // which near then rejects.
        return shadowOf(canvas).getTextHistoryCount() == 0 ? "" : shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    /** Whether a shown "mm:ss" is the time left until expire, give or take two minutes. */
    static boolean near(long expire, String shown) {
        // Example: "01:30" gives 1*60+30 = 90 seconds; if expire is 95 seconds ahead, the
        // difference is 5, within 120, so the result is true. Text without exactly one colon, such
        // as the empty string, gives false.
        String[] mmss = shown.split(":");
        return mmss.length == 2 && Math.abs(Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1])
                - (expire - System.currentTimeMillis()) / 1000) <= 120;
    }

    static View find(View v, String text) {
        // Searches depth-first in child order; isShown skips text inside hidden pages or views, so
        // the same title on an invisible page is not matched.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view showing the text, or its clickable parent. */
    static void click(View root, String text) {
        // The text must be shown under root: find returns null otherwise, and the loop below would
        // then fail. Climbing parents reaches the row or tab that owns the click listener.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // idle lets the work the click posts run before the caller asserts.
        idle();
    }

    /** The showing dialog that has the text, or null. */
    static View dialog(String text) {
        // Dialogs stay in ShadowDialog's list after closing, so isShowing keeps only those still
        // up; the decor view is returned so click can search it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** The page done loading (footer hidden) with n users in its grid. */
    static Callable<Boolean> grid(final CrunchiesFragment page, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Requiring the footer to be GONE as well keeps a matching count from passing
                // while the page still shows it is loading.
                return page.noGridView.getCount() == n && page.mFootView.getVisibility() == View.GONE;
            }
        };
    }

    /** Signs the user in, starts the app and opens the rank tab. */
    static FragmentActivity rankTab(JSONObject me) {
        // The session is stored before launch so the app starts signed in as me.
        storeSession(me);
        launch();
        FragmentActivity main = next();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.FRIEND.ordinal()).performClick();
        idle();
        return main;
    }

    static View header(FragmentActivity main) {
        // The header holding the ranking titles and "展示我" belongs to the fragment tagged "FRIEND".
        return main.getSupportFragmentManager().findFragmentByTag("FRIEND").getView().findViewById(R.id.header_container);
    }

    static CrunchiesFragment page(FragmentActivity main, int index) {
        // Index 0 is the star page, 1 the VIP page and 2 the share page, matching the titles the
        // tests click.
        return (CrunchiesFragment) main.getSupportFragmentManager().findFragmentByTag("FRIEND")
                .getChildFragmentManager().getFragments().get(index);
    }

    /** Waits until the page has its answer (then 'next' is no longer -1). */
    static CrunchiesFragment loaded(FragmentActivity main, int index) {
        final CrunchiesFragment page = page(main, index);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // nextCursor starts at -1 and changes once an answer arrives; the first test
                // checks that the VIP page still holds -1 before its title is clicked.
                return page.nextCursor != -1;
            }
        });
        return page;
    }

    /** Opens "display me" from the VIP ranking. */
    static DisplayMineActivity displayMine(FragmentActivity main) {
        // getGlobalVisibleRect is true only if part of the title is on screen, so the click below
        // hits a visible title.
        assertTrue(find(header(main), "VIP").getGlobalVisibleRect(new Rect())); // a title with room on screen
        click(header(main), "VIP");
        loaded(main, 1);
        // 展示我 is found only while the VIP page is showing; on the star page find returns null for
        // it.
        click(header(main), "展示我");
        return next();
    }

    static long openedUser() {
        Activity info = next();
        assertTrue(info instanceof UserInfoActivity);
        // The clicked user travels as the serializable "user" extra; its id is compared with the
        // server list.
        return ((User) info.getIntent().getSerializableExtra("user")).getUserId();
    }

    /** Pulls the page down as a finger does. The spinner's view animation, whose end tells the
     *  listener, never ends under Robolectric, so the layout's listener is told here. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at y=10 and moves down in 30-pixel steps to 600, so that on release
        // the layout is refreshing, which the assertion checks.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(layout.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout, so reflection fetches the page's
        // listener and calls onRefresh on it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void eachRankingLoadsWhenShownAndOpensItsUsers() throws Exception {
        // The fan array grows by one each round: star i's photo gets fans 0..i, so the stars hold
        // 1 to 4 praises and fans[0] has praised every photo.
        JSONObject[] fans = new JSONObject[4];
        for (int i = 0; i < 4; i++) {
            fans[i] = register("rkf" + i, "粉" + i);
            photo(register("rks" + i, "红" + i), java.util.Arrays.copyOf(fans, i + 1));
        }
        // Two VIPs, left with 80 and 100 coins, each spend all of them on display time, so their
        // expiries differ.
        for (int minutes = 80; minutes <= 100; minutes += 20) {
            JSONObject v = register("rkv" + minutes, "V");
            vip(v, minutes);
            call("/api/money/buy_top_by_coin", "access_token", token(v), "channel", "coin", "coin", "" + minutes);
        }
        JSONObject me = register("rkme", "我");
        FragmentActivity main = rankTab(me);

        // star: the first three in their slots (first in the middle), the rest in the grid
        CrunchiesFragment star = loaded(main, 0);
        JSONArray list = top("star", me);
        // The slots map list[0] to ivTop3 (the middle slot), list[1] to ivTop1 and list[2] to
        // ivTop2; the grid starts at list[3].
        assertEquals(list.getJSONObject(0).getString("praiseCount"), drawn(star.ivTop3));
        assertEquals(list.getJSONObject(1).getString("praiseCount"), drawn(star.ivTop1));
        assertEquals(list.getJSONObject(2).getString("praiseCount"), drawn(star.ivTop2));
        assertEquals(list.size() - 3, star.noGridView.getCount());
        assertEquals(list.getJSONObject(3).getString("praiseCount"), drawn(star.noGridView.getChildAt(0)));
        // 展示我 is absent on the star page; it appears only with the VIP page, as checked below.
        assertNull(find(header(main), "展示我"));
        star.ivTop3.performClick();
        assertEquals(list.getJSONObject(0).getLongValue("userId"), openedUser());
        star.noGridView.performItemClick(star.noGridView.getChildAt(0), 0, 0);
        assertEquals(list.getJSONObject(3).getLongValue("userId"), openedUser());

        // VIP: loads only once shown, then the time left of each display
        assertEquals(-1, page(main, 1).nextCursor);
        click(header(main), "VIP");
        CrunchiesFragment vip = loaded(main, 1);
        list = top("vip", me);
        // VIP slots draw a countdown rather than a praise count, so each is matched against its
        // entry's topExpire with near.
        assertTrue(near(list.getJSONObject(0).getLongValue("topExpire"), drawn(vip.ivTop3)));
        assertTrue(near(list.getJSONObject(1).getLongValue("topExpire"), drawn(vip.ivTop1)));
        assertTrue(find(header(main), "展示我") != null);
        vip.ivTop1.performClick();
        assertEquals(list.getJSONObject(1).getLongValue("userId"), openedUser());

        // share: each photo's praise count
        click(header(main), "写真");
        CrunchiesFragment share = loaded(main, 2);
        list = top("share", me);
        assertEquals(list.getJSONObject(2).getString("praiseCount"), drawn(share.ivTop2));

        // a refresh with three or fewer left empties the grid
        call("/api/praise/cancel", "access_token", token(fans[0]), "shareId", list.getJSONObject(list.size() - 1).getString("shareId"));
        pull(share.mSwipeRefreshLayout);
        // Waiting for the grid to reach 0 with the footer hidden shows that the refresh replaced
        // the grid rather than adding to it.
        settle(grid(share, 0));
    }

    @Test
    public void refreshSplitsTopThreeAndLoadMoreAppendsUntilNextIsZero() throws Exception {
        JSONObject u = register("rkp", "多图"), fan = register("rkpf", "粉");
        // Posts 28 photos with one praise each; total is the server's share list size, capped at
        // 50.
        for (int i = 0; i < 28; i++) photo(u, fan);
        JSONObject me = register("rkpme", "我");
        FragmentActivity main = rankTab(me);
        click(header(main), "写真");
        final CrunchiesFragment share = loaded(main, 2);
        final int total = Math.min(top("share", me).size(), 50);
        // The first page fills the three slots and 22 grid cells, 25 entries in all.
        assertEquals(22, share.noGridView.getCount());

        // at the bottom the next page is appended to the grid; next 0 ends the paging
        share.mExpandScrollView.scrollTo(0, 100000);
        // Scrolling to the bottom loads the next page; the grid then holds every entry except the
        // top three, total - 3.
        settle(grid(share, total - 3));
        assertEquals(0, share.nextCursor);
        // Scrolling away and back to the bottom must not load again: with nextCursor 0 the footer
        // stays GONE.
        share.mExpandScrollView.scrollTo(0, 0);
        share.mExpandScrollView.scrollTo(0, 100000);
        assertEquals(View.GONE, share.mFootView.getVisibility());

        // tapping the current title scrolls the page to the top
        assertTrue(share.mExpandScrollView.getScrollY() > 0);
        click(header(main), "写真");
        assertEquals(0, share.mExpandScrollView.getScrollY());

        // a refresh starts over: top three to their slots, the grid holds the first page's rest
        pull(share.mSwipeRefreshLayout);
        // After the refresh the grid is back to the first page's 22 instead of growing.
        settle(grid(share, 22));
        assertFalse(share.mSwipeRefreshLayout.isRefreshing());
        assertEquals(top("share", me).getJSONObject(0).getString("praiseCount"), drawn(share.ivTop3));

        // without a network the pull only says so
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        pull(share.mSwipeRefreshLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(share.mSwipeRefreshLayout.isRefreshing());
        // The grid keeps its 22 rows, so the failed pull changes nothing.
        assertEquals(22, share.noGridView.getCount());
    }

    @Test
    public void formatCountdownShowsMinutesAndSecondsLeft() {
        // A zero or past expiry shows 00:00 rather than a negative time.
        assertEquals("00:00", AppUtils.formatCountdown(0));
        assertEquals("00:00", AppUtils.formatCountdown(System.currentTimeMillis() - 60000));
        // 90500 ms ahead shows 01:30: 90 whole seconds are one minute and thirty seconds.
        assertEquals("01:30", AppUtils.formatCountdown(System.currentTimeMillis() + 90500));
        // 7500500 ms is 7500 s, shown as 125 minutes, so minutes are not folded into hours.
        assertEquals("125:00", AppUtils.formatCountdown(System.currentTimeMillis() + 7500500));
    }

    @Test
    public void displayMeSpendsCoinsAndRefreshesTheVipRanking() {
        final JSONObject me = register("rkd", "展示");
        // Makes me VIP with 50 coins left, which the coin input's hint offers as the maximum.
        vip(me, 50);
        final FragmentActivity main = rankTab(me);
        final DisplayMineActivity display = displayMine(main);
        final EditText coins = (EditText) display.findViewById(R.id.coin_input);
        TextView minutes = (TextView) display.findViewById(R.id.minute_count);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请输入金币数量(最多50个)".equals(coins.getHint().toString());
            }
        });
        // Each coin buys one minute, so the minute label follows the input as it is typed.
        coins.setText("30");
        assertEquals("30分钟", minutes.getText().toString());
        // An input above 9999 is cut back to 9999 with a toast, and the minutes follow the cut
        // value.
        coins.setText("12000");
        assertEquals("9999", coins.getText().toString());
        assertEquals("9999分钟", minutes.getText().toString());
        assertEquals("输入金额不能大于9999", ShadowToast.getTextOfLatestToast());

        coins.setText("40");
        assertEquals("40分钟", minutes.getText().toString());
        // Counting the shown dialogs before buying lets the check below prove that only one new
        // dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(display.getWindow().getDecorView(), "确定");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return display.isFinishing();
            }
        });
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // buying's only: the closing screen opens none
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
        // 50 coins less the 40 spent leaves 10 on the server.
        assertEquals(10, server.coins(id(me)));

        // the result reaches the rank tab, which refreshes the VIP ranking
        shadowOf(main).receiveResult(display.getIntent(), shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        // The server's own expiry for me is the value the refreshed VIP page must count down to.
        final long expire = call("/api/money/info", "access_token", token(me)).getLongValue("topExpire");
        final CrunchiesFragment vip = page(main, 1);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // My place in the ranking is not fixed, so any slot or grid cell showing a
                // matching countdown passes.
                boolean shown = near(expire, drawn(vip.ivTop3)) || near(expire, drawn(vip.ivTop1)) || near(expire, drawn(vip.ivTop2));
                for (int i = 0; i < vip.noGridView.getChildCount(); i++) shown |= near(expire, drawn(vip.noGridView.getChildAt(i)));
                return shown;
            }
        });
    }

    @Test
    public void displayMeOffersVipOrTopUpWhenItCannotBuy() {
        JSONObject me = register("rkn", "未开通");
        // Gives 310 coins, enough for VIP at 300 with 10 to spare, but the user is not VIP yet.
        server.addCoins(id(me), 310);
        FragmentActivity main = rankTab(me);
        DisplayMineActivity display = displayMine(main);
        EditText coins = (EditText) display.findViewById(R.id.coin_input);
        View screen = display.getWindow().getDecorView();

        // not VIP (5011): offers VIP
        coins.setText("20");
        // Buying without VIP gets the server's 5011 refusal, shown as a dialog offering VIP, and
        // no coins move.
        click(screen, "确定");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog("成为VIP") != null;
            }
        });
        assertTrue(dialog("只有VIP会员才能购买展示时间") != null);
        // The buying progress dialog is gone once the refusal dialog shows.
        assertNull(dialog("正在购买..."));
        assertEquals(310, server.coins(id(me)));
        click(dialog("成为VIP"), "成为VIP");
        assertTrue(next() instanceof PurchaseVipActivity);

        // not enough coins (5012): offers a top-up
        call("/api/money/buy_vip_by_coin", "access_token", token(me), "vipType", "1");
        click(screen, "确定");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog("金币充值") != null;
            }
        });
        assertTrue(dialog("金币不足，请先充值") != null);
        assertEquals(10, server.coins(id(me)));
        click(dialog("金币充值"), "金币充值");
        assertTrue(next() instanceof PurchaseCoinsActivity);

        // "充金币" opens buying coins
        click(screen, "充金币");
        assertTrue(next() instanceof PurchaseCoinsActivity);
    }
}
