/*
 * PlayHaven interstitial adapter, switch key switch_playhaven; initAd creates and loads the ad,
 * and showAd hands it the bound activity.
 */
package com.zennoza.unions.ads;

import android.app.Activity;

import com.playhaven.PlayHavenAd;

/**
 * PlayHaven's interstitial, over its SDK.
 */
public class JoyAdPlayhaven extends JoyAdAdapter {
	private PlayHavenAd mAd;

	JoyAdPlayhaven() {
		super("playhaven");
	}

	public static JoyAdPlayhaven getInstance(Activity activity) {
		return getInstance(JoyAdPlayhaven.class, activity);
	}

	@Override
	public void initAd() {
		mAd = new PlayHavenAd();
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
