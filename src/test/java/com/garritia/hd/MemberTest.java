/*
 * Drives the member screens through real clicks against the harness server: each scenario
 * registers a session with a coin balance, opens the member page from the personal tab, then taps
 * into the coin, VIP and withdraw screens and checks both what they show and the balance the
 * server holds afterwards. Loads finish asynchronously, so checks poll through waitFor via
 * settleText, settleRow and settleToast instead of sleeping. A finished child screen's result
 * reaches its parent only when returnTo delivers it. Two tests check plain helpers (remaining-time
 * formatting, pay channel) without any session.
 */
package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.entity.CoinType;
import com.garritia.hd.entity.VipType;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.HttpRequestParams;
import com.garritia.hd.ui.personal.MemberActivity;
import com.garritia.hd.ui.personal.PurchaseCoinsActivity;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.utils.Configuration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The member page, buying coins and VIP, paid orders, withdrawing. */
public class MemberTest extends AppHarness {

    /** With real draw passes the pull-to-refresh spinner ends its animation and reports the pull. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberPageShowsMoneyAndListsAndReloads() {
        // The static switch is turned on for this test only, and the finally block turns it back
        // off so later tests in the same run do not inherit real draw passes.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            // 1234 coins are seeded, so coin_text must show exactly that, and with no VIP yet the
            // expiry text is empty.
            session("member01", 1234);
            MemberActivity member = openMember("1");
            assertEquals("1234", text(member, R.id.coin_text));
            assertEquals("", text(member, R.id.vip_expire_text));
            assertEquals("[会员昵称红色显示, 免费查看付费写真, 金币可兑换会员天数]", rows(member, R.id.base_list).toString());
            assertEquals("[发布写真被购买可获得金币, 金币可在排行榜购买展示时间, 会员可将金币提现]", rows(member, R.id.withdraw_list).toString());
            assertEquals(View.VISIBLE, member.findViewById(R.id.withdraw_button).getVisibility());
            member.findViewById(R.id.withdraw_button).performClick(); // not a VIP: refused
            // The refusal neither toasts nor starts an activity; a null from
            // getNextStartedActivity proves no withdraw screen opened.
            assertEquals("", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // After the reload the page must show 1234 + 100 = 1334. Setting canWithdraw to "0" at
            // the same time makes that reload also change the third withdraw row and hide the
            // button.
            server.addCoins(Configuration.getId(), 100);
            server.setConfigParam("canWithdraw", "0");
            // pull drags the swipe layout down by hand; with real draw passes the spinner can
            // finish, and that is what reports the pull and triggers the reload.
            pull(member.findViewById(R.id.refresh_swipe_layout));
            settleText(member, R.id.coin_text, "1334");
            settleRow(member, R.id.withdraw_list, 2, "金币提现暂未开放");
            assertEquals(View.INVISIBLE, member.findViewById(R.id.withdraw_button).getVisibility());

            // another device buys a month of VIP; the refresh broadcast reloads the page
            call("/api/money/buy_vip_by_coin", "access_token", Configuration.getToken(), "vipType", "1");
            member.sendBroadcast(new Intent("refresh_member_info"));
            // A month of VIP bought with coins costs 300 here, so 1334 − 300 = 1034. The expiry
            // text joins days and hours, so "2923" is 29 days 23 hours, just as 53 h gives "25" in
            // remainingVipTimeIsDaysThenHours.
            settleText(member, R.id.coin_text, "1034");
            assertEquals("2923", text(member, R.id.vip_expire_text));
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void buyCoinsOffersPackagesAndCreditsNothingUnpaid() {
        // Starting at zero coins means any credit from an unpaid order would show up in
        // server.coins.
        session("member02", 0);
        MemberActivity member = openMember("1");
        click(member, "充值");
        Activity coins = next();
        // Row 3 showing 3000币 means the whole package list is in before any row is inspected.
        settleRow(coins, R.id.list_view, 3, "3000币");
        View first = row(coins, R.id.list_view, 0);
        assertEquals("60币", text(first, R.id.tv_coins));
        assertEquals("6元", text(first, R.id.btn_pay));
        // The first package has no discount label at all (GONE), while the third one shows 98折.
        assertEquals(View.GONE, first.findViewById(R.id.tv_discount).getVisibility());
        assertEquals("98折", text(row(coins, R.id.list_view, 2), R.id.tv_discount));

        // Alipay (the first tab): the stand-in answers unpaid
        row(coins, R.id.list_view, 1).findViewById(R.id.btn_pay).performClick();
        settleToast("支付取消");
        // WeChat: without a WeChat client registering and sending fail (two toasts), then "paying"
        coins.findViewById(R.id.tab_btn_2).performClick();
        // Toasts are counted from here on, so only the WeChat path's three toasts are measured and
        // the earlier Alipay toast is left out.
        int shown = ShadowToast.shownToastCount();
        row(coins, R.id.list_view, 1).findViewById(R.id.btn_pay).performClick();
        settleToast("正在支付...");
        assertEquals(3, ShadowToast.shownToastCount() - shown);
        assertFalse(coins.isFinishing());
        // Neither payment path credited anything, so the balance seeded at 0 is still 0.
        assertEquals(0, server.coins(Configuration.getId()));

        // offline the screen closes at once
        shadowOf((ConnectivityManager) member.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(member, "充值");
        assertTrue(next().isFinishing());
        assertEquals("网络不可用，无法刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyVipWithCoins() {
        // 1000 coins covers one month at 300 but not twelve months at 2980; the two attempts below
        // depend on exactly that.
        session("member03", 1000);
        MemberActivity member = openMember("1");
        Events events = new Events();
        // The subscriber is registered before any purchase so that it catches the code-3 event the
        // purchase posts. The finally block unregisters it so the default bus keeps no subscriber
        // across tests.
        EventBus.getDefault().register(events);
        try {
            click(member, "开通VIP");
            Activity vip = loaded(next());
            // The third tab prices plans in coins: vipPlanPriceFollowsPayTypeAndIconFollowsLength
            // shows it reading 880个 where tab 2 reads 88元.
            vip.findViewById(R.id.btn_tab3).performClick();
            settleRow(vip, R.id.lv_vip, 3, "12个月");
            // Row 3 is the 12-month plan. With 1000 coins the purchase is refused with the
            // required 2980, and the server balance is left untouched.
            row(vip, R.id.lv_vip, 3).findViewById(R.id.vip_price).performClick();
            settleToast("金币不足，需要2980金币，请先充值");
            assertEquals(1000, server.coins(Configuration.getId()));

            click(member, "开通VIP");
            vip = loaded(next());
            vip.findViewById(R.id.btn_tab3).performClick();
            settleRow(vip, R.id.lv_vip, 0, "1个月");
            row(vip, R.id.lv_vip, 0).findViewById(R.id.vip_price).performClick();
            settleToast("购买成功");
            assertTrue(vip.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
            // Delivering the VIP screen's RESULT_OK to the member page makes it reload: 1000 − 300
            // = 700 coins, with 29 days 23 hours left.
            returnTo(member, vip);
            settleText(member, R.id.coin_text, "700");
            assertEquals("2923", text(member, R.id.vip_expire_text));
            assertTrue(events.feedsRefresh);
            assertTrue(call("/api/money/info", "access_token", Configuration.getToken()).getBooleanValue("vip"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void paidOrderIsCreditedAndReloadsTheMemberPage() {
        session("member04", 0);
        MemberActivity member = openMember("1");
        click(member, "开通VIP");
        Activity vip = loaded(next());
        // The status handed to the payment SDK before the tap decides the outcome the screen sees;
        // this one leads to the 支付成功 toast. Row 1 is the plan whose expiry, 8923, is 89 days 23
        // hours.
        PayTask.setTestResultStatus("9000");
        row(vip, R.id.lv_vip, 1).findViewById(R.id.vip_price).performClick();
        settleToast("支付成功");
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        // the member page reloads on the refresh_member_info broadcast alone
        settleText(member, R.id.vip_expire_text, "8923");
        assertTrue(call("/api/money/info", "access_token", Configuration.getToken()).getBooleanValue("vip"));
    }

    @Test
    public void withdrawTakesCoinsOffTheAccount() {
        // 800 coins minus 300 for a month of VIP bought straight on the server leaves 500
        // withdrawable, which is the figure the withdraw screen shows.
        session("member05", 800);
        call("/api/money/buy_vip_by_coin", "access_token", Configuration.getToken(), "vipType", "1");
        MemberActivity member = openMember("1");
        // As a VIP, the withdraw button now opens the withdraw screen instead of being refused.
        member.findViewById(R.id.withdraw_button).performClick();
        Activity withdraw = next();
        assertEquals("可提现金币：500", text(withdraw, R.id.tv_withdraw_coins));
        // 600 is above the 500 available, so the form is refused with the 1..500 range message and
        // nothing is sent.
        type(withdraw, "pay@example.com", "600", "13800001111");
        assertEquals("提现金币数量为1到500", ShadowToast.getTextOfLatestToast());
        // A seven-digit mobile number fails the format check.
        type(withdraw, "pay@example.com", "200", "1380000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(withdraw, "pay@example.com", "200", "13800001111");
        settleToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());
        // The accepted request takes 200 off the 500, so the server holds 300, and the page shows
        // the same once the result is handed back.
        assertEquals(300, server.coins(Configuration.getId()));
        returnTo(member, withdraw);
        assertEquals("300", text(member, R.id.coin_text));
    }

    @Test
    public void vipPlanPriceFollowsPayTypeAndIconFollowsLength() {
        session("member06", 0);
        // The VIP screen is started directly rather than from the member page, and loaded waits
        // until all four plan rows are in.
        Activity vip = loaded(start(new Intent(RuntimeEnvironment.getApplication(), PurchaseVipActivity.class)));
        int[] icons = {R.mipmap.ic_vip_30, R.mipmap.ic_vip_90, R.mipmap.ic_vip_180, R.mipmap.ic_vip_other};
        // Plans 0..3 carry the 30, 90, 180 and other-length icons in that order. Each is compared
        // by the resource id its drawable was created from.
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], shadowOf(((android.widget.ImageView) row(vip, R.id.lv_vip, i)
                    .findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("30元", text(row(vip, R.id.lv_vip, 0), R.id.vip_price));
        // Switching tabs re-prices the same plans: row 1 reads 88元 on tab 2 and 880个 on tab 3.
        vip.findViewById(R.id.btn_tab2).performClick();
        settleRow(vip, R.id.lv_vip, 1, "88元");
        vip.findViewById(R.id.btn_tab3).performClick();
        settleRow(vip, R.id.lv_vip, 1, "880个");
    }

    @Test
    public void remainingVipTimeIsDaysThenHours() {
        // The activity is only built, never created, because formatRemainingTime needs no
        // lifecycle or layout.
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).get();
        Date now = new Date();
        long hour = 3600000L;
        // 53 h is 2 days 5 h, giving "25", and 263 h is 10 days 23 h, giving "1023". An end in the
        // past or a null end gives an empty string.
        assertEquals("25", member.formatRemainingTime(now, new Date(now.getTime() + 53 * hour)));
        assertEquals("1023", member.formatRemainingTime(now, new Date(now.getTime() + 263 * hour)));
        assertEquals("", member.formatRemainingTime(now, new Date(now.getTime() - hour)));
        assertEquals("", member.formatRemainingTime(now, null));
    }

    @Test
    public void payOrderChannelFollowsPayType() {
        // Empty entities are enough, because only the channel is checked and it follows the pay
        // type alone: 1 gives ALIPAY and 2 gives WXPAY.
        CoinType coins = new CoinType();
        VipType vip = new VipType();
        HttpRequestParams params = new HttpRequestParams();
        assertEquals("ALIPAY", params.payCoinParams(1, coins).get("channel"));
        assertEquals("WXPAY", params.payCoinParams(2, coins).get("channel"));
        assertEquals("ALIPAY", params.payVipParams(1, vip).get("channel"));
        assertEquals("WXPAY", params.payVipParams(2, vip).get("channel"));
    }

    /** Failed and paid; cancelled is in buyCoinsOffersPackagesAndCreditsNothingUnpaid. */
    @Test
    public void alipayOutcomes() {
        session("member07", 0);
        Activity coins = start(new Intent(RuntimeEnvironment.getApplication(), PurchaseCoinsActivity.class));
        settleRow(coins, R.id.list_view, 3, "3000币");
        PayTask.setTestResultStatus("4000");
        row(coins, R.id.list_view, 0).findViewById(R.id.btn_pay).performClick();
        settleToast("支付失败");
        // A failed payment keeps the screen open and credits nothing.
        assertFalse(coins.isFinishing());
        assertEquals(0, server.coins(Configuration.getId()));

        PayTask.setTestResultStatus("9000");
        row(coins, R.id.list_view, 2).findViewById(R.id.btn_pay).performClick();
        settleToast("支付成功");
        assertTrue(coins.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coins).getResultCode());
        // Row 2 is the 1000-coin package. Success finishes the screen with RESULT_OK and credits
        // 1000 on the server.
        assertEquals(1000, server.coins(Configuration.getId()));
    }

    // ---- helpers ----

    /** Hears SimpleEvent 3, on which the feeds refresh. */
    public static class Events {
        boolean feedsRefresh;

        @Subscribe
        public void onEvent(SimpleEvent event) {
            // With |= the flag sticks at true once any code-3 event arrives; later events with
            // other codes cannot reset it.
            feedsRefresh |= event.code == 3;
        }
    }

    static void session(String account, int coins) {
        // The account name doubles as nickname. The session is stored for the app to pick up, and
        // then the coin balance is seeded on the server.
        storeSession(register(account, account));
        server.addCoins(Configuration.getId(), coins);
    }

    /** Launches the app and opens the member page from the personal tab, once it has loaded. */
    static MemberActivity openMember(String canWithdraw) {
        // This is set before launch, so the config the app fetches at start already carries the
        // wanted canWithdraw.
        server.setConfigParam("canWithdraw", canWithdraw);
        launch();
        Activity main = next();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.PERSONAL.ordinal()).performClick();
        idle();
        main.findViewById(R.id.btn_member).performClick();
        final MemberActivity member = next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The withdraw button only becomes enabled once the member info has loaded, so
                // this is the signal the load is done.
                return member.findViewById(R.id.withdraw_button).isEnabled();
            }
        });
        // The main looper clock is advanced by one second so that tasks the load posted with a
        // delay run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return member;
    }

    /** Once the plans have loaded; the screen then selects the first tab. */
    static Activity loaded(Activity vip) {
        // Row 3 reading 12个月 means all four plans are in.
        settleRow(vip, R.id.lv_vip, 3, "12个月");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return vip;
    }


    static void settleText(final Activity activity, final int id, final String expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, id).equals(expected);
            }
        });
    }

    /** Until row index of the list shows the text in one of its views. */
    static void settleRow(final Activity activity, final int listId, final int index, final String expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // row is null until the list has laid out that many children. The null check keeps
                // the poll going instead of throwing.
                View row = row(activity, listId, index);
                ArrayList<View> found = new ArrayList<>();
                if (row != null) {
                    row.findViewsWithText(found, expected, View.FIND_VIEWS_WITH_TEXT);
                }
                return !found.isEmpty();
            }
        });
    }

    static void settleToast(final String expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(Activity activity, int listId, int index) {
        // getChildAt indexes laid-out child views, not adapter positions, and returns null past
        // the last one.
        return ((ListView) activity.findViewById(listId)).getChildAt(index);
    }

    static ArrayList<String> rows(Activity activity, int listId) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(listId)).getChildCount(); i++) {
            // Each row's text is read from its user_desc view, in the list's child order.
            texts.add(text(row(activity, listId, i), R.id.user_desc));
        }
        return texts;
    }

    static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the label gets the click. An absent label makes
        // get(0) throw IndexOutOfBoundsException.
        found.get(0).performClick();
        idle();
    }

    /** Fills the withdraw form and submits it. */
    static void type(Activity withdraw, String account, String coins, String mobile) {
        ((TextView) withdraw.findViewById(R.id.et_withdraw_account)).setText(account);
        ((TextView) withdraw.findViewById(R.id.et_withdraw_coin)).setText(coins);
        ((TextView) withdraw.findViewById(R.id.et_withdraw_mobile)).setText(mobile);
        // idle runs the form's checks, so any refusal toast is already the latest one when the
        // caller asserts.
        withdraw.findViewById(R.id.tv_sub).performClick();
        idle();
    }

    /** A finger pulling the view down. */
    static void pull(View view) {
        // All events share one down time. The moves step 40 px from y 40 to 1000 (25 moves) at
        // matching millisecond offsets, and the up comes at 1100 ms, a drag long enough to count
        // as a pull.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
    }

    /** Hands the finished screen's own result back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // The child's own start intent serves as the request, together with the result code and
        // data the child recorded.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
