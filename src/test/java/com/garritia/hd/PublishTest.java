/*
 * Drives the publish flow through the real UI under Robolectric. The pick helper clicks the
 * publish tab and chooses a menu row. It then walks through the picker activity and a gallery
 * result to reach the publish screen, and the publish helper submits and follows on to the next
 * screen. Results are checked on screen (toasts, dialogs, visibility, the follow feed) and on the
 * stub server, by logging in again and reading the account's timeline. Two helpers read private
 * fields by reflection: the app's upload-token cache, where the last test plants a token, and the
 * stub server's field, whose monitor that test holds to delay the server's answer.
 */
package com.garritia.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.entity.Share;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.home.GestureImageActivity;
import com.garritia.hd.ui.home.HomeFollowFragment;
import com.garritia.hd.ui.home.PubShareActivity;
import com.garritia.hd.ui.home.PublishActivity;
import com.garritia.hd.http.HttpRequestParams;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.view.recycler.BaseQuickAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PublishTest extends AppHarness {

    /** Menu rows of the publish dialog, in its order. */
    private static final int PAID = 0, NORMAL = 1, ANONYMOUS = 2;

    /**
     * Registers the account with its name as both arguments and stores that session, so launch
     * goes straight to main instead of the start buttons. Each test uses its own account name, so
     * timelines start out empty.
     */
    private MainActivity openMain(String account) {
        storeSession(register(account, account));
        launch();
        return next();
    }

    /** A small real picture, as a gallery app would hand it over. */
    private static Uri galleryPicture(String name, int color) throws Exception {
        // The file goes into the app cache directory, so a repeated name overwrites the earlier
        // file. The 64x48 bitmap is filled with one colour and saved as a lossless PNG, so the
        // file is non-empty and decodable.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Publish tab, a row of its menu, the picker's gallery (an outside app) picks the picture. */
    private PublishActivity pick(MainActivity main, int row, Uri picture) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainTab.PUBLISH.ordinal()).performClick();
        // Runs the main looper so the dialog opened by the tab click is showing before it is
        // looked up.
        idle();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // A ListView under Robolectric has no laid-out children until populateItems runs, and
        // getChildAt(row) would return null without it.
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(row), row, row);
        // The menu row starts the picker. The intent is kept so that the picker's result can later
        // be delivered back to main for this same request.
        Intent forPicker = shadowOf(main).getNextStartedActivity();
        Activity picker = start(forPicker);
        picker.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers RESULT_OK with the picture's URI as data to the picker, as a gallery app would.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        // The picker is expected to finish itself once it has the picture, which leaves its result
        // code and intent for the caller.
        assertTrue(picker.isFinishing());
        // Android hands the picker's result back to its caller
        shadowOf(main).receiveResult(forPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Main is expected to react to that result by starting PublishActivity, which next()
        // returns.
        return next();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A click on a ButterKnife-bound view, then the frame that lets the next click through. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Polled by waitFor. It compares only with the most recent toast, so an earlier matching toast
     * that another toast has since replaced does not count.
     */
    private static Callable<Boolean> toastShown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static JSONArray sharesOf(String account) {
        // Logs in afresh with the password secret1 to get a token for that account, independently
        // of the session the app has stored.
        JSONObject me = call("/api/auth/login", "account", account, "pwd", "secret1");
        // Returns the timeline's list array. The tests read index 0 as the newest share.
        return call("/api/share/user_timeline", "access_token", me.getString("accessToken")).getJSONArray("list");
    }

    /** Clicks 完成 and follows the app to the share page. */
    private static PubShareActivity publish(final PublishActivity publish) {
        // Submits without idling, because the upload finishes later. waitFor polls until the
        // publish screen finishes, and the caller checks which activity was started after it.
        publish.findViewById(R.id.tv_sub).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        return next();
    }

    @Test
    public void publishesAPaidAndANormalPhoto() throws Exception {
        MainActivity main = openMain("pub01");
        PublishActivity paid = pick(main, PAID, galleryPicture("red.png", Color.RED));
        // The paid row shows the coin price field, which the normal row hides.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_coin).getVisibility());
        final ImageView photo = (ImageView) paid.findViewById(R.id.iv_photo);
        // The preview loads asynchronously, so the test waits until the image view has a drawable
        // before tapping it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        photo.performClick();
        Intent viewer = shadowOf(paid).getNextStartedActivity();
        assertEquals(GestureImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a file path extra, which must name a non-empty file.
        assertTrue(new File(viewer.getStringExtra("path")).length() > 0);
        // Starting the viewer with that intent checks that it opens without finishing at once.
        assertFalse(start(viewer).isFinishing());
        type(paid, R.id.et_input, "海边写真");
        type(paid, R.id.et_coin_count, "25");
        // publish returns the share page, and its title confirms that the share was accepted.
        PubShareActivity page = publish(paid);
        assertEquals("发布成功", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        PublishActivity normal = pick(main, NORMAL, galleryPicture("blue.png", Color.BLUE));
        assertEquals(View.GONE, normal.findViewById(R.id.ll_coin).getVisibility());
        type(normal, R.id.et_input, "今天的猫");
        publish(normal);

        JSONArray shares = sharesOf("pub01");
        // The timeline is newest first: the normal share is at index 0 and the paid one at index
        // 1. The PAID row maps to shareType 2 and NORMAL to 0, while the anonymous test expects 1,
        // so row order and type numbers differ.
        assertEquals(2, shares.size());
        assertEquals("今天的猫", shares.getJSONObject(0).getString("text"));
        assertEquals(0, shares.getJSONObject(0).getIntValue("shareType"));
        // A free share reports coin 0 even though the params test shows that no coin is sent for
        // it.
        assertEquals(0, shares.getJSONObject(0).getIntValue("coin"));
        assertEquals("海边写真", shares.getJSONObject(1).getString("text"));
        assertEquals(2, shares.getJSONObject(1).getIntValue("shareType"));
        assertEquals(25, shares.getJSONObject(1).getIntValue("coin"));
        // The picture field holds a URL on the stub server's file route rather than a local path.
        assertTrue(shares.getJSONObject(1).getString("pic").startsWith(server.origin() + "/file/body_"));
    }

    @Test
    public void sharePageReportsClientsAndSkipShowsTheFollowFeed() throws Exception {
        // The friend is registered before main opens, so the stored session is pub02's, and
        // Configuration.getToken() then gives pub02's token for the follow call.
        JSONObject friend = register("pub02f", "朋友");
        MainActivity main = openMain("pub02");
        call("/api/friendship/add_follow", "access_token", Configuration.getToken(),
                "toUid", friend.getJSONObject("user").getString("userId"));
        RecyclerView follow = (RecyclerView) followFeed(main).getView().findViewById(R.id.recyclerView);
        // The follow is added straight through the server, so the feed still shows nothing until
        // it refreshes.
        assertEquals(0, follow.getAdapter().getItemCount());

        PublishActivity publish = pick(main, NORMAL, galleryPicture("green.png", Color.GREEN));
        PubShareActivity page = publish(publish);
        click(page, R.id.siv_wechat);
        assertEquals("还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The next click shows the same text, so the toast record is cleared first; otherwise the
        // assertion could pass on the old toast.
        ShadowToast.reset();
        click(page, R.id.siv_friends);
        assertEquals("还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        click(page, R.id.siv_qzone);
        assertEquals("还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
        click(page, R.id.siv_sina);
        // With no app for this target installed, the share fails with an error message rather than
        // a missing-client hint.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败 throwable:"));

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        // Installing a package of that name in the shadow package manager makes the next click
        // succeed and send an ACTION_SEND intent restricted to that package.
        shadowOf(page.getPackageManager()).installPackage(weibo);
        click(page, R.id.siv_sina);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
        long id = sharesOf("pub02").getJSONObject(0).getLongValue("id");
        // The shared text carries the detail link for the share's server id, read here from the
        // timeline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/share/detail?id=" + id));

        // Back does not close the share page, so it is left through the skip button instead.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // The friend posts after our share, so the friend's share becomes the newest item in the
        // follow feed.
        call("/api/share/add", "access_token", friend.getString("accessToken"), "pic", "k1", "text", "朋友的新图");
        page.findViewById(R.id.tv_sub).performClick();
        assertTrue(page.isFinishing());
        idle();
        // Skip switches main's pager to page 1, the follow feed.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the feed refreshes after 300 ms
        waitFor(itemsShown(follow));
        // The item is read straight from the adapter's data and cast to Share to compare server
        // ids.
        assertEquals(id, ((Share) ((BaseQuickAdapter<?>) follow.getAdapter()).data.get(1)).getId()); // under the friend's newer one

        // an anonymous share skips the share page
        PublishActivity anonymous = pick(main, ANONYMOUS, galleryPicture("grey.png", Color.GRAY));
        type(anonymous, R.id.et_input, "悄悄话");
        // The publish screen still finishes, and the activity returned after it is already
        // finishing.
        assertTrue(publish(anonymous).isFinishing());
        assertEquals(1, sharesOf("pub02").getJSONObject(0).getIntValue("shareType"));
    }

    /**
     * Finds the home tab by using its enum name as the fragment tag, then scans the tab's child
     * fragments for the follow feed. It fails the test instead of returning null.
     */
    private static Fragment followFeed(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainTab.HOME.name());
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFollowFragment) {
                return f;
            }
        }
        throw new AssertionError("no follow feed");
    }

    /**
     * Polled by waitFor after the feed's refresh delay has been idled through.
     */
    private static Callable<Boolean> itemsShown(final RecyclerView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        };
    }

    @Test
    public void shareAddParamsSendTheCoinOnlyForAPaidPhoto() {
        // The fourth argument ends up as shareType and the fifth as coin. With type 2 the coin of
        // 30 is kept, and for types 0 and 1 it is dropped while the type and pic stay.
        Map<String, Object> paid = new HttpRequestParams().shareAddParams(null, "key", "文字", 2, 30);
        assertEquals(30, paid.get("coin"));
        assertEquals(2, paid.get("shareType"));
        for (int type : new int[]{0, 1}) {
            Map<String, Object> free = new HttpRequestParams().shareAddParams(null, "key", "文字", type, 30);
            assertFalse(free.containsKey("coin"));
            assertEquals(type, free.get("shareType"));
            assertEquals("key", free.get("pic"));
        }
    }

    @Test
    public void publishChecksThePhotoAndThePrice() throws Exception {
        MainActivity main = openMain("pub03");
        PublishActivity paid = pick(main, PAID, galleryPicture("yellow.png", Color.YELLOW));
        // Each pair holds the coin text to type and the toast expected for it: empty and 0 both
        // ask for a count, and 10000 is rejected as out of range.
        String[][] mistakes = {{"", "请输入金币数量"}, {"0", "请输入金币数量"}, {"10000", "请输入正确的金币数据量"}};
        for (String[] mistake : mistakes) {
            type(paid, R.id.et_coin_count, mistake[0]);
            paid.findViewById(R.id.tv_sub).performClick();
            assertEquals(mistake[1], ShadowToast.getTextOfLatestToast());
        }
        // After the queue drains, the screen must still be open and the server must hold no share
        // for the account.
        idle();
        assertFalse(paid.isFinishing());
        assertEquals(0, sharesOf("pub03").size());

        // Started directly with photo_type -1, a value no menu row produces, to reach the
        // missing-type check.
        PublishActivity untyped = start(new Intent(main, PublishActivity.class).putExtra("photo_type", -1)
                .putExtra("photo_path", galleryPicture("green.png", Color.GREEN).getPath()));
        Dialog before = ShadowDialog.getLatestDialog();
        untyped.findViewById(R.id.tv_sub).performClick();
        assertEquals("还没有选择分享的类型", ShadowToast.getTextOfLatestToast());
        // The same dialog object before and after shows that the check stopped before any progress
        // dialog opened.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // Without a photo_path extra, starting the screen already warns about the path, and
        // submitting then reports the missing file.
        PublishActivity none = start(new Intent(main, PublishActivity.class).putExtra("photo_type", 0));
        assertEquals("图片路径获取失败,请重新发布", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.tv_sub).performClick();
        assertEquals("分享图片不存在", ShadowToast.getTextOfLatestToast());
    }

    /** The upload token the app keeps (FunHttpManager's cache). */
    private static ACache uploadTokens() throws Exception {
        // Reads the private field named cache from the singleton, so renaming that field breaks
        // this helper at run time, not at compile time.
        Field cache = FunHttpManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        return (ACache) cache.get(FunHttpManager.getInstance());
    }

    private static Object serverLock() throws Exception {
        // The same reflection pattern on the stub server's api field. The object is used only as a
        // lock.
        Field api = StubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        return api.get(server);
    }

    @Test
    public void aRefusedUploadOrBackEndsThePublishWithoutAShare() throws Exception {
        MainActivity main = openMain("pub04");
        PublishActivity publish = pick(main, NORMAL, galleryPicture("black.png", Color.BLACK));
        // a well-formed token the storage does not accept (not signed by it)
        String policy = Base64.encodeToString("{\"scope\":\"body\",\"deadline\":4102444800}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        uploadTokens().put("qiniu_token_share", "hd-stub:Zm9yZ2Vk:" + policy);
        publish.findViewById(R.id.tv_sub).performClick();
        waitFor(toastShown("分享失败"));
        // After the refused upload, the progress dialog must be closed and the publish screen left
        // open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(publish.isFinishing());

        // Removes the planted token and clears toasts, so the second failure is seen fresh.
        uploadTokens().remove("qiniu_token_share");
        ShadowToast.reset();
        // the server answers only after back is pressed, as on a slow network
        synchronized (serverLock()) {
            publish.findViewById(R.id.tv_sub).performClick();
            // while the upload runs, back goes to the window in front: the progress dialog
            ShadowDialog.getLatestDialog().onBackPressed();
            // Idling while still holding the lock lets the back press finish the publish screen
            // before any response arrives.
            idle();
        }
        // The late answer still shows a failure toast, no share is stored, and no further activity
        // is started.
        assertTrue(publish.isFinishing());
        waitFor(toastShown("分享失败"));
        assertEquals(0, sharesOf("pub04").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
