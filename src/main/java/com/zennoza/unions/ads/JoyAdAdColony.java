/*
 * AdColony adapter, switch key switch_adcolony; initAd loads a video, showAd shows it on the UI
 * thread.
 */
package com.zennoza.unions.ads;

import android.app.Activity;

import com.jirbo.adcolony.AdColonyVideo;

/**
 * AdColony's video, over its SDK.
 */
public class JoyAdAdColony extends JoyAdAdapter {
	private AdColonyVideo mAd;

	/**
	 * Must stay no-argument and visible within the package for JoyAdAdapter's newInstance.
	 */
	JoyAdAdColony() {
		super("adcolony");
	}

	public static JoyAdAdColony getInstance(Activity activity) {
		return getInstance(JoyAdAdColony.class, activity);
	}

	@Override
	public void initAd() {
		mAd = new AdColonyVideo();
		mAd.load();
	}

	@Override
	public void showAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAd.show(mActivity);
			}
		});
	}

	/**
	 * Shows the video when one is ready, then calls back before returning.
	 */
	public void showAd(InterstitialAdCallback callback) {
		if (isReady()) {
			showAd();
			// Runs on the caller's thread just after the show is posted, so it may fire before the
			// video appears.
			callback.onSuccess();
		}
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
