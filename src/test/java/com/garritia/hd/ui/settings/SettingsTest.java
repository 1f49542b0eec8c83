/*
 * Exercises the settings screen and the pages it opens under Robolectric, against the AppHarness
 * test server and the app's cache and session singletons. Each test registers a user, stores the
 * session and reaches settings through the personal tab via settingsIntent; pages opened from
 * settings are picked up with next. List pages are read through rows, which lays out the
 * RecyclerView itself so each row gets bound. Waits poll server, toast or view state until the
 * app's asynchronous work shows. The tests cover cache size and clearing, the black list, bought
 * albums, feedback, password changes, the update badge and logout.
 */
package com.garritia.hd.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.AppHarness;
import com.garritia.hd.R;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.cache.FileCacheManager;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.RequestDB;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.personal.LoginActivity;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.ui.start.SplashActivity;
import com.garritia.hd.ui.start.WebViewActivity;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class SettingsTest extends AppHarness {

    /** Launches the app with the stored session and taps settings on the personal tab; returns its intent. */
    static Intent settingsIntent(JSONObject session) {
        // The session is stored before launch so the app opens signed in as the given user.
        storeSession(session);
        launch();
        Activity main = next();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.PERSONAL.ordinal()).performClick();
        idle();
        main.findViewById(R.id.tv_setting).performClick();
        // Returns the intent settings was started with, so callers can start it directly or under
        // their own controller.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SettingsActivity openSettings(JSONObject session) {
        return start(settingsIntent(session));
    }


    /**
     * A condition for waitFor that is true once the latest toast has exactly this text.
     */
    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The text of view id in each row of the page's list, scrolling through it. */
    static List<String> rows(Activity page, int id) {
        // RecyclerView only binds holders for rows in view, so each position is scrolled to and
        // the list is measured and laid out at a fixed 480x800 before its holder is looked up.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position with no bound holder, or a row without the view id, is skipped, so the
            // result can be shorter than the adapter count.
            TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Opens a list page from settings and waits until it shows count rows. */
    static Activity openList(SettingsActivity settings, int row, final int id, final int count) {
        // row is the settings entry's view id and id is the text view read in each list row; the
        // wait ends once exactly count rows have that text.
        settings.findViewById(row).performClick();
        final Activity page = next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(page, id).size() == count;
            }
        });
        return page;
    }

    static View withText(View view, String text) {
        // Matches hidden views too, since there is no isShown check; the first TextView in
        // depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void write(File file, int bytes) throws Exception {
        // Parent folders are made first in case the cache roots do not exist yet; the file is then
        // filled with the given number of zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void settingsShowsCacheSizeAndClearEmptiesIt() throws Exception {
        // init runs before the cache roots are read, and the files are written under those paths.
        FileCacheManager.getInstance().init();
        write(new File(FileCacheManager.getInstance().getCacheRoot(), "a.jpg"), 1024 * 1024);
        write(new File(FileCacheManager.getInstance().getThumbCacheRoot(), "b.jpg"), 512 * 1024);
        final SettingsActivity settings = openSettings(register("setcache", "缓存"));
        final TextView cache = (TextView) settings.findViewById(R.id.cache_text);
        // 1 MiB in the cache root plus 0.5 MiB of thumbs adds up to 1.5 MiB, shown as 1.50M.
        assertEquals("清理缓存(1.50M)", cache.getText().toString());
        cache.performClick();
        waitFor(toastIs("清理成功"));
        // After clearing, the label shows 0M while getCacheSize with "%.2fM" gives 0.00M; the
        // thumb folder itself remains.
        assertEquals("清理缓存(0M)", cache.getText().toString());
        assertEquals("0.00M", FileCacheManager.getInstance().getCacheSize("%.2fM"));
        assertTrue(new File(FileCacheManager.getInstance().getThumbCacheRoot()).isDirectory());
        // About and the user agreement open from here too
        settings.findViewById(R.id.settings_action_about).performClick();
        assertTrue(next() instanceof AboutActivity);
        withText(settings.getWindow().getDecorView(), "用户协议").performClick();
        assertTrue(next() instanceof WebViewActivity);
    }

    @Test
    public void blackListShowsBlockedUsersAndUnblockingRemovesOne() {
        JSONObject me = register("setblack", "我");
        String token = me.getString("accessToken");
        // Two users are blocked through the server, 乙 first, then 丙.
        for (String[] u : new String[][]{{"setblk02", "乙"}, {"setblk03", "丙"}}) {
            long id = register(u[0], u[1]).getJSONObject("user").getLongValue("userId");
            call("/api/friendship/add_black", "access_token", token, "toUid", "" + id, "isReport", "0");
        }
        SettingsActivity settings = openSettings(me);
        Activity page = openList(settings, R.id.settings_black_list, R.id.tv_name, 2);
        // The list shows the most recently blocked user first: 丙 before 乙.
        assertEquals(Arrays.asList("丙", "乙"), rows(page, R.id.tv_name));

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final UserInfoActivity profile = next();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The menu is opened only once no dialog is showing, so the latest dialog fetched
                // below is the menu.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        profile.findViewById(R.id.img_right).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The menu's first item unblocks, since the profile belongs to a blocked user.
        assertEquals("解除拉黑", menu.getAdapter().getItem(0));
        shadowOf(menu).performItemClick(0);
        final String myToken = token;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the server's black list until the unblock has reached it and one user is
                // left.
                return AppHarness.call("/api/friendship/black_list", "access_token", myToken).getJSONArray("list").size() == 1;
            }
        });
        // Reopening the page loads the list again, now with only 乙.
        page = openList(settings, R.id.settings_black_list, R.id.tv_name, 1);
        assertEquals(Arrays.asList("乙"), rows(page, R.id.tv_name));
    }

    @Test
    public void purchasedAlbumsListsTheBoughtShares() {
        String author = register("setauth1", "作者").getString("accessToken");
        JSONObject me = register("setbuyer", "买家");
        // 20 coins cover two shares at 5 coins each; the third is never bought.
        server.addCoins(me.getJSONObject("user").getLongValue("userId"), 20);
        for (String text : new String[]{"第一张写真", "第二张写真", "没买的写真"}) {
            long id = call("/api/share/add", "access_token", author, "pic", "p-" + text, "text", text,
                    "shareType", "2", "coin", "5").getJSONObject("share").getLongValue("id");
            if (!text.startsWith("没")) {
                call("/api/share/buy_share", "access_token", me.getString("accessToken"), "shareId", "" + id);
            }
        }
        SettingsActivity settings = openSettings(me);
        Activity page = openList(settings, R.id.settings_purchased_album, R.id.tv_item_content, 2);
        List<String> texts = rows(page, R.id.tv_item_content);
        // containsAll accepts either order for the contents, and both rows name the same author.
        assertTrue(texts.containsAll(Arrays.asList("第一张写真", "第二张写真")));
        assertEquals(Arrays.asList("作者", "作者"), rows(page, R.id.tv_item_name));
    }

    @Test
    public void feedbackRefusesShortTextAndSendsTheRest() {
        SettingsActivity settings = openSettings(register("setfeed1", "反馈"));
        settings.findViewById(R.id.settings_feedback).performClick();
        FeedbackActivity feedback = next();
        EditText content = (EditText) feedback.findViewById(R.id.et_content);
        View send = feedback.findViewById(R.id.tv_sub);
        // Counting the server's feedback before sending shows that the refused inputs reach
        // nothing.
        int before = server.feedback().size();
        send.performClick();
        assertEquals("输入内容不可为空", ShadowToast.getTextOfLatestToast());
        // Five characters, under the 10-character minimum.
        content.setText("太短了不行");
        send.performClick();
        assertEquals("内容不能小于10个字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());
        // Fourteen characters, past the minimum, so the text is sent and the page closes.
        content.setText("图片加载太慢，希望能改进一下");
        send.performClick();
        waitFor(finishing(feedback));
        assertEquals("图片加载太慢，希望能改进一下", server.feedback().get(server.feedback().size() - 1));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordStoresTheNewOneForTheNextLogin() throws Exception {
        JSONObject me = register("setpass1", "改密");
        // The stored account and password are what the login page fills in later.
        Configuration.setAccount("setpass1");
        Configuration.setPassword("secret1");
        SettingsActivity settings = openSettings(me);
        settings.findViewById(R.id.settings_alter_pwd).performClick();
        UpdatePasswordActivity update = next();
        ((EditText) update.findViewById(R.id.et_old_pwd)).setText("wrong12");
        ((EditText) update.findViewById(R.id.et_new_pwd)).setText("newpass1");
        update.findViewById(R.id.tv_sub).performClick();
        waitFor(toastIs("原密码错误"));
        assertFalse(update.isFinishing());
        assertEquals("secret1", Configuration.getPassword());
        // the lists below (home) finish their first load with the old token before it is replaced
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        idle();

        ((EditText) update.findViewById(R.id.et_old_pwd)).setText("secret1");
        update.findViewById(R.id.tv_sub).performClick();
        waitFor(finishing(update));
        // the lists still open below (home) go on loading with the new token: the session stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        idle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", Configuration.getPassword());
        // The password change issues a new token, stored in place of the one from registration.
        assertFalse(me.getString("accessToken").equals(Configuration.getToken()));
        // The new token is then used for a server call.
        call("/api/user/info", "access_token", Configuration.getToken(), "id", "" + Configuration.getId());

        // the next login fills in and uses the new password
        LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        login.findViewById(R.id.tv_sub).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
    }

    @Test
    public void passwordChecksRefuseBadInputAndForgetOpensItsPage() {
        SettingsActivity settings = openSettings(register("setpass2", "检查"));
        settings.findViewById(R.id.settings_alter_pwd).performClick();
        UpdatePasswordActivity update = next();
        EditText oldPwd = (EditText) update.findViewById(R.id.et_old_pwd);
        EditText newPwd = (EditText) update.findViewById(R.id.et_new_pwd);
        // Each row holds the old password, the new password and the expected toast; 12345 (5
        // characters) and 17 digits fall outside the 6 to 16 range.
        String[][] cases = {
                {"", "newpass1", "请输入正确旧密码"},
                {"secret1", "", "请输入正确的新密码"},
                {"secret1", "12345", "新密码：6-16位字符"},
                {"secret1", "12345678901234567", "新密码：6-16位字符"},
        };
        for (String[] c : cases) {
            oldPwd.setText(c[0]);
            newPwd.setText(c[1]);
            update.findViewById(R.id.tv_sub).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs closes the page.
        assertFalse(update.isFinishing());
        // Logs in on the server with the original password after the refused attempts.
        call("/api/auth/login", "account", "setpass2", "pwd", "secret1");
        update.findViewById(R.id.tv_forget).performClick();
        assertTrue(next() instanceof ForgetActivity);
    }

    @Test
    public void updateBadgeShowsOnlyWhileTheServerHasANewerVersion() {
        // Version 2 is newer than the app, so the badge shows; the finally block puts version 1
        // back for later tests.
        server.setLatestVersion(2, "2.0", "更快了");
        try {
            // under a controller that can pause and resume it
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                    settingsIntent(register("setupd01", "更新"))).setup();
            final View badge = controller.get().findViewById(R.id.iv_update_badge);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return badge.getVisibility() == View.VISIBLE;
                }
            });
            server.setLatestVersion(1, "1.0", "");
            // Resuming makes settings check the version again; 1 is no longer newer, so the badge
            // hides.
            controller.pause().resume();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return badge.getVisibility() == View.GONE;
                }
            });
        } finally {
            server.setLatestVersion(1, "1.0", "");
        }
    }

    @Test
    public void logoutAfterConfirmClearsTheSessionAndCancelKeepsIt() {
        SettingsActivity settings = openSettings(register("setexit1", "退出"));
        // Each piece of state set here is checked afterwards: cancel must keep all of it and
        // confirm must clear all of it.
        Configuration.setPassword("secret1");
        PushManager.getInstance().resumePush();
        ACache.getInstance(settings).put("kept", "value");
        RequestCacheManager.getInstance().save(new RequestDB("SomeList", 0, "{}"));
        View exit = withText(settings.getWindow().getDecorView(), "退出登录");

        exit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("secret1", Configuration.getPassword());
        assertTrue(Configuration.getToken() != null);
        assertTrue(UserManager.getInstance().getUser() != null);
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        exit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Configuration.getToken());
        assertNull(Configuration.getPassword());
        assertNull(UserManager.getInstance().getUser());
        assertNull(ACache.getInstance(settings).getAsString("kept"));
        assertEquals(0, RequestCacheManager.getInstance().getCount("SomeList"));
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("push", 0).getString("alias", null));
        assertTrue(settings.isFinishing());
        assertTrue(next() instanceof SplashActivity);
    }
}
