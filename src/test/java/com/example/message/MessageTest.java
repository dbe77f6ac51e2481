/*
 * Robolectric tests for the Message activity. They check that it is the package's launcher and its
 * own thisActivity. TipDialog must show a non-cancelable dialog with fixed buttons and report the
 * choice as a logged message call. makeText must show a long toast.
 */
package com.example.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private Message message;

	@Before
	public void start() {
		// setup takes the activity through create, start and resume, so each test gets a fresh,
		// visible activity.
		message = Robolectric.buildActivity(Message.class).setup().get();
	}

	@Test
	public void launcherStartsMessageAsItsOwnContext() {
		assertEquals(Message.class.getName(), message.getPackageManager()
				.getLaunchIntentForPackage(message.getPackageName()).getComponent().getClassName());
		assertSame(message, message.thisActivity);
	}

	@Test
	public void tipDialogSendsTheChoiceToUnity() {
		// The third and fourth arguments name the receiver and the method; the pressed button is
		// passed as "Positive" or "Negative".
		assertEquals("UnitySendMessage Menu.OnTip(\"Positive\")", choose("Quit", "Leave the game?", DialogInterface.BUTTON_POSITIVE));
		assertEquals("UnitySendMessage Menu.OnTip(\"Negative\")", choose("Quit", "Leave the game?", DialogInterface.BUTTON_NEGATIVE));
	}

	private String choose(String title, String text, int button) {
		// Clearing the log makes index 0 below the entry from this click alone.
		ShadowLog.clear();
		message.TipDialog(title, text, "Menu", "OnTip");
		// Lets any work TipDialog posted to the main thread run, so the dialog exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(text, shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(button).performClick();
		// Runs what the click posted, so the message is logged before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
	}

	@Test
	public void makeTextShowsALongToast() {
		message.makeText("Level up!");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
