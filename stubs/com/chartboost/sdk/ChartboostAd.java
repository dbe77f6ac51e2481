package com.chartboost.sdk;

import adplatform.PlaceholderAd;

/**
 * Stand-in for Chartboost's SDK: a placeholder ad (see PlaceholderAd).
 */
public class ChartboostAd extends PlaceholderAd {
	public ChartboostAd() {
		super("Chartboost");
	}
}
