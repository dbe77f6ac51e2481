/*
 * Stand-in for AdMob's SDK: a placeholder ad (see PlaceholderAd).
 */
package com.google.ads;

import adplatform.PlaceholderAd;

public class InterstitialAd extends PlaceholderAd {
	public InterstitialAd() {
		super("AdMob");
	}
}
