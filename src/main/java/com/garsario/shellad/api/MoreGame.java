/*
 * Static entry point that opens the more-games screen as a new activity over the caller.
 */
package com.garsario.shellad.api;

import android.app.Activity;
import android.content.Intent;

import com.garsario.shellad.ui.MoreGameActivity;

public class MoreGame {
	/**
	 * 打开更多游戏界面
	 */
	public static void show(Activity activity) {
		activity.startActivity(new Intent(activity, MoreGameActivity.class));
	}
}
