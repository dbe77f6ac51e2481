/*
 * Stand-in for UMeng analytics, which can't be had here: each call logs what it would report.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs; UMeng's records the session for upload.
	 */
	public static void onResume(Context context, String appKey, String channel) {
		Log.i(TAG, "onResume " + context.getPackageName() + " key=" + appKey + " channel=" + channel);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + context.getPackageName() + " " + eventId);
	}
}
