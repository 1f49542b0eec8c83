/*
 * Reads and writes app settings and session data in one SharedPreferences file: token, user id,
 * account, home feed URL, sex, share type, location, city, and guide and dialog flags. Each setter
 * writes through commit, which stores synchronously before returning; its boolean result is
 * ignored.
 */
package com.garritia.hd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * Static access to the private "fun" preferences. init must run first, since every accessor
 * dereferences sp, getPassword aside.
 */
public class Configuration {
    private static SharedPreferences sp;

    /** The password is kept for the login screen in memory only, never in the preferences. */
    private static String password;

    public static final void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("fun", Context.MODE_PRIVATE);
    }

    public static boolean isFirstIn() {
        // True until markNotFirstIn runs, since the default is true.
        return sp.getBoolean("isFirstInV3_5", true);
    }

    public static void markNotFirstIn() {
        Editor edit = sp.edit();
        edit.putBoolean("isFirstInV3_5", false);
        edit.commit();
    }

    public static final String getToken() {
        // Null when no session is stored; setToken(null) removes the key, so this reads null again
        // afterwards.
        return sp.getString("token", null);
    }

    public static final void setToken(String token) {
        Editor edit = sp.edit();
        edit.putString("token", token);
        edit.commit();
    }

    public static final long getId() {
        // -1 when no id has been stored.
        return sp.getLong("id", -1);
    }

    public static final void setId(long userId) {
        Editor edit = sp.edit();
        edit.putLong("id", userId);
        edit.commit();
    }

    public static final String getAccount() {
        // An empty string, not null, when unset.
        return sp.getString("account", "");
    }

    public static final void setAccount(String account) {
        Editor edit = sp.edit();
        edit.putString("account", account);
        edit.commit();
    }

    public static final String getPassword() {
        return password;
    }

    public static final void setPassword(String password) {
        Configuration.password = password;
        // A password an earlier version stored in plaintext is dropped.
        Editor edit = sp.edit();
        edit.remove("password");
        edit.commit();
    }


    public static String getHomeUrl() {
        // The default feed path is used when no home URL was saved.
        return sp.getString("home_url", "/api/share/recent_timeline");

    }

    public static int getSex() {
        // Both sex and share type read -1 when unset.
        return sp.getInt("sex", -1);
    }

    public static int getShareType() {
        return sp.getInt("shareType", -1);
    }

    public static final void setHomeUrl(String url) {
        Editor edit = sp.edit();
        edit.putString("home_url", url);
        edit.commit();
    }

    public static final void setSex(int sex) {
        Editor edit = sp.edit();
        edit.putInt("sex", sex);
        edit.commit();
    }

    public static final void setShareType(int shareType) {
        Editor edit = sp.edit();
        edit.putInt("shareType", shareType);
        edit.commit();
    }

    public static void setWxTempId(String openId) {
        Editor edit = sp.edit();
        edit.putString("wxTempId", openId);
        edit.commit();
    }

    @Nullable
    public static String[] getWxTempParts() {
        // setWxTempId stores its string unchanged, so it must hold two parts joined by "###"; e.g.
        // "abc###xyz" gives {"abc", "xyz"}.
        String tempId = sp.getString("wxTempId", null);
        if (tempId != null) {
            return new String[]{tempId.split("###")[0], tempId.split("###")[1]};
        }
        return null;
    }

    public static final String[] getLocation() {
        // Values come back with 6 decimals and a dot, and read "0.000000" when unset.
        return new String[]{String.format(Locale.US, "%.6f", sp.getFloat("latitude", 0)), String.format(Locale.US, "%.6f", sp.getFloat("longtude", 0))};
    }

    public static final void setLocation(double latitude, double longitude) {
        Editor edit = sp.edit();
        // Doubles are narrowed to float, about 7 significant digits, so near 116 degrees the sixth
        // decimal from getLocation may differ from the input.
        edit.putFloat("latitude", (float) latitude);
        // getLocation reads this same "longtude" key.
        edit.putFloat("longtude", (float) longitude);
        edit.commit();
    }

    public static final void setUserCity(String userCity) {
        Editor edit = sp.edit();
        edit.putString("user_city", userCity);
        edit.commit();
    }

    public static final String getUserCity() {
        // Null when no city has been saved.
        return sp.getString("user_city", null);
    }


    public static void setSkipMirrorGuide(boolean skip) {
        Editor edit = sp.edit();
        edit.putBoolean("skip_mirror_guide", skip);
        edit.commit();

    }

    public static boolean isSkipMirrorGuide() {
        // The guide and dialog flags both default to false.
        return sp.getBoolean("skip_mirror_guide", false);
    }

    public static boolean isDisplayQJDialog() {
        return sp.getBoolean("display_QJ_dialog",false);
    }

    public static void setDisplayQJDialog(boolean display) {
        Editor editor = sp.edit();
        editor.putBoolean("display_QJ_dialog",display);
        editor.commit();
    }
}
