/*
 * Shows the Promotion icon over a Message activity and checks, through Robolectric's window
 * manager shadow, its size, corner position, running animation, dragging within the screen and tap
 * handling. The test sends touch events straight to the icon view and idles the main looper after
 * each one. It then reads the icon's layout params, which the drag handling changes in place.
 * closeIcon is public so that AdunionInsTest can remove the icon its ads leave behind.
 */
package com.zennoza.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.message.Message;
import com.garsario.shellad.ui.MoreGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	private View icon;

	/** Takes the icon off the activity's window, as a device does when the activity goes and Robolectric does not. */
	public static void closeIcon(Activity activity) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		// The newest window view is taken as the icon. The decor view check keeps the activity's
		// own window, and the parent check skips a view that is already removed.
		View last = views.get(views.size() - 1);
		if (last != activity.getWindow().getDecorView() && last.getParent() != null) {
			activity.getWindowManager().removeViewImmediate(last);
		}
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both now. Idling afterwards lets work the touch handler
		// posts finish before positions are read.
		icon.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void iconAnimatesAtItsPlaceDragsWithinTheScreenAndOpensMoreGamesOnATap() throws Exception {
		Message game = Robolectric.buildActivity(Message.class).setup().get();
		Promotion.getInstance(game).show(8);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		icon = views.get(views.size() - 1);
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) icon.getLayoutParams();
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		// The icon is a 64 dp square: at density 2 it is 128 pixels and starts at x = widthPixels
		// - 128 in the bottom-right corner.
		int side = (int) (64 * screen.density);
		assertEquals(side, place.width);
		assertEquals(side, place.height);
		assertEquals(screen.widthPixels - side, place.x);
		assertEquals(screen.heightPixels - side, place.y);
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());

		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Moving from (10, 10) to (-90, -60) is a shift of (-100, -70), and the icon's x and y
		// must follow it by exactly that.
		touch(MotionEvent.ACTION_MOVE, -90, -60);
		assertEquals(screen.widthPixels - side - 100, place.x);
		assertEquals(screen.heightPixels - side - 70, place.y);
		// A move far past the screen is clamped, so the icon stops fully on screen at the
		// bottom-right corner.
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		assertEquals(screen.widthPixels - side, place.x);
		assertEquals(screen.heightPixels - side, place.y);
		Thread.sleep(200);
		// After the drag and a 200 ms wait, lifting must start nothing. Only the quick down and up
		// below, at one point, opens MoreGameActivity.
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertNull(shadowOf(game).getNextStartedActivity());

		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(MoreGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// Removed here because the activity going away does not remove it under Robolectric.
		closeIcon(game);
	}
}
