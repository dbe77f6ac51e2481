/*
 * Base class for the ad platform adapters, and a static registry of them. getInstance makes one
 * instance per subclass, keeps it in creation order and rebinds it to the latest activity.
 * getSupportAd walks that order and returns the first adapter that is ready and whose switch
 * property reads "true". initConfig downloads the file those switches are read from.
 */
package com.zennoza.unions.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zennoza.unions.util.PropertyUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * One ad platform. Each platform has one instance, made by its getInstance and kept here in the
 * order made; releaseAd drops them all, so the next init starts afresh.
 */
public abstract class JoyAdAdapter {
	private static final String TAG = "JoyAdAdapter";
	private static final String CONFIG_URL = "http://config.adhost.example/pop/adconfig?package=";
	/**
	 * Insertion order is the priority order that getSupportAd uses.
	 */
	private static final LinkedHashMap<Class<?>, JoyAdAdapter> ADAPTERS = new LinkedHashMap<Class<?>, JoyAdAdapter>();

	protected Activity mActivity;
	/** 配置中该平台的开关 */
	private final String mSwitchKey;

	protected JoyAdAdapter(String platform) {
		// For example "admob" gives the key "switch_admob".
		mSwitchKey = "switch_" + platform;
	}

	protected static synchronized <T extends JoyAdAdapter> T getInstance(Class<T> type, Activity activity) {
		JoyAdAdapter adapter = ADAPTERS.get(type);
		if (adapter == null) {
			try {
				adapter = type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			ADAPTERS.put(type, adapter);
		}
		// Rebinds on every call, so showAd and the switch lookup use the most recent activity.
		adapter.mActivity = activity;
		return type.cast(adapter);
	}

	/**
	 * 下载广告配置供PropertyUtil读取，并把其中的accept_notification交给提醒通知
	 */
	public static void initConfig(Context context) {
		// The network I/O runs on the calling thread, blocking for up to the 5 second timeouts.
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(CONFIG_URL + context.getPackageName()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Properties config = new Properties();
				config.load(connection.getInputStream());
				OutputStream out = context.openFileOutput(PropertyUtil.CONFIG_FILE, Context.MODE_PRIVATE);
				// Stored under PropertyUtil.CONFIG_FILE in private storage, where later lookups
				// let it override the bundled assets.
				config.store(out, "downloaded");
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Config download failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Runs even when the download fails, copying the value from the earlier file or the
		// assets, or "false" when the key is absent.
		context.getSharedPreferences("ltad_notice_receiver", Context.MODE_PRIVATE).edit()
				.putString("accept_notification", PropertyUtil.getProperty(context, "accept_notification", "false"))
				.commit();
	}

	/**
	 * @return 是否有开关打开且广告已准备好的平台
	 */
	public static boolean haveSupportAd() {
		return getSupportAd(null) != null;
	}

	/**
	 * @return 开关打开且广告已准备好的第一个平台，没有时返回null
	 */
	public static synchronized JoyAdAdapter getSupportAd(String type) {
		for (JoyAdAdapter adapter : ADAPTERS.values()) {
			// Reads the config files on every check, once for each registered adapter.
			if (adapter.isReady() && "true".equals(PropertyUtil.getProperty(adapter.mActivity, adapter.mSwitchKey, "false"))) {
				return adapter;
			}
		}
		return null;
	}

	/**
	 * 释放所有平台
	 */
	public static synchronized void releaseAd() {
		for (JoyAdAdapter adapter : ADAPTERS.values()) {
			adapter.release();
		}
		// Clearing after the release means later getInstance calls build fresh adapters.
		ADAPTERS.clear();
	}

	public abstract void initAd();

	public abstract void showAd();

	protected abstract boolean isReady();

	protected abstract void release();
}
