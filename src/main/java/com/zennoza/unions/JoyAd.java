/*
 * Coordinates several ad adapters for one activity. initAd starts a background thread that loads
 * configuration and initialises each adapter, then marks the object initialised under its own
 * lock. showAd is synchronized on the same lock: it opens a link directly, shows an adapter's ad
 * after a configured chance check, or stores the type to be shown once init ends. The activity is
 * held weakly and dropped by destroyAd; getProps, haveSupportAd and showAd need initAd to have set
 * it.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zennoza.promotion.Promotion;
import com.zennoza.unions.ads.InterstitialAdCallback;
import com.zennoza.unions.ads.JoyAdAdColony;
import com.zennoza.unions.ads.JoyAdAdapter;
import com.zennoza.unions.ads.JoyAdAdmob;
import com.zennoza.unions.ads.JoyAdChartboost;
import com.zennoza.unions.ads.JoyAdPlayhaven;
import com.zennoza.unions.mix.JoyCommonFunc;
import com.zennoza.unions.util.PropertyUtil;
import com.zennoza.unions.util.UnionsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JoyAd {
	protected static final String TAG = "JoyAd";

	private static final String VERSION = "zennoza-v2.0.0";

	private static final boolean IS_DEMO = false;
	
	private boolean isInitialized = false;
	private boolean isInitialing = false;
	private String memoryAdType = null;

	private WeakReference<Activity> mActivityRef;
	
	/**
	 * Coin amount written inside getProps' success callback and returned by getProps.
	 */
	int rcoin=0;
	
	/**
	 * 用户下次显示广告间隔时间(单位：毫秒)
	 * 
	 * @return 毫秒
	 */
	public int getSwitchTime() {		
		// Fixed at 10000 ms, that is 10 seconds.
		return 10000;
	}
	
	public int getProps() {
		Log.i(TAG, "getProps()");
		rcoin = 0;
		JoyAdAdColony.getInstance(mActivityRef.get()).showAd(new InterstitialAdCallback() {
			@Override
			public void onSuccess() {
				SharedPreferences sharedPreferences = mActivityRef.get().getSharedPreferences("joy_ad_config", Context.MODE_PRIVATE);
				// Cooldown of 3*60*1000 = 180000 ms: a success 100000 ms after the last stored
				// grant gives nothing, while one 200000 ms after gives coins and stores the new
				// time. With no stored time the default 0 makes the first success always pay.
				long last_time = sharedPreferences.getLong("last_give_coins_time", 0L);
				long delta_time = System.currentTimeMillis() - last_time;
				if (delta_time > 3*60*1000) {
					sharedPreferences.edit().putLong("last_give_coins_time",System.currentTimeMillis()).commit();
					String coinsNumber = PropertyUtil.getProperty(mActivityRef.get().getApplicationContext(), "props_give_conis_number", "500");
					Log.e(TAG, coinsNumber + "");
					// 1000 is used only when the property comes back null or empty. Otherwise its
					// value, "500" by default, is parsed, and a non-numeric value throws.
					rcoin = 1000;
					if (coinsNumber != null && !coinsNumber.equals("")) {
						rcoin = Integer.parseInt(coinsNumber);
					}
					final int coins=rcoin;
					mActivityRef.get().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivityRef.get(),"+" + coins + " COINS", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		return rcoin;
	}

	/**
	 * 判断是否存在广告(判断广告开关)。无网络时返回false。
	 * 
	 * @return true:存在一个无不良条件影响的广告
	 */
	public boolean haveSupportAd() {
		if (JoyCommonFunc.isNetworkAvaliable(mActivityRef.get())) {		
			return JoyAdAdapter.haveSupportAd();
		} else {
			return false;
		}

	}

	/**
	 * 释放所有广告内存
	 */
	public void destroyAd() {
		JoyAdAdapter.releaseAd();

		isInitialized = false;
		isInitialing = false;
		memoryAdType = null;
		
		if (mActivityRef != null) {
			mActivityRef.clear();
			mActivityRef = null;
		}
		
		Log.i(TAG, "destroy complete");
	}

	/**
	 * 初始化广告
	 */
	public void initAd(Activity activity) {
		// The reference is replaced on every call, which is how resumeAd swaps in a returning
		// activity even when init is skipped.
		mActivityRef = new WeakReference<Activity>(activity);
		// The two flags keep init from starting again, whether it has finished or is still
		// running, until destroyAd clears them.
		if (!isInitialized && !isInitialing) {
			isInitialized = false;
			isInitialing = true;
			if (JoyCommonFunc.isNetworkAvaliable(mActivityRef.get())) {
				new Thread() {
					@Override
					public void run() {
						Log.i(TAG, ">>>>>>>> Start init ad <<<<<<<<");
						Log.i(TAG, "Current sdk version:" + VERSION);
						
						JoyAdAdapter.initConfig(mActivityRef.get());
						initAllAdPlatform();
						
						// Setting the flags and replaying a stored type under this object's lock
						// means a concurrent showAd either stores its type before the replay or
						// sees isInitialized true.
						synchronized (JoyAd.this) {
							isInitialized = true;
							isInitialing = false;
							
							Log.w(TAG, "Init ad complete");
							
							if (memoryAdType != null) {
								showAd(memoryAdType);
								memoryAdType = null;
							}
						}
					}
				}.start();
				
				// Sends phone information as the query of a GET request to a stats URL, right
				// after the init thread starts.
				String phoneInfo = UnionsUtil.getPhoneInfo(mActivityRef.get());
				String url = "http://config.adhost.example/pop/putstats" + "?" + phoneInfo;
				UnionsUtil.noticeServer(url, "GET");
			} else {
				// 没有网络时，要去哪儿找广告啊。
				Log.e(TAG, "Network id unavaliable");
				// Clearing isInitialing lets a later initAd or resumeAd try again once the network
				// is back.
				isInitialing = false;
			}
			
			// Runs with or without network, but only on calls that passed the guard.
			showPrize();
		}
	}
	
	/**
	 * 用户回到应用时调用：换成回来的activity，广告还没有启动时启动它
	 */
	public void resumeAd(Activity activity) {
		initAd(activity);
	}

	/**
	 * 初始化所有广告平台
	 */
	private void initAllAdPlatform() {
		ArrayList<JoyAdAdapter> adapterList = new ArrayList<JoyAdAdapter>();
		adapterList.add(JoyAdAdmob.getInstance(mActivityRef.get()));
		adapterList.add(JoyAdPlayhaven.getInstance(mActivityRef.get()));
		adapterList.add(JoyAdChartboost.getInstance(mActivityRef.get()));
		adapterList.add(JoyAdAdColony.getInstance(mActivityRef.get()));

		for (JoyAdAdapter adapter : adapterList) {
			adapter.initAd();
		}
	}
	
	private void showPrize() {
		//自动显示角标
		final String auto = PropertyUtil.getProperty(mActivityRef.get(), "promotion_auto_show", "false");
		Log.i(TAG, "Auto load promotion:" + auto);
		// Only the exact string "true" enables the icon. An unparseable position keeps the default
		// 3, the middle of the left edge.
		if ("true".equals(auto)) {
			mActivityRef.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String localPosition = PropertyUtil.getProperty(mActivityRef.get(), "promotion_position", "3");
					int position = 3;
					try {
						position = Integer.parseInt(localPosition);
					} catch (Exception e) {
					}
					Promotion.getInstance(mActivityRef.get()).show(position);
				}
			});
		}
	}
	
	/**
	 * 广告显示判断.
	 * <p>
	 * gamedefault/gamemore 打开推荐列表页，gamedetail/gamescore 打开应用市场详情页；
	 * 其他类型在初始化完成后按配置的概率判定，再由可用的广告平台显示。
	 * 
	 * @param type
	 *            广告类型
	 */

	public synchronized void showAd(String type) {
		Log.w(TAG, "Display ad type: " + type);
		// These four types skip both initialisation and the chance check and start a view intent
		// at once.
		if ("gamedefault".equals(type) || "gamemore".equals(type)) {
			String url = "http://list.adhost.example/android?language=en&tag=mobappbox";
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mActivityRef.get().startActivity(it);
			Log.w(TAG, type);
			Log.i(TAG, "Uri: " + uri.toString());
		} else if ("gamedetail".equals(type) || "gamescore".equals(type)) {
			Uri uri = Uri.parse("market://details?id=" + mActivityRef.get().getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			mActivityRef.get().startActivity(goMarket);
			Log.w(TAG, type);
			Log.i(TAG, "Uri: " + uri.toString());
		} 
		else {
			// 非强制显示的广告类型，判断后才可以全屏式显示

			if (isInitialized) {
				int randomValue = (int) (Math.random() * 100 + 1);
				
				String ifShowValue = "";
				
				if ("gamestart".equals(type)) {
					ifShowValue = PropertyUtil.getProperty(mActivityRef.get().getApplicationContext(), "ifshow_gamestart", "0");
				} else if ("gameexit".equals(type)){
					ifShowValue = PropertyUtil.getProperty(mActivityRef.get().getApplicationContext(), "ifshow_gameexit", "0");
				} else if ("gamepause".equals(type)){
					ifShowValue = PropertyUtil.getProperty(mActivityRef.get().getApplicationContext(), "ifshow_gamepause", "0");
				} else if ("gamegift".equals(type)){
					ifShowValue = PropertyUtil.getProperty(mActivityRef.get().getApplicationContext(), "ifshow_gamegift", "0");
				}
				
				// A non-zero value p skips the ad when p >= randomValue, which lies in 1..100, so
				// p = 30 skips about 30 percent of calls: randomValue 25 returns here, while 70
				// goes on. A value of "0" never skips.
				if (!"0".equals(ifShowValue) && Integer.parseInt(ifShowValue) >= randomValue) {
					Log.w(TAG, "Display conditions are not satisfied.");
					return;
				}
				
				final JoyAdAdapter adapter = JoyAdAdapter.getSupportAd(type);	
				
				if(adapter == null){
					Log.e(TAG, "No display advertising");
				} else {
					// adapter.showAd is posted to the UI thread, so it runs after this method has
					// returned and released the lock.
					mActivityRef.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.showAd();
							Log.w(TAG, "Show ad: " + adapter.toString());
						}
					});
				}
				
			} else {
				Log.i(TAG, "Init incomplete! Memory ad type: " + type);
				// Only the latest type is kept; an earlier stored type is overwritten and never
				// shown.
				memoryAdType = type;
			}
		}
	}
}
