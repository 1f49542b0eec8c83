/*
 * Keeps one process-wide stack of activities that screens register, so they can be finished singly
 * or all at once. restartApp finishes them all and then asks the system to restart the package.
 */
package com.garritia.hd.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class ApplicationManager {

    public static ApplicationManager instance;
    private Stack<Activity> activities = new Stack<>();

    private ApplicationManager() {
    }

    public static ApplicationManager getInstance() {
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                instance = new ApplicationManager();
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                throw new NullPointerException("Must first use init()");
            }
            activity.finish();
            activities.remove(activity);
        }
    }

    public void finishAllActivities() {
        // Finishes in insertion order, then empties the stack in one step.
        if (!activities.isEmpty()) {
            for (int i = 0; i < activities.size(); i++) {
                activities.get(i).finish();
            }
            activities.clear();
        }
    }

    public void restartApp(Context context) {
        // Any exception from finishing or restarting is caught and ignored.
        try {
            finishAllActivities();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());
        } catch (Exception e) {
        }
    }
}
