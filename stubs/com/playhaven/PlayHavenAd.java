/*
 * Stand-in for PlayHaven's SDK: a placeholder ad (see PlaceholderAd).
 */
package com.playhaven;

import adplatform.PlaceholderAd;

public class PlayHavenAd extends PlaceholderAd {
	public PlayHavenAd() {
		super("PlayHaven");
	}
}
