/*
 * Stand-in for AdColony's SDK: a placeholder video (see PlaceholderAd).
 */
package com.jirbo.adcolony;

import adplatform.PlaceholderAd;

public class AdColonyVideo extends PlaceholderAd {
	public AdColonyVideo() {
		super("AdColony video");
	}
}
