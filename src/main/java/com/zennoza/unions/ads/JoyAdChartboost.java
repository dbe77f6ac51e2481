/*
 * Chartboost interstitial adapter, switch key switch_chartboost; initAd creates and loads the ad,
 * and showAd hands it the bound activity.
 */
package com.zennoza.unions.ads;

import android.app.Activity;

import com.chartboost.sdk.ChartboostAd;

/**
 * Chartboost's interstitial, over its SDK.
 */
public class JoyAdChartboost extends JoyAdAdapter {
	private ChartboostAd mAd;

	JoyAdChartboost() {
		super("chartboost");
	}

	public static JoyAdChartboost getInstance(Activity activity) {
		return getInstance(JoyAdChartboost.class, activity);
	}

	@Override
	public void initAd() {
		mAd = new ChartboostAd();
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
