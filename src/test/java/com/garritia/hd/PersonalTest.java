/*
 * Exercises the personal tab, the profile editor, another user's page and the friend search end to
 * end. Each test seeds users, shares, follows or profile fields through direct API calls, opens
 * screens by clicking, then compares what views show with what the server returns. shown turns a
 * view into a comparable string (text, image resource id, or grid "count:first text"), and until
 * polls that string through waitFor so asynchronous loads are awaited. Screens started for a
 * result are driven as separate activities whose results handBack delivers, and dialogs are
 * reached as the latest one ShadowDialog recorded.
 */
package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.friend.FriendV2Activity;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.home.GestureImageActivity;
import com.garritia.hd.ui.personal.MemberActivity;
import com.garritia.hd.ui.personal.ProfileActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.ui.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal tab, profile editing, another user's page and the friends search. */
public class PersonalTest extends AppHarness {

    @Test
    public void personalTabShowsPicturesInfoAndCacheAndOpensItsScreens() throws Exception {
        // Twelve shares are seeded so that the first page of ten and the two more loaded on
        // scrolling can be told apart.
        JSONObject me = register("p12me1", "小明");
        String token = me.getString("accessToken");
        String id = me.getJSONObject("user").getString("userId");
        for (int i = 0; i < 12; i++) share(token, "p" + i);
        call("/api/user/update", "access_token", token, "userDesc", "爱拍照");
        Activity main = openPersonal(me);
        // Name and user number are joined into one string so a single assertion reports both.
        assertEquals("小明|" + id, shown(main, R.id.user_name) + "|" + shown(main, R.id.user_no));
        main.findViewById(R.id.user_head).performClick();
        assertStarted(GestureImageActivity.class);
        GridView grid = (GridView) main.findViewById(R.id.personal_picture_grid);
        // The first page holds ten shares, newest first, so p11 heads the grid.
        until(main, R.id.personal_picture_grid, "10:p11");
        // Swipes up at most nine times and stops once the last item is on screen; reaching the end
        // is what loads the next page.
        for (int i = 0; i < 9 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) swipe(grid, grid.getHeight() - 5, 5);
        until(main, R.id.personal_picture_grid, "12:p11"); // more at the end
        share(token, "new");
        // The grid is scrolled back to the top first, because the refresh layout only takes a pull
        // when its child cannot scroll further up.
        for (int i = 0; i < 9 && grid.canScrollVertically(-1); i++) swipe(grid, 5, grid.getHeight() - 5);
        pull(main.findViewById(R.id.refresh_layout));
        // The pull reloads from the first page: ten again, now headed by the new share.
        until(main, R.id.personal_picture_grid, "10:new");
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        // The tapped image opens the detail screen for the share at grid position 0, passed as the
        // long extra "id".
        assertEquals(((Share) grid.getItemAtPosition(0)).getId(), assertStarted(DetailActivity.class).getLongExtra("id", 0));
        main.findViewById(R.id.tab_private_info).performClick();
        until(main, R.id.desc_text, "爱拍照");
        assertEquals(id, shown(main, R.id.user_id_text));
        // Each button is paired by index with the screen it must start.
        int[] buttons = {R.id.tv_setting, R.id.btn_profile, R.id.btn_friend, R.id.btn_member};
        Class<?>[] screens = {SettingsActivity.class, ProfileActivity.class, FriendV2Activity.class, MemberActivity.class};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            assertStarted(screens[i]);
        }

        // with the server out of reach both tabs show what they cached; offline, a pull says so
        String origin = System.getProperty("hd.server");
        // The server property is pointed at a port nothing listens on, and the finally block
        // restores it so later tests reach the server again.
        System.setProperty("hd.server", "http://127.0.0.1:9");
        try {
            Activity again = openPersonal(me);
            until(again, R.id.personal_picture_grid, "10:new");
            assertEquals("爱拍照", shown(again, R.id.desc_text));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The wait ends once two toasts have been shown, one for each tab's failed
                    // request, while the cached grid and description stay in place.
                    return ShadowToast.shownToastCount() == 2; // both requests have failed
                }
            });
            // With no active network the pull is refused with a toast before any request is made.
            shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            pull(again.findViewById(R.id.refresh_layout));
            assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("hd.server", origin);
        }
    }

    @Test
    public void profileSavesEachFieldOnTheServerAndTellsThePersonalPage() throws Exception {
        // Each field below is edited through its own screen, and all of them are checked together
        // on the server at the end.
        JSONObject me = register("p12me2", "小红");
        final String token = me.getString("accessToken");
        final String id = me.getJSONObject("user").getString("userId");
        Activity main = openPersonal(me);
        main.findViewById(R.id.btn_profile).performClick();
        Activity profile = next();
        Activity edit = row(profile, R.id.nick_name);
        assertEquals("小红", shown(edit, R.id.et_profile_value));
        // A blank nickname is refused and the edit screen stays open, so the next save reuses it.
        save(edit, " ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        save(edit, "红红");
        // Handing the result back is what updates the profile row, the cached user and the
        // personal page's name.
        handBack(profile, edit);
        until(profile, R.id.nick_name, "红红");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("红红", UserManager.getInstance().getUser().getName());
        assertEquals("红红", shown(main, R.id.user_name));
        // The latest dialog is remembered so that an edit which sends a request, and so shows a
        // new progress dialog, can be told apart from one that sends nothing.
        Dialog progress = ShadowDialog.getLatestDialog();
        edit(profile, R.id.nick_name, "红红");
        assertSame(progress, ShadowDialog.getLatestDialog()); // unchanged: nothing sent

        edit(profile, R.id.descriptor, "喜欢旅行");
        until(profile, R.id.descriptor, "喜欢旅行");
        edit(profile, R.id.love, "摄影");
        until(profile, R.id.love, "摄影");
        row(profile, R.id.sex);
        // pick taps a position in the latest list dialog. Position 1 stores sex 1, shown as 女, and
        // position 2 below stores chest C.
        pick(1);
        until(profile, R.id.sex, "女");
        row(profile, R.id.chest);
        pick(2);
        until(profile, R.id.chest, "C");
        row(profile, R.id.age);
        // The date dialog holds three pickers: year, month, day.
        NumberPicker[] date = pickers(3);
        date[0].setValue(1992);
        date[1].setValue(3);
        date[2].setValue(15);
        confirm();
        // The date text is built from the picker values without padding.
        until(profile, R.id.age, "1992-3-15");
        row(profile, R.id.weight);
        // Weight uses a single picker; 63 is stored as 63 and shown with kg appended.
        pickers(1)[0].setValue(63);
        confirm();
        until(profile, R.id.weight, "63kg");
        JSONObject user = user(token, id);
        // All seven server fields are joined so a single failure shows every value at once; the
        // chest size sits in the server's "cheat" field.
        assertEquals("红红|喜欢旅行|摄影|1|C|1992-3-15|63", user.getString("name") + "|" + user.getString("userDesc") + "|"
                + user.getString("favorite") + "|" + user.getIntValue("sex") + "|" + user.getString("cheat") + "|"
                + user.getString("birthday") + "|" + user.getIntValue("weight"));

        // the avatar: a gallery photo through the photo picker, uploaded, then saved
        Activity picker = row(profile, R.id.user_avatar);
        picker.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts an activity for result, and that intent is the request
        // answered below.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A 40×30 PNG written to the cache dir plays the chosen photo and is returned as a file
        // Uri.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The photo picker's own result goes back to the profile screen, which then uploads and
        // saves the avatar.
        handBack(profile, picker);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String avatar = UserManager.getInstance().getUser().getAvatar();
                // The wait ends when the locally cached avatar equals the server's, so both the
                // upload and the save have finished.
                return avatar != null && avatar.equals(user(token, id).getString("avatar"));
            }
        });

        // The next update is refused with that message, so the row and the server both keep 摄影.
        server.refuseNext("/api/user/update", "资料含有违规内容");
        edit(profile, R.id.love, "违规");
        untilToast("资料含有违规内容");
        assertEquals("摄影|摄影", shown(profile, R.id.love) + "|" + user(token, id).getString("favorite"));
    }

    @Test
    public void anotherUsersPageFollowsBlocksReportsAndUnblocks() {
        // The other user has two shares, sex 1 and a description, and the two users follow each
        // other, so the page opens on mutual follow.
        JSONObject me = register("p12me3", "甲乙丙叁");
        String token = me.getString("accessToken");
        String myId = me.getJSONObject("user").getString("userId");
        JSONObject other = register("p12ot3", "甲乙丙肆");
        String otherToken = other.getString("accessToken");
        String otherId = other.getJSONObject("user").getString("userId");
        share(otherToken, "o1");
        share(otherToken, "o2");
        call("/api/user/update", "access_token", otherToken, "sex", "1");
        call("/api/user/update", "access_token", otherToken, "userDesc", "我是肆");
        call("/api/friendship/add_follow", "access_token", otherToken, "toUid", myId);
        call("/api/friendship/add_follow", "access_token", token, "toUid", otherId);
        // search leaves the personal page for the friends screen and waits for exactly one
        // matching row.
        Activity friends = search(openPersonal(me), "甲乙丙肆", 1);
        ((RecyclerView) friends.findViewById(R.id.rv_search_user)).getChildAt(0).findViewById(R.id.avatar).performClick();
        Activity page = next();
        until(page, R.id.btn_user_follow, "互相关注");
        // Title and sex are joined into one string; sex 1 is shown as 女.
        assertEquals("甲乙丙肆|女", shown(page, R.id.tv_title) + "|" + shown(page, R.id.personal_sex));
        // The grid holds two shares, the newest one, o2, first.
        until(page, R.id.personal_picture_grid, "2:o2");
        page.findViewById(R.id.user_info).performClick();
        until(page, R.id.desc_text, "我是肆");

        // Tapping while both follow unfollows, so friendship becomes 0. Tapping again follows
        // back, and because the other user still follows, friendship becomes 2.
        page.findViewById(R.id.btn_user_follow).performClick();
        until(page, R.id.btn_user_follow, "未关注");
        assertEquals(0, user(token, otherId).getIntValue("friendship"));
        page.findViewById(R.id.btn_user_follow).performClick();
        until(page, R.id.btn_user_follow, "互相关注");
        assertEquals(2, user(token, otherId).getIntValue("friendship"));

        // An unblocked user's menu has two entries and a blocked one has one, which is the count
        // menu waits for.
        menu(page, 2);
        pick(1); // 拉黑并举报
        pick(2); // 资料不当
        untilToast("拉黑成功");
        assertTrue(user(token, otherId).getBooleanValue("black"));
        // Reports are recorded as "reporter>reported:reason"; the reason picked at position 2 is
        // stored as 3.
        assertTrue(server.reports().contains(myId + ">" + otherId + ":3"));
        menu(page, 1);
        pick(0); // 解除拉黑
        // The count is kept so the plain block below can be shown to add no report.
        int reports = server.reports().size();
        menu(page, 2);
        pick(0); // 拉黑
        menu(page, 1);
        // menu(page, 1) returning already proves the block took effect before the server is
        // checked.
        assertTrue(user(token, otherId).getBooleanValue("black"));
        assertEquals(reports, server.reports().size());

        User gone = new User(); // a user the server no longer has: it says so, the dialog goes
        gone.setUserId(987654321L);
        start(new Intent(page, UserInfoActivity.class).putExtra("user", gone));
        untilToast("用户不存在");
        // The loading dialog is dismissed after the not-found answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.btn_user_follow).performClick();
        // Offline, a follow tap toasts at once, so no wait is needed.
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsSearchFollowsFromTheListWithTheIconPerFriendshipAndOpensOtherUsersPages() {
        JSONObject me = register("p12me4", "戊己庚主");
        String token = me.getString("accessToken");
        String otherId = register("p12ot4", "戊己庚壹").getJSONObject("user").getString("userId");
        String fan = register("p12ot5", "戊己庚贰").getString("accessToken"); // follows me
        // The fan follows me, so the fan's row starts at friendship 2 while the plain other user
        // starts at 0.
        call("/api/friendship/add_follow", "access_token", fan, "toUid", me.getJSONObject("user").getString("userId"));
        Activity friends = search(openPersonal(me), "", 0);
        // An empty name is refused with a toast and leaves no list rows.
        assertEquals("请输入要查找的用户昵称", ShadowToast.getTextOfLatestToast());
        search(friends, "没有这个人", 0);
        // The search matches all three users: my own account first, then the plain user, then the
        // fan.
        search(friends, "戊己庚", 3);
        assertEquals(View.GONE, friends.findViewById(R.id.tv_search_empty).getVisibility());
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.rv_search_user);
        View row = list.getChildAt(1);
        assertEquals("戊己庚主|戊己庚壹", shown(list.getChildAt(0), R.id.user_name) + "|" + shown(row, R.id.user_name));
        // The follow icon is compared by the resource id its drawable was created from.
        until(row, R.id.add_follow, "2130903087"); // 0: none
        row.findViewById(R.id.add_follow).performClick();
        until(row, R.id.add_follow, "2130903088"); // 1: followed
        assertEquals(1, user(token, otherId).getIntValue("friendship"));
        // Following the fan back switches their icon to the both-follow one.
        list.getChildAt(2).findViewById(R.id.add_follow).performClick();
        until(list.getChildAt(2), R.id.add_follow, "2130903089"); // 2: both follow
        // A second tap on a followed user unfollows, bringing back the none icon and friendship 0.
        row.findViewById(R.id.add_follow).performClick();
        until(row, R.id.add_follow, "2130903087");
        assertEquals(0, user(token, otherId).getIntValue("friendship"));

        list.getChildAt(0).findViewById(R.id.avatar).performClick(); // your own: nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row.findViewById(R.id.avatar).performClick();
        // The other user's page receives the whole User as the serializable extra "user".
        User opened = (User) assertStarted(UserInfoActivity.class).getSerializableExtra("user");
        assertEquals(Long.parseLong(otherId), opened.getUserId());
    }

    @Test
    public void pickersOpenAtTheStoredValueOrTheirDefaults() {
        // onChangeAge: "y-m-d" parsed, zero-padded too; no birthday opens at 1980-1-1
        String[] birthdays = {"1988-12-25", "2001-02-05", null};
        // Stored values are read back through int pickers, so "02" and "05" show as 2 and 5, and a
        // null birthday gives 1980-1-1.
        String[] shown = {"1988-12-25", "2001-2-5", "1980-1-1"};
        for (int i = 0; i < 3; i++) {
            row(openProfile("p12bd" + i, "birthday", birthdays[i]), R.id.age);
            NumberPicker[] date = pickers(3);
            assertEquals(shown[i], date[0].getValue() + "-" + date[1].getValue() + "-" + date[2].getValue());
        }
        // showValuePickerDialog: 0 (unset) opens at 50 kg / 170 cm, not above 0 at the minimum
        Activity profile = openProfile("p12vp0", null, null);
        row(profile, R.id.weight);
        assertPicker(40, 120, 50);
        row(profile, R.id.height); // closes the weight picker
        assertPicker(110, 220, 170);
        // A negative stored weight opens at the minimum, 40, while a valid height of 181 opens at
        // itself.
        row(openProfile("p12vp1", "weight", "-3"), R.id.weight);
        assertPicker(40, 120, 40);
        row(openProfile("p12vp2", "height", "181"), R.id.height);
        assertPicker(110, 220, 181);
    }

    // ---- helpers ----

    /** Logs in a new user with one profile field set on the server and opens the profile screen. */
    private static Activity openProfile(String account, String field, String value) {
        JSONObject session = register(account, account);
        if (value != null) {
            // When a value is given, the session's user is replaced by the updated user the server
            // returns, so the stored session already carries that field.
            session.put("user", call("/api/user/update", "access_token", session.getString("accessToken"), field, value).get("user"));
        }
        storeSession(session);
        return start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
    }

    private static void assertPicker(int min, int max, int value) {
        NumberPicker picker = pickers(1)[0];
        // min, max and value are compared as one string, for example "40..120:50".
        assertEquals(min + ".." + max + ":" + value, picker.getMinValue() + ".." + picker.getMaxValue() + ":" + picker.getValue());
    }

    private static Activity openPersonal(JSONObject session) {
        storeSession(session);
        launch();
        Activity main = next();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).performClick();
        idle();
        return main;
    }

    private static Activity search(Activity from, final String name, final int rows) {
        // From the personal page, the friend button opens the search screen; on the search screen
        // itself the search simply runs again in place.
        if (!(from instanceof FriendV2Activity)) {
            from.findViewById(R.id.btn_friend).performClick();
            from = next();
        }
        ((EditText) from.findViewById(R.id.et_search_user)).setText(name);
        from.findViewById(R.id.btn_search_user).performClick();
        final RecyclerView list = (RecyclerView) from.findViewById(R.id.rv_search_user);
        final View empty = from.findViewById(R.id.tv_search_empty);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when the row count matches. For zero rows with a non-empty name, the empty
                // view must also be visible, since zero rows already holds before the answer
                // arrives. An empty name stops at the toast, so the count alone is enough there.
                return list.getChildCount() == rows && (rows > 0 || name.isEmpty() || empty.getVisibility() == View.VISIBLE);
            }
        });
        idle();
        return from;
    }

    private static JSONObject user(String token, String id) {
        // The info is fetched with my token, so friendship and black describe the other user as
        // seen from me.
        return call("/api/user/info", "access_token", token, "id", id).getJSONObject("user");
    }

    private static void share(String token, String text) {
        call("/api/share/add", "access_token", token, "pic", text + ".jpg", "text", text, "shareType", "0");
    }

    /** What a view shows: its text, an image's resource id, or a grid's "count:first share's text". */
    private static String shown(Object where, int id) {
        // where may be an activity, searched from its decor view, or a view such as a list row.
        View view = (where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where).findViewById(id);
        if (view instanceof ImageView) return "" + shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            // An empty grid yields "0:".
            return grid.getCount() + ":" + (grid.getCount() == 0 ? "" : ((Share) grid.getItemAtPosition(0)).getText());
        }
        return "" + ((TextView) view).getText();
    }

    private static void until(final Object where, final int id, final String state) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(shown(where, id));
            }
        });
    }

    private static Intent assertStarted(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the component class name of the next started intent is compared. If nothing was
        // started, intent is null and getComponent throws NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the profile row holding the view id; returns the screen it started, if any. */
    private static Activity row(Activity profile, int id) {
        ((View) profile.findViewById(id).getParent()).performClick();
        idle();
        // A pending start is taken with next(); otherwise null is returned and the caller works
        // with the dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : next();
    }

    private static void save(Activity edit, String value) {
        ((EditText) edit.findViewById(R.id.et_profile_value)).setText(value);
        // There is no idle after the click, yet the refusal toast is already the latest one when
        // save returns.
        edit.findViewById(R.id.tv_sub).performClick();
    }

    private static void edit(Activity profile, int id, String value) {
        Activity edit = row(profile, id);
        save(edit, value);
        handBack(profile, edit);
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    private static void handBack(Activity parent, Activity child) {
        // Fails first if the child did not finish, as happens when its input was refused.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Opens the user page's menu once it offers that many entries (blocked: only unblock). */
    private static void menu(final Activity page, final int entries) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The menu is reopened on each poll and a wrong-sized one is dismissed, so the
                // entry count reflects the page's current block state.
                page.findViewById(R.id.img_right).performClick();
                Dialog menu = ShadowDialog.getLatestDialog();
                if (((ListView) menu.findViewById(R.id.dialog_list)).getCount() == entries) return true;
                menu.dismiss();
                return false;
            }
        });
    }

    private static void pick(int position) {
        // Always acts on the latest dialog, so when one pick opens another list, the next pick
        // lands there.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(position);
        idle();
    }

    private static NumberPicker[] pickers(int count) {
        // The custom view holds one row, and the pickers are read from its children at indexes 0,
        // 2, 4 and so on.
        ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ViewGroup row = (ViewGroup) custom.getChildAt(0);
        NumberPicker[] pickers = new NumberPicker[count];
        for (int i = 0; i < count; i++) pickers[i] = (NumberPicker) row.getChildAt(2 * i);
        return pickers;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void untilToast(final String toast) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void swipe(View view, float fromY, float toY) {
        // Ten equal move steps over 100 ms follow the down, then the up comes at 120 ms; x stays
        // at 10 throughout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    /** Pulls the list down as a finger would; Robolectric draws no frames, so the spinner's end is run by hand. */
    private static void pull(View refreshLayout) throws Exception {
        // One swipe from y 5 to 1200 is long enough for the layout to start refreshing.
        swipe(refreshLayout, 5, 1200);
        assertTrue(((SwipeRefreshLayout) refreshLayout).isRefreshing());
        // The listener sits in a private field, so reflection reads it; its end callback gets null
        // because no Animation object is at hand.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(refreshLayout)).onAnimationEnd(null);
    }
}
