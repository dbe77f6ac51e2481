/*
 * Single-method listener that JoyAdAdColony calls right after requesting a video.
 */
package com.zennoza.unions.ads;

/**
 * 广告显示完成的回调
 */
public interface InterstitialAdCallback {
	void onSuccess();
}
