/*
 * Reads one key at a time, loading both config files afresh into a single Properties, so every
 * call sees the latest download.
 */
package com.zennoza.unions.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The ad config: the one last downloaded (JoyAdAdapter.initConfig) over the one in assets that
 * ships with the app.
 */
public class PropertyUtil {
	private static final String TAG = "PropertyUtil";
	public static final String CONFIG_FILE = "joy_ad.properties";

	public static String getProperty(Context context, String key, String defaultValue) {
		Properties properties = new Properties();
		try {
			load(properties, context.getAssets().open(CONFIG_FILE));
			if (new File(context.getFilesDir(), CONFIG_FILE).exists()) {
				// Loaded second so its keys replace those from assets; keys found only in assets
				// are kept.
				load(properties, context.openFileInput(CONFIG_FILE));
			}
		} catch (IOException e) {
			// If the asset cannot be opened, the downloaded file is not read either and
			// defaultValue is returned.
			Log.e(TAG, "Config unreadable: " + e);
		}
		return properties.getProperty(key, defaultValue);
	}

	private static void load(Properties properties, InputStream in) throws IOException {
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}
}
