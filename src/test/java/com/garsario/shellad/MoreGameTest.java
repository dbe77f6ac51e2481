/*
 * Opens MoreGameActivity under Robolectric and reads what it shows by walking the view tree for
 * text and image views. Offline, the screen must show the list shipped with the app, and a tap on
 * a row must open that app's store page. Online, against the local AdHostServer, it must show the
 * server's longer list and load its icons. It must also save the newer list in shared preferences,
 * so that a later offline start shows it.
 */
package com.garsario.shellad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsario.shellad.ui.MoreGameActivity;

import adhost.AdHostServer;
import adhost.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {
	/** Opens the screen and waits for its list: the title, then each group and its apps. */
	private List<View> open() throws Exception {
		final List<View> shown = new ArrayList<View>();
		final MoreGameActivity screen = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		// The list fills in after setup, so the window is walked again until some view appears.
		// shown is only appended to, so the first walk that finds anything is what open returns.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				collect(screen.getWindow().getDecorView(), shown);
				return !shown.isEmpty();
			}
		});
		return shown;
	}

	/**
	 * Walks depth-first with each parent before its children, so the list follows screen order:
	 * title, group header, then each row's icon and name.
	 */
	private static void collect(View view, List<View> shown) {
		if (view instanceof TextView || view instanceof ImageView) {
			shown.add(view);
		}
		// The instanceof test in the loop condition ends the walk at views that are not groups,
		// with no separate if.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), shown);
		}
	}

	private static String texts(List<View> shown) {
		StringBuilder texts = new StringBuilder();
		for (View view : shown) {
			// Image views add nothing, so the result is the texts in tree order, each followed by
			// a bar: a title and one header give "More Games|Puzzle|".
			texts.append(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		}
		return texts.toString();
	}

	private static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void offlineShowsTheShippedListAndOpensAnAppsLink() throws Exception {
		offline();
		List<View> shown = open();
		assertEquals("More Games|Puzzle|Block Puzzle|Word Search|Action|Space Run|", texts(shown));
		// The last view collected is Space Run's name. The click goes to its parent, the view that
		// handles the tap.
		View spaceRun = shown.get(shown.size() - 1);
		((View) spaceRun.getParent()).performClick();
		assertEquals("market://details?id=com.example.spacerun",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void showsTheServersNewerListAndStartsFromItNextTime() throws Exception {
		AdHostServer server = StandIn.start();
		try {
			List<View> shown = open();
			assertEquals("More Games|Puzzle|Block Puzzle|Word Search|Action|Space Run|Card Duel|Casual|Farm Day|", texts(shown));
			// Index 2 is Block Puzzle's icon: after the title at 0 and the Puzzle header at 1,
			// each row's image comes before its name.
			final ImageView icon = (ImageView) shown.get(2);
			// Icons load from the server after the list shows, so the test waits until this one
			// has a background.
			StandIn.await(new Callable<Boolean>() {
				public Boolean call() {
					return icon.getBackground() != null;
				}
			});
			assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_file", Context.MODE_PRIVATE)
					.getString("app", "").contains("version=\"2\""));
		} finally {
			StandIn.stop(server);
		}
		// Card Duel is only in the server's list. With the server gone and no network, finding it
		// proves the list came from the saved preferences.
		offline();
		assertTrue(texts(open()).contains("Card Duel"));
	}
}
