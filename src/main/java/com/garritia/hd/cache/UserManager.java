package com.garritia.hd.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.entity.User;

/**
 * Keeps the logged-in user. The user is held in memory and stored as JSON in the private "user"
 * preferences, so it survives a restart until clear() (logout).
 */
public class UserManager {
    private static UserManager instance;

    private final SharedPreferences sp;
    private User user;

    private UserManager(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(FunApp.getInstance());
        }
        return instance;
    }

    /**
     * The current user, read back from the preferences after a restart; null when nobody is
     * logged in.
     */
    public synchronized User getUser() {
        // Parses the stored JSON once; later calls return the cached object until setUser or clear
        // changes it.
        if (user == null) {
            String json = sp.getString("user", null);
            if (json != null) {
                user = JSON.parseObject(json, User.class);
            }
        }
        return user;
    }

    public synchronized void setUser(User user) {
        this.user = user;
        SharedPreferences.Editor edit = sp.edit();
        // Passing null works like clear(): the stored user is removed.
        if (user == null) {
            edit.remove("user");
        } else {
            edit.putString("user", JSON.toJSONString(user));
        }
        // commit() writes synchronously inside the lock, so the preferences are written before the
        // call returns.
        edit.commit();
    }

    public synchronized void clear() {
        user = null;
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("user");
        edit.commit();
    }
}
