/*
 * AdMob interstitial adapter, switch key switch_admob; initAd creates and loads the ad, and showAd
 * hands it the bound activity.
 */
package com.zennoza.unions.ads;

import android.app.Activity;

import com.google.ads.InterstitialAd;

/**
 * AdMob's interstitial, over its SDK.
 */
public class JoyAdAdmob extends JoyAdAdapter {
	private InterstitialAd mAd;

	JoyAdAdmob() {
		super("admob");
	}

	public static JoyAdAdmob getInstance(Activity activity) {
		return getInstance(JoyAdAdmob.class, activity);
	}

	@Override
	public void initAd() {
		mAd = new InterstitialAd();
		mAd.load();
	}

	@Override
	public void showAd() {
		// Calls the SDK on the current thread and needs initAd to have run first.
		mAd.show(mActivity);
	}

	@Override
	protected boolean isReady() {
		return mAd != null && mAd.isLoaded();
	}

	@Override
	protected void release() {
		if (mAd != null) {
			mAd.close();
		}
	}
}
