/*
 * Keeps one banner view per instance. init removes any earlier banner, then adds a hidden one to
 * the activity's content at the chosen gravity. show makes it visible and requests an ad, close
 * hides it, and destroy detaches it. All view work goes through runOnUiThread in call order, so a
 * removal runs before a creation queued after it.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdView;

/**
 * AdMob's banner in the activity's content. Each method does its view work on the activity's UI
 * thread, so the game may call it from its own.
 */
public class JoyBannerAd {
	/**
	 * Marks a removal request; it lies outside View's visibility constants.
	 */
	private static final int REMOVED = -1;

	private Activity mActivity;
	private AdView mAdView;

	/**
	 * Puts a hidden banner at the position, in place of an earlier one.
	 */
	public void initBannerAd(Activity activity, final JoyBannerAdPosition position) {
		destroyBannerAd();
		mActivity = activity;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdView = new AdView(mActivity);
				mAdView.setVisibility(View.GONE);
				mActivity.addContentView(mAdView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity));
			}
		});
	}

	public void showBannerAd() {
		onUiThread(View.VISIBLE);
	}

	public void closeBannerAd() {
		onUiThread(View.GONE);
	}

	public void destroyBannerAd() {
		onUiThread(REMOVED);
	}

	/** Shows, hides or removes the banner, on the UI thread. */
	private void onUiThread(final int visibility) {
		// Before the first init, every call does nothing.
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a destroy, show and close are ignored until the next init.
				if (mAdView == null) {
					return;
				}
				if (visibility == REMOVED) {
					((ViewGroup) mAdView.getParent()).removeView(mAdView);
					mAdView = null;
				} else {
					mAdView.setVisibility(visibility);
					if (visibility == View.VISIBLE) {
						mAdView.loadAd();
					}
				}
			}
		});
	}
}
