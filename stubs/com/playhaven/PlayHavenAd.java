package com.playhaven;

import adplatform.PlaceholderAd;

/**
 * Stand-in for PlayHaven's SDK: a placeholder ad (see PlaceholderAd).
 */
public class PlayHavenAd extends PlaceholderAd {
	public PlayHavenAd() {
		super("PlayHaven");
	}
}
