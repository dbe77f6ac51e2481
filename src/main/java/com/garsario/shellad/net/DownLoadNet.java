/*
 * Fetches the more-games list over HTTP, but only after checking that a network is connected. It
 * hands back the raw response stream for the caller to parse and close.
 */
package com.garsario.shellad.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadNet {
	private static final String TAG = "DownLoadNet";
	private static final String URL_MORE_GAME = "http://list.adhost.example/moregame/config.xml";

	/**
	 * 下载推荐应用列表
	 * 
	 * @return 列表的输入流；没有网络或下载失败时返回null
	 */
	public static InputStream download(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Returns at once when offline, so callers get null without waiting for a timeout.
		if (info == null || !info.isConnected()) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URL_MORE_GAME).openConnection();
			// Both waits are capped at 5 seconds; a timeout throws, is logged below and yields
			// null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
		} catch (Exception e) {
			Log.e(TAG, "Download failed: " + e);
		}
		return null;
	}
}
