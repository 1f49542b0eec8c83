/*
 * Static helpers used across the app: a network check, two time formatters for feeds and
 * countdowns, an MD5 hex digest, a foreground check, and the logout path. Logout clears each local
 * store of the session and sends the user back to the start screen. The methods share no state;
 * logout and reLogin reach into other singletons (caches, preferences, push, HTTP, user data) to
 * reset them.
 */
package com.garritia.hd.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garritia.hd.base.FunApp;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.ui.start.SplashActivity;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        // False when there is no connectivity service or no active network; otherwise returns the
        // active network's availability.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return "未知";
        }
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Splits the elapsed millis into whole days plus hour, minute and second remainders; e.g.
        // 3 h 20 m ago gives day 0, hour 3, min 20.
        long subM = new Date(System.currentTimeMillis()).getTime() - date.getTime();
        long day = subM / (24 * 60 * 60 * 1000);
        long hour = (subM / (60 * 60 * 1000) - day * 24);
        long min = ((subM / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (subM / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        // Past a year, shows the full year, month and day; Calendar.MONTH is zero-based, hence +
        // 1.
        if (day >= 365) {
            return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH)
                    + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        } else {
            if (day >= 2 && day < 365) {
                return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            } else if (day >= 1 && day < 2) {
                return "昨天";
            } else if (hour >= 1 && hour < 24) {
                return hour + "小时前";
            } else if (min >= 5 && min < 60) {
                return min + "分钟前";
            } else {
                return "刚刚";
            }
        }
    }

    public static final String formatCountdown(long time) {
        // time is an absolute deadline in epoch millis; zero or a past deadline gives "00:00".
        if (time == 0) {
            Logger.debug("------------------->>><<<>>");
            return "00:00";
        } else if (time == 0 || time < System.currentTimeMillis()) {
            return "00:00";
        } else {
            // Remaining whole seconds become mm:ss with minutes uncapped; e.g. 125 s gives "02:05"
            // and 3725 s gives "62:05".
            long remainingSeconds = (time - System.currentTimeMillis()) / 1000;
            int min = (int) (remainingSeconds / 60);
            int second = (int) (remainingSeconds % 60);
            String minute = min > 9 ? "" + min : "0" + min;
            String sec = second > 9 ? "" + second : "0" + second;
            return String.format("%s:%s", minute, sec);
        }
    }

    public static String md5(String s) {
        MessageDigest algorithm;
        try {
            // Returns an empty string when no MD5 provider is available.
            algorithm = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char keeps only its low 8 bits, so characters above 255 hash as that byte; ASCII
        // input hashes as its usual bytes.
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] md5Bytes = algorithm.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking makes the byte unsigned, and the leading zero keeps two hex digits per byte,
            // so the result is 32 lowercase hex characters.
            int val = md5Bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();

    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Compares the top task's package with this app's; an empty task list also counts as
        // foreground.
        return runningTaskInfos.isEmpty() || runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static void logout(Context context) {
        // Asks the server to end the session, then clears local state as reLogin does.
        HttpRequest.requestByUrl("/api/auth/logout", null);
        reLogin(context);
    }

    /**
     * The server has ended the session (its token expired): drops the local session, with no
     * server call, and starts over at the start screen to log in again.
     */
    public static void reLogin(Context context) {
        ACache.getInstance(context).clear();
        Configuration.setPassword(null);
        Configuration.setToken(null);
        RequestCacheManager.getInstance().clear();
        PushManager.getInstance().clearAlias();
        PushManager.getInstance().stopPush(FunApp.getContext());
        // Finishes the tracked activities before the user data is cleared and pending requests are
        // cancelled.
        ApplicationManager.getInstance().restartApp(context);

        UserManager.getInstance().clear();
        FunHttpManager.getInstance().cancelAll();

        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isFuture(Date date) {
        // Null counts as not in the future, and a date equal to now is also false.
        if (date == null) {
            return false;
        }
        return date.after(new Date());
    }
}
