/*
 * Helpers for the ad server: a URL-encoded query string that describes the device and app, and a
 * fire-and-forget request on its own thread.
 */
package com.zennoza.unions.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class UnionsUtil {
	private static final String TAG = "UnionsUtil";

	/**
	 * @return 设备和应用信息的查询串：package, version, model, os, language
	 */
	public static String getPhoneInfo(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Each value is UTF-8 URL-encoded, e.g. a model "A B" becomes model=A+B.
			return "package=" + encode(context.getPackageName()) + "&version=" + encode(version)
					+ "&model=" + encode(Build.MODEL) + "&os=" + encode(Build.VERSION.RELEASE)
					+ "&language=" + encode(Locale.getDefault().getLanguage());
		} catch (Exception e) {
			Log.e(TAG, "No phone info: " + e);
			// Any failure, such as an unknown package, gives an empty string rather than a partial
			// query.
			return "";
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/**
	 * 在后台线程中以method请求url，不读取结果
	 */
	public static void noticeServer(final String url, final String method) {
		// Starts a new thread per call; the caller learns nothing of the result beyond the log.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod(method);
					// getResponseCode sends the request and waits for the status line.
					Log.i(TAG, "Notice " + url + ": " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "Notice failed: " + e);
				}
			}
		}.start();
	}
}
