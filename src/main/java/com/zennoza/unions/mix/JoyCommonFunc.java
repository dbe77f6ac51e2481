/*
 * Static network check: true only when an active network exists and reports itself connected; no
 * active network gives false.
 */
package com.zennoza.unions.mix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JoyCommonFunc {
	/**
	 * @return 当前网络是否已连接
	 */
	public static boolean isNetworkAvaliable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
