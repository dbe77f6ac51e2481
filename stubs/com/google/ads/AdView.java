/*
 * Stand-in for AdMob's banner view: a plain bar that names its platform.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("AdMob banner");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(66, 133, 244));
		setPadding(24, 12, 24, 12);
	}

	/**
	 * Only logs here; AdMob's loads an ad.
	 */
	public void loadAd() {
		Log.i("AdView", "AdMob banner loaded");
	}
}
