/*
 * Drives the account screens end to end under Robolectric against the AppHarness server. Each test
 * opens login or register from the start screen, types into fields and clicks. It then waits until
 * a toast, a dialog text or a started activity appears, and checks what ended up in Configuration,
 * UserManager, the request cache and the server. Some tests point the app elsewhere through the
 * hd.server system property, restored in finally, or switch the network off through the shadow
 * ConnectivityManager. Photo answers are real 64x48 PNG bytes written by ImageIO.
 */
package com.garritia.hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.RequestDB;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.camera.PhotoPickerActivity;
import com.garritia.hd.ui.personal.LoginActivity;
import com.garritia.hd.ui.personal.RegisterActivity;
import com.garritia.hd.ui.settings.AboutActivity;
import com.garritia.hd.ui.settings.ForgetActivity;
import com.garritia.hd.ui.start.SplashActivity;
import com.garritia.hd.ui.start.WebViewActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, register, forget password, about with the update check, the user agreement and
 * token expiry, each reached from the start screen. Native graphics, so pictures are real PNGs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppHarness {

    /**
     * Two users are registered so the stored id has to be the second one's, not just any user's.
     */
    @Test
    public void loginStoresTheSessionAndOpensMain() {
        register("login01", "甲");
        long id = register("login02", "乙").getJSONObject("user").getLongValue("userId");
        // Seeds a cached "home" entry so the test can show that logging in clears it.
        RequestCacheManager.getInstance().save(new RequestDB("home", 0, "[]"));
        login(open(R.id.btn_login), "login02", "secret1");
        waitForStart();
        assertEquals("login02", Configuration.getAccount());
        assertEquals("secret1", Configuration.getPassword());
        // kept for the login screen, but not in the preferences' file
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("fun", 0).getAll().containsValue("secret1"));
        assertEquals(id, Configuration.getId());
        assertEquals("乙", UserManager.getInstance().getUser().getName());
        // the stored token is the one the server gave this user
        assertEquals(id, call("/api/user/info", "access_token", Configuration.getToken())
                .getJSONObject("user").getLongValue("userId"));
        // The entry seeded before login is gone after it.
        assertEquals(0, RequestCacheManager.getInstance().getCount("home"));
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("push", 0);
        // Joined into one string so a failure shows the push flag and the alias together; the
        // alias is the user id.
        assertEquals(true + "/" + id, push.getBoolean("enabled", false) + "/" + push.getString("alias", null));
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void loginChecksItsInputAndShowsTheServersRefusal() {
        register("login03", "丙");
        LoginActivity login = open(R.id.btn_login);
        // The expected toast for each mistake: the account hint for a bad account, the
        // wrong-format text for a bad password.
        String account = login.getString(R.string.account_hint), pwd = login.getString(R.string.wrong_format);
        // Each row holds account, password and expected toast. An account of 5 characters and a
        // much longer one are refused, as are passwords of 5 and 17 characters, while "login03"
        // and "secret1" pass.
        String[][] mistakes = {{"login", "secret1", account}, {"login0300000000000000", "secret1", account},
                {"login03", "12345", pwd}, {"login03", "12345678901234567", pwd}};
        for (String[] m : mistakes) {
            login(login, m[0], m[1]);
            // The assertion message names the failing row.
            assertEquals(m[0] + "/" + m[1], m[2], ShadowToast.getTextOfLatestToast());
        }
        // Keeps the active network so it can be put back after the offline attempt.
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app refuses before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        login(login, "login03", "secret1");
        assertEquals(login.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The right account with the wrong password reaches the server, which refuses it.
        login(login, "login03", "secret2");
        waitForText("账号或密码错误"); // the server's 5021 message, in its dialog
        assertNull(Configuration.getToken());
        // A refused login starts no screen.
        assertNull(app().peekNextStartedActivity());
    }

    /** FunHttpManager: no connection and a reply that is not the API's JSON both reach onError. */
    @Test
    public void failedRequestsReachOnProgress() throws IOException {
        register("login04", "丁");
        // Binds a loopback server on a free port that answers every path with 502 and an HTML
        // body, a reply that is not the API's JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(502, 0);
                ex.getResponseBody().write("<html>502 Bad Gateway</html>".getBytes("UTF-8"));
                ex.close();
            }
        });
        html.start();
        LoginActivity login = open(R.id.btn_login);
        FunHttpManager.getInstance(); // made first, so its upload zone stays on the stand-in server
        try {
            // Two failing origins in turn: a loopback port with no listener, so the connection is
            // refused, and the HTML server.
            for (String origin : new String[]{closedOrigin(), originOf(html.getAddress().getPort())}) {
                System.setProperty("hd.server", origin);
                // Cleared so waitForText cannot match the previous round's toast.
                ShadowToast.reset();
                login(login, "login04", "secret1");
                waitForText(login.getString(R.string.login_failed));
                // The dialog shown during the request must be closed again after the failure.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Put back even when an assertion fails, so later tests talk to the harness server
            // again.
            System.setProperty("hd.server", server.origin());
            html.stop(0);
        }
        assertNull(Configuration.getToken());
    }

    @Test
    public void registerInThreeStepsUploadsThePhotoAndOpensMain() throws IOException {
        // Takes reg001 beforehand so the final step first meets the "account exists" refusal and
        // then succeeds with reg002.
        register("reg001", "先来");
        // The city set here is what the server later reports as the user's place.
        Configuration.setUserCity("杭州");
        RegisterActivity reg = open(R.id.btn_register);
        type(reg, R.id.et_username, "后到");
        // Choosing female is why the server record shows sex 1.
        reg.findViewById(R.id.btn_female).performClick();
        next(reg, "注册(2/3)");
        String photo = pickPhoto(reg, false);
        final ImageView avatar = (ImageView) reg.findViewById(R.id.iv_avatar);
        // Waits until the picked photo has been decoded into the avatar view before moving on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() != null;
            }
        });
        next(reg, "注册(3/3)");
        type(reg, R.id.et_account, "reg001");
        type(reg, R.id.et_password, "secret9");
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        reg.findViewById(R.id.tv_sub).performClick();
        waitForText("账号已存在");
        type(reg, R.id.et_account, "reg002");
        reg.findViewById(R.id.tv_sub).performClick();
        waitForStart();
        assertTrue(next() instanceof MainActivity);
        // register's swapped parameter names land right: account, name; and sex, place, the photo
        JSONObject user = call("/api/auth/login", "account", "reg002", "pwd", "secret9").getJSONObject("user");
        assertEquals("后到", user.getString("name"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals("杭州", user.getString("place"));
        // The avatar URL serves back exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), new OkHttpClient().newCall(
                new Request.Builder().url(user.getString("avatar")).build()).execute().body().bytes());
        assertEquals("reg002", Configuration.getAccount());
        assertEquals(user.getLongValue("userId"), Configuration.getId());
        assertEquals("后到", UserManager.getInstance().getUser().getName());
    }

    @Test
    public void registerChecksEachStepAndBackGoesOneStepBack() throws IOException {
        RegisterActivity reg = open(R.id.btn_register);
        // Spaces alone count as no user name.
        type(reg, R.id.et_username, "  ");
        next(reg, "注册(1/3)");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_username, "某人");
        next(reg, "注册(2/3)");
        // Clicking on step 2 without a photo stays on step 2 and says why.
        next(reg, "注册(2/3)");
        assertEquals("还没有上传身材照哦", ShadowToast.getTextOfLatestToast());
        // Back on step 2 returns to step 1 instead of closing the screen.
        reg.onBackPressed();
        assertEquals("注册(1/3)", reg.titleView.getText().toString());
        next(reg, "注册(2/3)");
        String photo = pickPhoto(reg, true);
        next(reg, "注册(3/3)");
        // The title bar's back button also steps back one step.
        reg.findViewById(R.id.img_back).performClick();
        assertEquals("注册(2/3)", reg.titleView.getText().toString());
        next(reg, "注册(3/3)");
        Bundle state = new Bundle(); // turned: the new screen goes on at step 3 with the photo
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(reg, state);
        // The new activity is built from the same intent and the saved bundle.
        reg = Robolectric.buildActivity(RegisterActivity.class, reg.getIntent()).setup(state).get();
        assertEquals("注册(3/3)", reg.titleView.getText().toString());
        // The picked photo file outlives the recreation.
        assertTrue(new File(photo).exists());
        String account = reg.getString(R.string.account_length_tip), pwd = reg.getString(R.string.password_length_tip);
        // Each row holds account, password and expected toast: empty fields first, then accounts
        // of 5 and 21 characters and passwords of 5 and 17 characters. With both fields valid, the
        // unticked agreement is what remains.
        String[][] mistakes = {{"", "secret1", "账号不能为空"}, {"reg003", "", "密码不能为空"},
                {"reg03", "secret1", account}, {"reg003000000000000000", "secret1", account},
                {"reg003", "12345", pwd}, {"reg003", "12345678901234567", pwd}, {"reg003", "secret1", "请先同意用户协议"}};
        for (String[] m : mistakes) {
            type(reg, R.id.et_account, m[0]);
            type(reg, R.id.et_password, m[1]);
            next(reg, "注册(3/3)");
            assertEquals(m[0] + "/" + m[1], m[2], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        // The network stays off for the rest of the test, and nothing after this needs it.
        shadowOf((ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        next(reg, "注册(3/3)");
        assertEquals(reg.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Two backs walk from step 3 down to step 1 without finishing the screen.
        reg.onBackPressed();
        reg.onBackPressed();
        assertFalse(reg.isFinishing());
        // On step 1 the title bar's back finishes the screen, and no other screen is started.
        reg.findViewById(R.id.img_back).performClick();
        assertTrue(reg.isFinishing());
        assertNull(app().peekNextStartedActivity());
    }

    /** FileUtil: a photo the app cannot write (no folder for it) is reported, and the picker stays open. */
    @Test
    public void aPhotoThatCannotBeSavedIsReported() throws IOException {
        RegisterActivity reg = open(R.id.btn_register);
        type(reg, R.id.et_username, "存不下");
        next(reg, "注册(2/3)");
        reg.findViewById(R.id.btn_avatar).performClick();
        PhotoPickerActivity picker = next();
        picker.findViewById(R.id.btn_gallery).performClick();
        // Constants.fileCacheRoot is the folder the picked pictures are saved into.
        File root = new File(Constants.fileCacheRoot), gallery = new File(Environment.getExternalStorageDirectory(), "gallery.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", gallery);
        // Moves that folder aside so a plain file can take its path.
        root.renameTo(new File(root + ".old"));
        assertTrue(root.createNewFile()); // a file where the pictures' folder should be
        try {
            // Delivers the gallery's answer to the picker as onActivityResult would.
            shadowOf(picker).receiveResult(app().getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        } finally {
            // The plain file is deleted whatever the result delivery does.
            root.delete();
        }
        assertEquals("图片保存失败，请重新选择", ShadowToast.getTextOfLatestToast());
        // After the failure the picker stays open so the user can pick again.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void forgetAndAboutOpenFromLoginAndAboutChecksForUpdates() throws IOException {
        LoginActivity login = open(R.id.btn_login);
        login.findViewById(R.id.forget_text).performClick();
        Activity forget = next();
        assertTrue(forget instanceof ForgetActivity);
        assertEquals("忘记密码", text(forget, R.id.tv_title));
        login.findViewById(R.id.about_text).performClick();
        AboutActivity about = next();
        // The about screen shows the app's version name.
        assertEquals("1.0", text(about, R.id.version_name));
        try {
            // The server reports version code 2 named 1.1 as newer, and later code 1 named 1.0 as
            // current.
            server.setLatestVersion(2, "1.1", "更快");
            about.findViewById(R.id.btn_update).performClick();
            waitForText("发现新版本 1.1");
            server.setLatestVersion(1, "1.0", "");
            about.findViewById(R.id.btn_update).performClick();
            waitForText("当前已是最新版本");
            // A port where nothing listens makes the check fail with the network message.
            System.setProperty("hd.server", closedOrigin());
            about.findViewById(R.id.btn_update).performClick();
            waitForText("检查更新失败，请检查网络");
        } finally {
            // Both the server's version and the origin are reset for later tests.
            server.setLatestVersion(1, "1.0", "");
            System.setProperty("hd.server", server.origin());
        }
    }

    @Test
    public void theAgreementOpensFromRegister() throws IOException {
        RegisterActivity reg = open(R.id.btn_register);
        type(reg, R.id.et_username, "读者");
        next(reg, "注册(2/3)");
        pickPhoto(reg, false);
        next(reg, "注册(3/3)");
        reg.findViewById(R.id.tv_agreement).performClick();
        Activity page = next();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("用户协议", text(page, R.id.tv_title));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The page loads the agreement from the app's assets, and that asset is not empty.
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(page.getAssets().open("agreement.html").available() > 0);
    }

    @Test
    public void aTokenTheServerDropsLogsOutToTheStartScreen() throws InterruptedException {
        register("expire01", "戊");
        // After this login the app holds a token that the next two calls make stale.
        login(open(R.id.btn_login), "expire01", "secret1");
        waitForStart();
        // another device changes the password: the server drops every older token
        String other = call("/api/auth/login", "account", "expire01", "pwd", "secret1").getString("accessToken");
        call("/api/user/update_pass", "access_token", other, "oldPass", "secret1", "newPass", "secret2");
        // Takes the main screen that login started, so its finishing can be checked later.
        Activity main = next();
        // its first page is asked for 300 ms after it shows, with the dropped token
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitForText("登录过期，请重新登录");
        waitForStart();
        Activity splash = next();
        assertTrue(splash instanceof SplashActivity);
        // The start screen shows its login and register buttons again.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_splash_buttons).getVisibility());
        assertTrue(main.isFinishing());
        assertNull(Configuration.getToken());
        assertNull(UserManager.getInstance().getUser());
        startsNothingFor(30); // one expiry, one start screen
        // next time the login screen has the account again, not the password
        splash.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next();
        assertEquals("expire01", text(login, R.id.account));
        assertEquals("", text(login, R.id.password));
        login(login, "expire01", "secret2");
        waitForStart();
        // The new login keeps its token, and no second expiry sends it back.
        assertTrue(next() instanceof MainActivity);
        startsNothingFor(30);
        assertNotNull(Configuration.getToken());
    }

    // ---- helpers ----

    /** The start screen's login or register button's screen. */
    private static <T extends Activity> T open(int button) {
        // Clicks the button on the start screen and returns the screen that click started.
        launch().findViewById(button).performClick();
        return next();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void login(LoginActivity login, String account, String pwd) {
        type(login, R.id.account, account);
        type(login, R.id.password, pwd);
        login.findViewById(R.id.tv_sub).performClick();
        // Runs the click's main-thread work; server replies arrive later, so callers wait for
        // them.
        idle();
    }

    /** Clicks register's 下一步/完成 and checks the step shown after it. */
    private static void next(RegisterActivity reg, String title) {
        reg.findViewById(R.id.tv_sub).performClick();
        idle();
        assertEquals(title, reg.titleView.getText().toString());
    }

    /**
     * Picks a photo in the app's picker, from the camera or the gallery (outside apps, answering
     * with a picture); the picker's own result goes back to register. Returns the picked file.
     */
    private static String pickPhoto(RegisterActivity reg, boolean camera) throws IOException {
        reg.findViewById(R.id.btn_avatar).performClick();
        // The intent that started the picker, kept so the picker's result can be delivered back to
        // register under it.
        Intent pick = app().peekNextStartedActivity();
        PhotoPickerActivity picker = next();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        Intent answer = new Intent();
        if (camera) {
            picker.findViewById(R.id.btn_camera).performClick();
            // Taking a photo asks for the camera permission first, and the test then answers that
            // request as granted.
            ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
            app().getNextStartedActivity(); // the system's permission dialog: allowed
            app().grantPermissions(Manifest.permission.CAMERA);
            picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            picker.findViewById(R.id.btn_gallery).performClick();
        }
        // The intent the picker sent to the outside camera or gallery app.
        Intent outside = app().getNextStartedActivity();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outside.getAction());
            // The camera writes its picture to the Uri the picker passed as EXTRA_OUTPUT, so its
            // answer intent stays empty; the gallery answers with the file's Uri as data.
            OutputStream out = picker.getContentResolver().openOutputStream(
                    (Uri) outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            out.write(bytes);
            out.close();
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, outside.getAction());
            File file = new File(Environment.getExternalStorageDirectory(), "gallery.png");
            Files.write(file.toPath(), bytes);
            answer.setData(Uri.fromFile(file));
        }
        shadowOf(picker).receiveResult(outside, Activity.RESULT_OK, answer);
        // Once the outside app answers, the picker finishes with its own result.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to register as the result for the picker's
        // intent.
        shadowOf(reg).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The path of the file the picker saved the photo to.
        return shadowOf(picker).getResultIntent().getStringExtra(PhotoPickerActivity.EXTRA_PHOTO_PATH);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForStart() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the started intent in place for next() to take afterwards.
                return app().peekNextStartedActivity() != null;
            }
        });
    }

    /** Waits until the latest toast says the text, or the latest dialog shows it. */
    private static void waitForText(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Matches either the latest toast or any TextView inside the latest dialog while
                // it is showing.
                return text.equals(ShadowToast.getTextOfLatestToast())
                        || dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
            }
        });
    }

    private static boolean shows(View view, String text) {
        // Depth-first search that stops at the first view showing exactly the text.
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Lets the app run for steps of 100 ms (its clock and replies), then checks that it started no screen. */
    private static void startsNothingFor(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step moves the main looper's clock 100 ms and sleeps 50 ms so background
            // replies can arrive. With 30 steps that is 3 s of looper time and about 1.5 s of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNull(app().peekNextStartedActivity());
    }

    /** An origin on loopback where nothing listens. */
    private static String closedOrigin() throws IOException {
        // Binding port 0 picks a free port; once the socket is closed, nothing listens on that
        // port.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        return originOf(socket.getLocalPort());
    }

    private static String originOf(int port) {
        // Replaces only the trailing port, so an origin ending ":8080" with port 5000 ends
        // ":5000".
        return server.origin().replaceFirst(":\\d+$", ":" + port);
    }
}
