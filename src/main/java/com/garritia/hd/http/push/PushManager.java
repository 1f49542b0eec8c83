package com.garritia.hd.http.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives pushes: a broadcast with action {@link #ACTION_PUSH} and int extras "type" and "value"
 * becomes a sticky {@link PushEvent} while push is on. The on/off state and the alias (the
 * logged-in user's id) are kept in the private "push" preferences.
 */
public class PushManager {
    public static final String ACTION_PUSH = "com.garritia.hd.PUSH";

    private static PushManager instance;

    private SharedPreferences sp;

    /**
     * Registered in init, where sp is assigned before registration, so onReceive never sees a null
     * sp.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isPushEnabled()) {
                return;
            }
            // Missing extras read as 0.
            int type = intent.getIntExtra("type", 0);
            int value = intent.getIntExtra("value", 0);
            Logger.debug("push type:" + type + " value:" + value);
            EventBus.getDefault().postSticky(new PushEvent(type, value));
        }
    };

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Registers the push receiver for the application's lifetime.
     */
    public void init(Context context) {
        // The application context keeps the receiver registered beyond the life of any activity.
        Context app = context.getApplicationContext();
        sp = app.getSharedPreferences("push", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(ACTION_PUSH);
        // From API 33 a runtime receiver must state whether other apps may reach it; NOT_EXPORTED
        // limits it to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    /**
     * Turns push handling on for the user who just logged in, whose id becomes the alias.
     */
    public void resumePush() {
        // Needs init() first, since sp is set there.
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("enabled", true);
        edit.putString("alias", String.valueOf(Configuration.getId()));
        edit.commit();
    }

    public void stopPush(Context context) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("push", Context.MODE_PRIVATE).edit();
        // The alias stays; clearAlias removes it separately.
        edit.putBoolean("enabled", false);
        edit.commit();
    }

    public void clearAlias() {
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("alias");
        edit.commit();
    }

    private boolean isPushEnabled() {
        // Defaults to true, so pushes pass before resumePush or stopPush has ever run.
        return sp.getBoolean("enabled", true);
    }
}
