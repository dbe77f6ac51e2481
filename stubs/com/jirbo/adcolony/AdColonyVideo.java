package com.jirbo.adcolony;

import adplatform.PlaceholderAd;

/**
 * Stand-in for AdColony's SDK: a placeholder video (see PlaceholderAd).
 */
public class AdColonyVideo extends PlaceholderAd {
	public AdColonyVideo() {
		super("AdColony video");
	}
}
