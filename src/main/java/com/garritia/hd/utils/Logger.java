/*
 * Gates every log call on debugEnabled, which starts false, so nothing is written until it is set
 * true; the methods without a tag use "TAG".
 */
package com.garritia.hd.utils;

import android.util.Log;

public class Logger {

	public static boolean debugEnabled = false;

	public final static void debugWithTag(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public final static void debug(String msg) {
		if (debugEnabled) {
			Log.d("TAG", msg);
		}
	}

	public final static void errorWithTag(String tag, String msg) {
		if (debugEnabled) {
			Log.e(tag, msg);
		}
	}


	public final static void error(String msg) {
		if (debugEnabled) {
			Log.e("TAG", msg);
		}
	}


}
