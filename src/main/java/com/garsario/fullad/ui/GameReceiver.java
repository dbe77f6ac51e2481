/*
 * Posts a reminder notification when a broadcast arrives, but only after the user has opted in
 * through a flag in the "ltad_notice_receiver" preferences, and no more than once per 24 hours as
 * measured by two timestamps kept there. Each call reads and updates those timestamps, picks a
 * random ticker text and a random body text from a fixed list, and builds a notification whose tap
 * opens the app's launch activity with an "open_game" extra of 3.
 */
package com.garsario.fullad.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class GameReceiver extends BroadcastReceiver {
	private static final String TAG = "Joy_GameReceiver";

	private SharedPreferences preferences;
	/**
	 * Title and content are drawn from this pool independently, so they may be the same text or
	 * different ones.
	 */
	private final String[] noticeInfo = { "Hey! A fun and exciting mission is waiting for us!",
			"She invites you to play the game. Come and have a look!", " You must love this new game!",
			"Something new is waiting for you!", "There is something new in the store. Come on and have a look!",
			"Time to have a rest. Come and relax yourself" };

	/**
	 * Minimum gap between notifications, in hours; it is converted to milliseconds in the time
	 * check.
	 */
	private int delayHour = 24;

	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		preferences = context.getSharedPreferences("ltad_notice_receiver", Context.MODE_PRIVATE);

		// 判断是否已经接受推送
		if (!"true".equals(preferences.getString("accept_notification", "false"))) {
			// Opt-in is stored as the string "true"; a missing key reads as "false", so nothing is
			// shown until the app writes the flag.
			return;
		}

		long bootTime = preferences.getLong("last_boot_time", 0);
		// First run: the reference time is seeded with now, so the first notification comes no
		// sooner than 24 hours later.
		if (bootTime == 0) {
			bootTime = System.currentTimeMillis();
			preferences.edit().putLong("last_boot_time", bootTime).commit();
		}

		long lastTime = preferences.getLong("last_notice_time", 0);
		// The notice time is never allowed to lag the boot time; for example, a missing notice
		// time (0) is lifted to bootTime.
		if (lastTime < bootTime) {
			lastTime = bootTime;
			preferences.edit().putLong("last_notice_time", lastTime).commit();
		}

		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; with lastTime at 08:00, every
		// broadcast before 08:00 the next day returns without notifying.
		if (lastTime + delayHour * 60 * 60 * 1000 < System.currentTimeMillis()) {
			// Both timestamps move to now before the notification is built, so the next 24-hour
			// window starts from this moment.
			preferences.edit().putLong("last_notice_time", System.currentTimeMillis()).commit();
			preferences.edit().putLong("last_boot_time", System.currentTimeMillis()).commit();
		} else {
			return;
		}

		ApplicationInfo appInfo = context.getApplicationInfo();
		// Math.random() is in [0,1), so the index runs from 0 to length-1; with 6 texts, 0.99
		// gives 5.
		int index = (int) (Math.random() * noticeInfo.length);
		String title = noticeInfo[index];
		String applicationName = (String) context.getPackageManager().getApplicationLabel(appInfo);
		String content = noticeInfo[(int) (Math.random() * noticeInfo.length)];

		Notification notification = new Notification();
		notification.icon = appInfo.icon;
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.putExtra("open_game", 3);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras; the fixed notify id 0 makes each new reminder replace any earlier one still
		// shown.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, applicationName, content, pendingIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}
