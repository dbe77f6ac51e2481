package com.google.ads;

import adplatform.PlaceholderAd;

/**
 * Stand-in for AdMob's SDK: a placeholder ad (see PlaceholderAd).
 */
public class InterstitialAd extends PlaceholderAd {
	public InterstitialAd() {
		super("AdMob");
	}
}
