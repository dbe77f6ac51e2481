/*
 * Six banner placements, each mapped to a Gravity mask that JoyBannerAd reads from the
 * package-private gravity field for its layout.
 */
package com.zennoza.unions;

import android.view.Gravity;

/**
 * banner的位置：屏幕上边和下边的两角与中间
 */
public enum JoyBannerAdPosition {
	POS_LEFT_TOP(Gravity.LEFT | Gravity.TOP),
	POS_CENTER_TOP(Gravity.CENTER_HORIZONTAL | Gravity.TOP),
	POS_RIGHT_TOP(Gravity.RIGHT | Gravity.TOP),
	POS_LEFT_BOTTOM(Gravity.LEFT | Gravity.BOTTOM),
	POS_CENTER_BOTTOM(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM),
	POS_RIGHT_BOTTOM(Gravity.RIGHT | Gravity.BOTTOM);

	final int gravity;

	JoyBannerAdPosition(int gravity) {
		this.gravity = gravity;
	}
}
