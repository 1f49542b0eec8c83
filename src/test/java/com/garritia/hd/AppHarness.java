package com.garritia.hd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.utils.Configuration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric the way Android does: FunApp from the manifest, then the screens
 * it starts, against the stand-in server, which the hd.server setting points at. Every address
 * other than loopback goes to a closed port, so nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.ToastWithView.class)
public abstract class AppHarness {
    protected static StubServer server;

    /** ToastUtil styles the toast's view, which Android makes for SDK 25 apps; Robolectric makes none. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    @BeforeClass
    public static void startServer() {
        // The server is static and started once per JVM. Later test classes reuse it, along with
        // the accounts and shares that earlier tests left on it.
        if (server == null) {
            server = StubServer.start();
        }
        // This is set again for every class so that FunHttpManager, if first made in this class,
        // reads this origin.
        System.setProperty("hd.server", server.origin());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** FunHttpManager fixes the upload zone when it is first made: make it while hd.server points at the server. */
    @Before
    public void uploadsGoToTheServer() {
        // The call is made only for its side effect. Once an earlier test has made the instance,
        // this does nothing and the zone stays as first fixed.
        FunHttpManager.getInstance();
    }

    /** Calls the stand-in server directly (as another device would) and returns the reply's data. */
    public static JSONObject call(String path, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        // Params are name/value pairs, so an odd count throws. For example, ("a", "1", "b", "2")
        // posts a=1 and b=2.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        try {
            // A path such as "/api/auth/register" is posted to origin +
            // "/bodyapi/api/auth/register", blocking the test thread.
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url(server.origin() + "/bodyapi" + path).post(form.build()).build()).execute().body().string();
            JSONObject reply = JSON.parseObject(body);
            // Any non-zero errcode fails with the whole body. A reply with no errcode reads as 0
            // and passes.
            if (reply.getIntValue("errcode") != 0) {
                throw new AssertionError(path + ": " + body);
            }
            return reply.getJSONObject("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates an account on the server; returns its data (accessToken, user). */
    public static JSONObject register(String account, String name) {
        return call("/api/auth/register", "account", account, "pwd", "secret1", "name", name, "sex", "0");
    }

    /** Stores the session of a registered account, as a good login leaves it. */
    public static User storeSession(JSONObject data) {
        User user = data.getObject("user", User.class);
        // The token, id and user are all stored, so the launched app finds a session and skips the
        // login.
        Configuration.setToken(data.getString("accessToken"));
        Configuration.setId(user.getUserId());
        UserManager.getInstance().setUser(user);
        return user;
    }

    /** Starts the launcher activity as the home screen would. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component. An intent without one throws here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            // This runs what the activity posted to the main looper while it was being set up.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the app asked to start last, failing when it asked for none. */
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return start(intent);
    }

    public static void idle() {
        // This runs only the tasks that are due now; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on (the screens post some changes 300 ms later),
     *  until the condition holds (replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // The bound is in real time because replies come from other threads, not from the looper
        // clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each pass moves the looper clock 100 ms, so a change posted 300 ms later runs by
                // the third pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                // This gives the reply threads time to post their results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
