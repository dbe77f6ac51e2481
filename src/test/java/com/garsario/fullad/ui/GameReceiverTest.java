/*
 * Drives the notice receiver through system broadcasts and checks its rules. Nothing happens until
 * accept_notification is "true". The first accepted unlock only records last_boot_time. A reminder
 * appears once a day has passed, and no second one follows at once.
 */
package com.garsario.fullad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notices = shadowOf(manager);
	private final SharedPreferences preferences = app.getSharedPreferences("ltad_notice_receiver", Context.MODE_PRIVATE);

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcasts are delivered through the main looper, so idling makes the receiver run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void remindsAtMostOncePerDayOnceAccepted() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(0, notices.size());
		// Without acceptance, not even the boot time is stored.
		assertEquals(0, preferences.getLong("last_boot_time", 0));

		// The same key that JoyAdAdapter.initConfig copies from the config.
		preferences.edit().putString("accept_notification", "true").commit();
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(0, notices.size());
		assertTrue(preferences.getLong("last_boot_time", 0) > 0);

		// 25 hours is 90,000,000 ms, more than a day's 86,400,000, so both stored times count as
		// old.
		long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
		preferences.edit().putLong("last_boot_time", dayAgo).putLong("last_notice_time", dayAgo).commit();
		broadcast(Intent.ACTION_USER_PRESENT);
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals("Message", shadowOf(notice).getContentTitle());
		assertTrue(Arrays.asList("Hey! A fun and exciting mission is waiting for us!",
				"She invites you to play the game. Come and have a look!", " You must love this new game!",
				"Something new is waiting for you!", "There is something new in the store. Come on and have a look!",
				"Time to have a rest. Come and relax yourself").contains(shadowOf(notice).getContentText().toString()));
		// Auto-cancel removes the notice once it is tapped.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags & Notification.FLAG_AUTO_CANCEL);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals("com.example.message.Message", open.getComponent().getClassName());
		// The tap opens the Message activity with open_game set to 3.
		assertEquals(3, open.getIntExtra("open_game", 0));

		manager.cancelAll();
		// With a reminder just shown, another unlock on the same day shows nothing.
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(0, notices.size());
	}
}
