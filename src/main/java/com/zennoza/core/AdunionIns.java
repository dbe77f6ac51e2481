/*
 * Wraps one shared JoyAd and JoyBannerAd behind a static facade. GetInstance must be called before
 * the other methods: it records the activity and lazily builds both objects, and it starts JoyAd's
 * init only when it creates that object. DestroyAd releases both objects and resets the fields, so
 * the next GetInstance builds and initialises fresh ones.
 */
package com.zennoza.core;

import android.app.Activity;

import com.zennoza.promotion.JoyPrizeCallback;
import com.zennoza.unions.JoyAd;
import com.zennoza.unions.JoyBannerAd;
import com.zennoza.unions.JoyBannerAdPosition;

public class AdunionIns {
	private static AdunionIns mInstance = new AdunionIns();

	private Activity mActivity = null;
	private JoyAd mJoyAd;
	
	/** banner相关参数 */
	private boolean mIsBannerInited = false;
	private JoyBannerAd mBanner = null;
	private JoyBannerAdPosition mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
	private boolean mInitBanner = false;

	/**
	 * Every call replaces the stored activity, even when the ad objects already exist.
	 */
	public static AdunionIns GetInstance(Activity act) {
		mInstance.mActivity = act;

		if (mInstance.mJoyAd == null) {
			mInstance.mJoyAd = new JoyAd();
			mInstance.mJoyAd.initAd(mInstance.mActivity);
		}

		if (mInstance.mBanner == null) {
			mInstance.mBanner = new JoyBannerAd();
		}

		return mInstance;
	}
	
	/**
	 * 显示全屏广告
	 * 
	 * @param spot
	 *            广告位
	 */
	public void ShowAds(String spot) {
		if (mJoyAd != null) {
			mJoyAd.showAd(spot);
		}
	}

	/**
	 * 获取时间间隔
	 */
	public int getSwitchTime() {
		if (mJoyAd == null) {
			mJoyAd = new JoyAd();
		}
		return mJoyAd.getSwitchTime();
	}

	/**
	 * 是否存在开启的广告(判断广告开关)
	 * 
	 * @return true:存在
	 */
	public boolean haveSupportAd() {
		if (mJoyAd == null) {
			mJoyAd = new JoyAd();
		}
		return mJoyAd.haveSupportAd();
	}

	/**
	 * 摧毁广告并释放内存
	 */
	public void DestroyAd() {
		if (mJoyAd != null) {
			mJoyAd.destroyAd();
		}

		if (mInstance != null && mBanner != null) {
			mBanner.destroyBannerAd();
		}

		// Nulling the objects here is what makes the next GetInstance recreate and re-initialise
		// them.
		this.mActivity = null;
		this.mIsBannerInited = false;
		this.mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
		this.mBanner = null;
		this.mJoyAd = null;

	}

	/**
	 * 用户回到应用时调用接口
	 */
	public void ResumeAd() {
		if (mJoyAd != null) {
			mJoyAd.resumeAd(mActivity);
		}
	}

	/**
	 * Returns 0 unless spot is exactly "gaincoins" and an ad object exists; spot must not be null,
	 * since equals is called on it.
	 */
	public int getProps(String spot) {
		int returnCoins = 0;
		if (spot.equals("gaincoins")) {
			if (mJoyAd != null) {
				returnCoins = mJoyAd.getProps();
			}
		}
		return returnCoins;
	}

	public void ShowPrize(int type, JoyPrizeCallback callback,
			boolean isShowConfirmDialog) {

	}

	public void CloseBannerAd() {
		if (mBanner != null && mInstance != null) {
			mBanner.closeBannerAd();
		}
	}

	/**
	 * A position different from the last one sets mInitBanner, so the Runnable re-runs
	 * initBannerAd at the new place before showing. The first call always initialises because
	 * mIsBannerInited starts false. Needs mActivity set by GetInstance.
	 */
	public void ShowBannerAd(JoyBannerAdPosition position) {
		if (!mShowPosition.equals(position)) {
			this.mInitBanner = true;
		}
		mShowPosition = position;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mIsBannerInited || mInitBanner) {
					mBanner.initBannerAd(mActivity, mShowPosition);
					mIsBannerInited = true;
					mInitBanner = false;
				}

				if (mBanner != null && mInstance != null) {
					mBanner.showBannerAd();
				}
			}
		});
	}

	public void ClosePrize() {
		
	}

	public void InitAds() {

	}
}
