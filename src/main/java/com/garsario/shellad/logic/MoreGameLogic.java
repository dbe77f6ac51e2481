/*
 * Loads the "more games" app list from XML in two stages: a local copy, preferring XML saved by a
 * previous download over the bundled asset, is parsed right away, then a background thread
 * downloads a fresh copy. When the downloaded version string differs from the local one it is
 * saved to SharedPreferences for later launches. The thread publishes the downloaded apps, styles
 * and title, or the local ones if the download yields no apps, and then sends SHOW_MORE_GAME_PAGE
 * so the handler side can read them through the getters.
 */
package com.garsario.shellad.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.garsario.shellad.entity.AppData;
import com.garsario.shellad.net.DownLoadNet;
import com.garsario.shellad.util.XmlConfigUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreGameLogic {
	// 从网络下载了XML后可以显示应用列表
	public static final int SHOW_MORE_GAME_PAGE = 1;

	/**
	 * Written on the download thread and meant to be read through the getters after
	 * SHOW_MORE_GAME_PAGE arrives.
	 */
	private HashMap<String, ArrayList<AppData>> allApps = null;
	private HashMap<Integer, String> styles = null;
	private ArrayList<AppData> impApps = null;
	/**
	 * Set by getLocalData and used by the download thread to save new XML.
	 */
	private SharedPreferences spf = null;
	private Context context = null;
	/**
	 * Holds the local parse, used as the version baseline and as the fallback list.
	 */
	private XmlConfigUtil xmlUtil = null;
	private Handler mHandler = null;
	private String title = "";

	/**
	 * Concatenates lines without their line breaks; any error leaves the result as an empty
	 * string.
	 */
	private String convertStreamToString(InputStream is) {
		String stringContent = "";

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			stringContent = sb.toString();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringContent;
	}

	private void getLocalData() {
		InputStream is = null;

		try {
			spf = context.getSharedPreferences("app_file",
					Context.MODE_PRIVATE);
			String savedApps = spf.getString("app", "");
			xmlUtil = new XmlConfigUtil(context);

			// Saved XML from an earlier download is preferred over the bundled asset.
			if ("".equals(savedApps)) {
				is = context.getAssets().open("moregame/config.xml");
				xmlUtil.init(is);
			} else {
				is = new ByteArrayInputStream(savedApps.getBytes());
				xmlUtil.init(is);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// 如果读取或解析本地保存的xml出错，就改为读取assets中的xml
			xmlUtil = new XmlConfigUtil(context);
			try {
				is = context.getAssets().open("moregame/config.xml");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			xmlUtil.init(is);
		}
	}

	private void getNetData() {
		new Thread() {
			public void run() {
				InputStream downloaded = DownLoadNet.download(context);
				String newAppsStr = convertStreamToString(downloaded);

				XmlConfigUtil newXmlUtil = new XmlConfigUtil(context);
				newXmlUtil.init(new ByteArrayInputStream(newAppsStr.getBytes()));

				// Only a different version string overwrites the saved XML, which getLocalData
				// then reads on the next start.
				if (!newXmlUtil.getVersion().equals(xmlUtil.getVersion())) {
					// 网上下来的XML文件和原先的不一样
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("app", newAppsStr);

					editor.commit();
				}
				
				// 使用网络上读取的XML
				allApps = newXmlUtil.getAllApps();
				styles = newXmlUtil.getStyles();
				
				title = newXmlUtil.getTitle();
				
				// A download that parses to no apps falls back to the local lists and title.
				if (allApps == null || allApps.size() < 1 ) {
					// 网络上读取的新xml出错，使用本地的
					allApps = xmlUtil.getAllApps();
					styles = xmlUtil.getStyles();
					title = xmlUtil.getTitle();
				}
				
				// Sent in every case, so the page is always shown with whichever data was chosen.
				mHandler.sendEmptyMessage(SHOW_MORE_GAME_PAGE);
			}
		}.start();
	}

	public HashMap<String, ArrayList<AppData>> getAllApps() {
		return allApps;
	}

	public ArrayList<AppData> getImpApps() {
		return impApps;
	}

	public HashMap<Integer, String> getStyles() {
		return styles;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * getLocalData must run before getNetData, since the thread uses spf and xmlUtil.
	 */
	public void initData(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;

		// 第一步，获取本地xml
		getLocalData();

		// 第二步，启动一个线程获取网络上的xml
		getNetData();
	}
}
