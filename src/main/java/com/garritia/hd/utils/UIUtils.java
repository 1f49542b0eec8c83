/*
 * Static helpers for screen size, dp conversion, the soft keyboard and count labels.
 */
package com.garritia.hd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garritia.hd.R;

import java.util.Timer;
import java.util.TimerTask;

public class UIUtils {

	/**
	 * 获取手机屏幕尺寸
	 */
	public static int[] getScreenSize(Context context) {
		// Returns {width, height} in pixels of the default display.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		int screenHeight = dm.heightPixels;
		return new int[] { screenWidth, screenHeight };
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dpToPx(Resources resources, float dp) {
        // The added 0.5 rounds when the caller casts to int: 5 dp at density 2.75 is 13.75,
        // returned as 14.25, cast to 14.
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();

            if (view != null) {
                // With no focused view there is no window token, so nothing is hidden.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboardDelayed(final Activity activity, final View view) {
        Timer timer = new Timer();
        // The task runs after 250 ms on the Timer's own background thread, not on the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                UIUtils.showKeyboard(activity, view);
            }

        }, 250);
    }

	public static String formatCount(Context context, int count) {
		// A zero count is shown as one.
		if (count == 0) {
			count = 1;
		}

		// Above 10000 the count is shown in units of 万 with truncation, so 25000 becomes 2;
		// exactly 10000 stays in the plain branch.
		if (count > 10000) {
			count = count / 10000;
			return context.getString(R.string.ft_wan, count + "万");
		} else {
            return context.getString(R.string.ft_ge, count);
		}
	}



}
