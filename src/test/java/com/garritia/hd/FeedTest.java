/*
 * Robolectric tests of the main tabs and the home feeds, run against the local server set up by
 * the harness. Static helpers seed the server directly: they register accounts, post shares and
 * praise with an account's access token. Then launchMain stores a session and starts the app, and
 * the tests poll the main looper until rows or texts appear. Robolectric's queue of started
 * intents is shared state. next() and nextIntent() each take one intent from it in order, so a
 * test reads intents in the order the app asked for them. Server data must be posted before a
 * screen loads, or the screen will not show it.
 */
package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.camera.PhotoPickerActivity;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.home.HomeFollowFragment;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.LocationService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Main tabs, Discover and Follow feeds, filters, praise in the feed, deep link. */
public class FeedTest extends AppHarness {


    /**
     * Registers an account whose account name and display name are both the given name, with sex
     * sent as text. Returns the reply data with accessToken and user, the shape that storeSession
     * and the token overload of call read.
     */
    static JSONObject account(String name, int sex) {
        return call("/api/auth/register", "account", name, "pwd", "secret1", "name", name, "sex", "" + sex);
    }

    /**
     * Builds the add-share form from four fixed key-value pairs (eight strings, with coin 5) plus
     * the extra pairs. For example, two extra pairs (four strings) give a 12-slot array, filled
     * from index 8. Returns the reply's "share" object, whose "id" the tests reuse.
     */
    static JSONObject share(JSONObject author, String text, int type, String... more) {
        String[] p = Arrays.copyOf(new String[]{"pic", "p.jpg", "text", text, "shareType", "" + type, "coin", "5"}, 8 + more.length);
        System.arraycopy(more, 0, p, 8, more.length);
        return call(author, "/api/share/add", p).getJSONObject("share");
    }

    /**
     * Puts access_token and the account's token in front of the params. Arrays.copyOf pads the
     * array with nulls, which arraycopy then fills from index 2. Params must come in key-value
     * pairs, because the harness reads them two at a time.
     */
    static JSONObject call(JSONObject user, String path, String... params) {
        String[] p = Arrays.copyOf(new String[]{"access_token", user.getString("accessToken")}, params.length + 2);
        System.arraycopy(params, 0, p, 2, params.length);
        return call(path, p);
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi info, or to null
     * for offline. The offline toasts and cached-page checks below depend on this.
     */
    static void online(boolean on) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Depth-first search for a TextView whose text equals the string and which isShown, so the
     * view and all its ancestors must be visible. Text inside a GONE or hidden parent does not
     * count. Returns null when nothing matches.
     */
    static TextView shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The loop condition checks instanceof again, so the loop ends at once for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void waitShown(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(root, text) != null;
            }
        });
    }

    /** Scrolls the list to the position and returns its row. */
    static View row(final RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Waiting until no layout is pending lets the
        // looper lay the list out, so the holder for that position can exist.
        list.scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isLayoutRequested();
            }
        });
        // The holder is null when the position is not laid out, for example past the adapter's
        // count. Callers that poll must therefore allow a null row.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    static String text(View row, int id) {
        // The id must name a TextView inside the row, or the cast or the null lookup throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitRow(final RecyclerView list, final int position, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls again on each poll, so rows that arrive later from a network reply are
                // found. Rows without a content view, such as a footer, do not match.
                View r = row(list, position);
                return r != null && r.findViewById(R.id.tv_item_content) != null
                        && text.equals(text(r, R.id.tv_item_content));
            }
        });
    }

    static void waitTop(final RecyclerView list) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds only once the list has scrolled back to its first row.
                return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0;
            }
        });
    }

    /**
     * The session is stored before launch, so the launcher screen finds a logged-in user. next()
     * then starts the screen the launcher asked for, which these tests take to be MainActivity.
     */
    static MainActivity launchMain(JSONObject session) {
        storeSession(session);
        launch();
        return next();
    }

    /** The home tab's page fragment: 0 Discover, 1 Follow. */
    static BaseListFragment page(MainActivity main, int page) {
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            // Comparing the instanceof result with page == 1 picks HomeFollowFragment for 1 and
            // the other page for 0.
            if (f instanceof HomeFollowFragment == (page == 1)) return (BaseListFragment) f;
        }
        return null;
    }

    static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(MainTab.HOME.name());
    }

    static void tapTitle(MainActivity main, String title) {
        // The title's parent is the clickable tab. shown throws a NullPointerException when the
        // title is not shown. The visible-rect check makes sure a user could actually reach the
        // tab on screen.
        View tab = (View) shown(home(main).getView(), title).getParent();
        assertTrue(title + " has no room on screen", tab.getGlobalVisibleRect(new Rect()));
        tab.performClick();
    }

    /** Opens the filters from the header and taps the views (0: lets the main looper run). */
    static Activity filter(MainActivity main, int... taps) {
        // The header's "筛选" text opens the filter screen. next() starts it, because Robolectric
        // only records the request.
        shown(home(main).getView(), "筛选").performClick();
        Activity filter = next();
        for (int id : taps) {
            // A 0 runs the queued main-looper work between taps, for example the work a tab
            // starts, before the next click.
            if (id == 0) idle(); else filter.findViewById(id).performClick();
        }
        return filter;
    }

    static Intent nextIntent() {
        // Takes the next recorded intent without starting it; returns null when the queue is
        // empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pulls the list down; Robolectric draws no frames, so the spinner's animation end runs by hand. */
    static void pull(RecyclerView list) throws Exception {
        View layout = (View) list.getParent();
        // Drags from y 10 to 1200 in 30 moves of 40 pixels, far enough down for the layout to
        // start refreshing.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1200; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // The listener is read by reflection and its animation end is called by hand, so the
        // layout's refresh callback runs and the feed reloads.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(layout)).onAnimationEnd(null);
    }

    @Test
    public void mainTabsShowTheirFragmentsAndPublishAsksForTheType() {
        MainActivity main = launchMain(account("标签甲", 0));
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        View pages = main.findViewById(R.id.main_container);
        // The texts are indexed by tab position. Index 2 is the publish tab, which has no page, so
        // it has no text. For each tab, only its own text may be shown.
        String[] texts = {"发现", "红人", null, "评论", "标签甲"};
        for (int tab : new int[]{1, 3, 4, 0}) {
            bar.getChildAt(tab).performClick();
            idle();
            assertTrue(bar.getChildAt(tab).isSelected());
            for (int other = 0; other < texts.length; other++) {
                if (texts[other] != null) assertEquals(other == tab, shown(pages, texts[other]) != null);
            }
        }
        bar.getChildAt(MainTab.PUBLISH.ordinal()).performClick();
        idle();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertNotNull(shown(items, "写真"));
        assertNotNull(shown(items, "匿名"));
        // Picking the item at position 1 must close the dialog and start the photo picker.
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next() instanceof PhotoPickerActivity);
    }

    @Test
    public void discoverPagesNewestFirstRefreshesAndReplaysItsCacheOffline() throws Exception {
        JSONObject b = account("发现乙", 0), a = account("disc_a", 0);
        // With 12 shares, the newest, 发现12, is row 0. The first page is cached at cursor 0, and no
        // page exists yet at cursor 10.
        for (int i = 1; i <= 12; i++) share(b, "发现" + i, 0);
        MainActivity main = launchMain(a);
        RecyclerView list = page(main, 0).getRecyclerView();
        waitRow(list, 0, "发现12");
        RequestCacheManager cache = RequestCacheManager.getInstance();
        assertNotNull(cache.find("HomeDiscoverFragment", 0));
        assertNull(cache.find("HomeDiscoverFragment", 10));

        share(b, "发现13", 0);
        pull(list);
        // After the 13th share and a pull, the rows run 发现13 down to 发现1. So row 10 is 发现3 and row
        // 12 is 发现1, and row 10 lies on the page loaded by cursor.
        waitRow(list, 0, "发现13");
        // the end of the list loads the next page by cursor, cached under that cursor
        waitRow(list, 10, "发现3");
        assertEquals("发现1", text(row(list, 12), R.id.tv_item_content));
        assertNotNull(cache.find("HomeDiscoverFragment", 10));
        tapTitle(main, "发现");
        waitTop(list);

        // offline the cached pages show, the next one on load more
        online(false);
        // This share is posted while offline, so the new screen must show the cached 发现13 rather
        // than 发现14.
        share(b, "发现14", 0);
        RecyclerView cached = page(launchMain(a), 0).getRecyclerView();
        waitRow(cached, 0, "发现13");
        waitRow(cached, 10, "发现3");
    }

    @Test
    public void filtersAreSavedOnConfirmAndReloadTheDiscoverFeed() throws Exception {
        // LocationService keeps the context of the test that used it first
        Field instance = LocationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JSONObject b = account("filt_b", 0), c = account("filt_c", 1), a = account("filt_a", 0);
        // Types used here: 0 plain, 1 anonymous, 2 photo. The coordinates belong to distinct
        // places, and every user praises the plain women's share.
        share(b, "筛男普通", 0, "place", "长城", "latitude", "40.43", "longitude", "116.57");
        String id = share(c, "筛女普通", 0, "place", "西湖", "latitude", "30.25", "longitude", "120.15").getString("id");
        share(c, "筛女写真", 2, "place", "鼓浪屿", "latitude", "24.45", "longitude", "118.07");
        share(b, "筛男匿名", 1, "place", "泰山", "latitude", "36.25", "longitude", "117.10");
        for (JSONObject u : new JSONObject[]{a, b, c}) call(u, "/api/praise/add", "shareId", id);
        MainActivity main = launchMain(a);
        RecyclerView list = page(main, 0).getRecyclerView();
        // This is the fragment's own params map, so later reloads show up in it.
        Map<String, Object> sent = page(main, 0).getRequestParams();
        waitRow(list, 0, "筛男匿名");
        // In the default feed, the newest share, 筛男匿名, comes first and its address is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_item_address).getVisibility());

        Activity filter = filter(main, R.id.sex_famale_tab, R.id.type_two_tab, R.id.primary_confirm_button);
        assertTrue(filter.isFinishing());
        waitRow(list, 0, "筛女写真");
        // Female plus type 2 leaves only 筛女写真 and sends sex 1 and shareType 2.
        assertEquals(1, sent.get("sex"));
        assertEquals(2, sent.get("shareType"));

        // back discards; offline confirm is refused
        assertTrue(filter(main, R.id.sex_male_tab, R.id.primary_back_button).isFinishing());
        online(false);
        filter = filter(main, R.id.sex_male_tab, R.id.primary_confirm_button);
        assertEquals("网络连接不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        // The refused confirm leaves the saved sex at 1, the value from the last confirmed filter.
        assertEquals(1, Configuration.getSex());
        online(true);

        filter = filter(main, R.id.recomm_time_tab, R.id.type_zero_tab, R.id.primary_confirm_button);
        // The filter screen reopens with the saved female choice still selected.
        assertTrue(filter.findViewById(R.id.sex_famale_tab).isSelected());
        // With female still set and type 0 chosen, 筛女普通 comes first.
        waitRow(list, 0, "筛女普通");

        // nearby, any sex and type: location starts, -1 removes the keys, rows show the place
        Location here = new Location("network");
        here.setLatitude(24.5);
        here.setLongitude(118.0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The last known location 24.5, 118.0 is nearest 鼓浪屿 at 24.45, 118.07, so that share comes
        // first in the nearby feed.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setLastKnownLocation("network", here);
        filter(main, R.id.near_lbs_tab, R.id.all_sex_tab, R.id.type_sex_all_tab, 0, R.id.primary_confirm_button);
        waitRow(list, 0, "筛女写真");
        assertEquals("鼓浪屿", text(row(list, 0), R.id.tv_item_address));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_item_address).getVisibility());
        assertFalse(sent.containsKey("sex") || sent.containsKey("shareType"));
        // The latitude is sent as text with six decimals, so 24.5 is sent as "24.500000".
        assertEquals("24.500000", sent.get("latitude"));
    }

    @Test
    public void followFeedListsFollowedUsersAndScrollsToTopOnItsTitle() throws Exception {
        JSONObject b = account("foll_b", 0), c = account("foll_c", 1), a = account("foll_a", 0);
        share(c, "未关注的", 0);
        MainActivity main = launchMain(a);
        tapTitle(main, "关注");
        RecyclerView list = page(main, 1).getRecyclerView();
        // The Follow page has no filter entry in the header.
        assertNull(shown(home(main).getView(), "筛选"));
        // nothing followed: the empty view shows; after following, a tap on it reloads
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.emptyView);
        waitShown(empty, "暂无数据，点击刷新");
        for (int i = 1; i <= 12; i++) share(b, "关注" + i, 0);
        share(b, "关注匿名", 1);
        // The shares are posted before the follow, so the first reload after the tap shows all of
        // them.
        call(a, "/api/friendship/add_follow", "toUid", b.getJSONObject("user").getString("userId"));
        empty.performClick();
        waitRow(list, 0, "关注12");
        assertFalse(empty.isShown());
        // pages until next is 0: 12 rows, no footer
        waitRow(list, 10, "关注2");
        assertEquals("关注1", text(row(list, 11), R.id.tv_item_content));
        // 12 plain shares load and the anonymous one is absent. The count has no footer row.
        assertEquals(12, list.getAdapter().getItemCount());
        tapTitle(main, "关注");
        waitTop(list);
    }

    static int praises(JSONObject viewer, String shareId) {
        // Reads the stored praise count from the server, so the checks do not depend on what the
        // row shows.
        return call(viewer, "/api/share/show", "id", shareId).getJSONObject("share").getIntValue("praiseCount");
    }

    @Test
    public void praiseInARowAndItsTapTargets() {
        JSONObject b = account("prai_b", 0), c = account("prai_c", 1), d = account("prai_d", 0), a = account("prai_a", 1);
        String id = share(b, "赞普通", 0).getString("id");
        call(c, "/api/praise/add", "shareId", id);
        call(d, "/api/praise/add", "shareId", id);
        for (int i = 1; i <= 3; i++) call(c, "/api/comment/add", "shareId", id, "text", "评" + i, "commType", "0");
        String paid = share(c, "赞写真", 2).getString("id");
        share(d, "赞匿名", 1);
        MainActivity main = launchMain(a);
        RecyclerView list = page(main, 0).getRecyclerView();
        waitRow(list, 0, "赞匿名");
        // Newest first: 赞匿名 is row 0, 赞写真 row 1 and 赞普通 row 2.
        assertEquals("赞普通", text(row(list, 2), R.id.tv_item_content));

        // like and unlike: text, count and avatars (own first) change once the server has it
        View row = row(list, 2);
        TextView like = (TextView) row.findViewById(R.id.like);
        ViewGroup avatars = (ViewGroup) row.findViewById(R.id.like_pic_linear);
        assertEquals("2", text(row, R.id.like_num_btn));
        like.performClick();
        waitShown(row, "已赞");
        assertEquals("3", text(row, R.id.like_num_btn));
        // The viewer's own avatar comes first, marked by its user id in the tag.
        assertEquals(a.getJSONObject("user").getLong("userId"), avatars.getChildAt(0).getTag(R.id.fun_group_tag));
        assertEquals(3, praises(b, id));
        like.performClick();
        waitShown(row, "赞");
        assertEquals("2", text(row, R.id.like_num_btn));
        assertEquals(2, avatars.getChildCount());
        // After unliking, the row and the server both go back to the two earlier praises.
        assertEquals(2, praises(b, id));
        online(false);
        like.performClick();
        assertEquals("网络错误，请检查网络", ShadowToast.getTextOfLatestToast());
        online(true);

        // the count opens the praise list; a praiser's and the poster's avatars their pages
        row.findViewById(R.id.like_num_btn).performClick();
        View page = next().getWindow().getDecorView();
        waitShown(page, "prai_c");
        assertNotNull(shown(page, "prai_d"));
        // The first avatar left is prai_d, the later of the two praisers.
        avatars.getChildAt(0).performClick();
        assertEquals("prai_d", ((User) nextIntent().getSerializableExtra("user")).getName());
        row.findViewById(R.id.iv_item_avatar).performClick();
        Intent user = nextIntent();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("prai_b", ((User) user.getSerializableExtra("user")).getName());
        // photo, comment and more open the detail
        for (int view : new int[]{R.id.iv_item_photo, R.id.comment, R.id.relationship_topic}) {
            row.findViewById(view).performClick();
            Intent detail = nextIntent();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(Long.parseLong(id), detail.getLongExtra("id", 0));
        }

        // a paid photo not bought cannot be praised; an anonymous poster stays hidden
        row(list, 1).findViewById(R.id.like).performClick();
        // The refused praise must not reach the server; the praise count stays 0.
        assertEquals("购买写真后才能赞", ShadowToast.getTextOfLatestToast());
        assertEquals(0, praises(c, paid));
        View anonymous = row(list, 0);
        assertEquals("匿名", text(anonymous, R.id.tv_item_name));
        anonymous.findViewById(R.id.iv_item_avatar).performClick();
        assertEquals("匿名发图无法查看用户详细信息", ShadowToast.getTextOfLatestToast());
        // Tapping an anonymous poster's avatar starts no screen.
        assertNull(nextIntent());
    }

    @Test
    public void deepLinkOpensTheSharesDetail() {
        JSONObject b = account("link_b", 0);
        share(b, "链接一", 0);
        String id = share(b, "链接二", 0).getString("id");
        storeSession(account("link_a", 0));
        // Only the first link has a numeric id; one link has no id and one has a text id.
        for (String link : new String[]{"picfun://detail?id=" + id, "picfun://detail", "picfun://detail?id=abc"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            start(view);
            // Each link first brings up the main screen, which then handles the id.
            assertTrue(next() instanceof MainActivity);
            idle();
            if (link.endsWith(id)) {
                Activity detail = next();
                assertTrue(detail instanceof DetailActivity);
                waitShown(detail.getWindow().getDecorView(), "链接二");
                // main screens of earlier tests stay subscribed to the link's event too
                while (nextIntent() != null) ;
            }
        }
        // the links without a numeric id open the main screen only
        assertNull(nextIntent());
    }
}
