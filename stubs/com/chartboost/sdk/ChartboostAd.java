/*
 * Stand-in for Chartboost's SDK: a placeholder ad (see PlaceholderAd).
 */
package com.chartboost.sdk;

import adplatform.PlaceholderAd;

public class ChartboostAd extends PlaceholderAd {
	public ChartboostAd() {
		super("Chartboost");
	}
}
