package com.garritia.hd.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.garritia.hd.R;

import java.lang.ref.WeakReference;

/**
 * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
 */
public class ToastUtil {

    private static Toast toast;

    public final static Toast showToast(Context mContext, String msg) {
        WeakReference<Context> context = new WeakReference<Context>(mContext);
		if (null == toast) {
            // Only the first call's context is used; later calls reuse the toast and just replace
            // its text.
            // The application context, so the kept toast holds no activity.
            toast = Toast.makeText(context.get().getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.bg_toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setText(msg);
        toast.show();
        return toast;

	}
}
