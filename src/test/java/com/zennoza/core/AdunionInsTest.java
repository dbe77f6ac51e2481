/*
 * Drives AdunionIns, the ad entry point the game calls, inside a Robolectric Message activity,
 * with the local AdHostServer running for every test. Interstitials and videos from the
 * placeholder platforms show as alert dialogs, which takeShownAd reads and dismisses. Pages and
 * store links show up as started activities, the floating icon is a window view and the banner is
 * a child of the content view. Every test ends with DestroyAd and closeIcon, in that order, and
 * only then stops the server.
 */
package com.zennoza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.message.Message;
import com.google.ads.AdView;
import com.zennoza.promotion.PromotionTest;
import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.util.PropertyUtil;

import adhost.AdHostServer;
import adhost.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdunionInsTest {
	private AdHostServer server;
	private Message game;

	@Before
	public void start() throws Exception {
		server = StandIn.start();
		// setup() takes the activity through create, start and resume, so the game is running
		// before a test calls AdunionIns.
		game = Robolectric.buildActivity(Message.class).setup().get();
	}

	@After
	public void stop() {
		AdunionIns.GetInstance(game).DestroyAd();
		PromotionTest.closeIcon(game);
		StandIn.stop(server);
	}

	/** Takes the network away, and gives back the one it took. */
	private NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network is returned so that a test can restore it by passing it back.
		// Passing null makes the app see no connection.
		NetworkInfo active = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(network);
		return active;
	}

	private AdunionIns startOnline() throws Exception {
		final AdunionIns ads = AdunionIns.GetInstance(game);
		// Waits until haveSupportAd reports true, so the caller gets ads that are ready to show.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return ads.haveSupportAd();
			}
		});
		return ads;
	}

	/** The ad that shows now, closed after it is read; null when none shows. */
	private String takeShownAd() {
		// Runs whatever is queued on the main looper first, so that a dialog posted there is
		// showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog still returns a dialog after it is dismissed. isShowing is what
		// tells a new ad from one already read.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void startsNothingOfflineAndEverythingOnline() throws Exception {
		NetworkInfo network = setNetwork(null);
		AdunionIns ads = AdunionIns.GetInstance(game);
		assertFalse(ads.haveSupportAd());
		// Offline, GetInstance must send no request at all, yet getSwitchTime still gives 10000.
		assertTrue(server.requests().isEmpty());
		assertEquals(10000, ads.getSwitchTime());
		ads.DestroyAd();

		setNetwork(network);
		startOnline();
		// Only the start of the stats URL is matched, because the query goes on with the device
		// model, which depends on the Robolectric device.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests().toString().contains("GET http://config.adhost.example/pop/putstats?package=com.example.message&version=1.0&model=");
			}
		});
		assertTrue(server.requests().contains("GET http://config.adhost.example/pop/adconfig?package=com.example.message"));
		assertEquals("true", game.getSharedPreferences("ltad_notice_receiver", Context.MODE_PRIVATE).getString("accept_notification", null));

		// Window view 0 is the activity's decor view and view 1 is the floating icon. The icon
		// sits at the left edge and is centred for its 64 dp side: a 480-pixel-tall screen at
		// density 2 gives y = (480 - 128) / 2 = 176.
		View icon = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().get(1);
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) icon.getLayoutParams();
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		assertEquals(0, place.x);
		assertEquals((int) ((screen.heightPixels - 64 * screen.density) / 2), place.y);
	}

	@Test
	public void showAdsOpensPagesOrPassesTheRatioToAReadyPlatform() throws Exception {
		final AdunionIns ads = AdunionIns.GetInstance(game);
		ads.ShowAds("gamestart");
		// The gamestart ad appears only once a platform is ready, so the test waits until an AdMob
		// dialog is showing.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return "AdMob".equals(takeShownAd());
			}
		});
		// gamepause must show nothing. By this point AdMob is loaded, so gameexit shows it at
		// once.
		ads.ShowAds("gamepause");
		assertNull(takeShownAd());
		ads.ShowAds("gameexit");
		assertEquals("AdMob", takeShownAd());

		// gamemore and gamescore open pages instead of ads: the list page with its language and
		// tag, and the game's own store page.
		ads.ShowAds("gamemore");
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://list.adhost.example/android?language=en&tag=mobappbox", page.getDataString());
		ads.ShowAds("gamescore");
		assertEquals("market://details?id=com.example.message", shadowOf(game).getNextStartedActivity().getDataString());

		// A config file in the app's files with every switch false turns all four platforms off.
		// haveSupportAd must see the change at once, and gameexit must then show nothing.
		FileOutputStream config = game.openFileOutput(PropertyUtil.CONFIG_FILE, Context.MODE_PRIVATE);
		config.write("switch_admob=false\nswitch_playhaven=false\nswitch_chartboost=false\nswitch_adcolony=false\n".getBytes());
		config.close();
		assertFalse(ads.haveSupportAd());
		ads.ShowAds("gameexit");
		assertNull(takeShownAd());
	}

	@Test
	public void getPropsGivesCoinsForTheVideoOncePerThreeMinutes() throws Exception {
		AdunionIns ads = startOnline();
		// The first gaincoins call plays the AdColony video and grants 500 coins with a toast. A
		// second call right after gives 0, and a key other than gaincoins also gives 0.
		assertEquals(500, ads.getProps("gaincoins"));
		assertEquals("AdColony video", takeShownAd());
		assertEquals("+500 COINS", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ads.getProps("gaincoins"));
		assertEquals(0, ads.getProps("gamestart"));
	}

	@Test
	public void resumeStartsTheAdsThatAnOfflineStartLeftAndDestroyReleasesThem() throws Exception {
		NetworkInfo network = setNetwork(null);
		AdunionIns ads = AdunionIns.GetInstance(game);
		setNetwork(network);
		// The offline GetInstance left the ads unstarted. ResumeAd, called after the network is
		// back, must start them so that the gamegift dialog can appear.
		ads.ResumeAd();
		ads.ShowAds("gamegift");
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());

		ads.DestroyAd();
		// DestroyAd must close the showing dialog once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isShowing());
		startOnline();
		// Splitting on the path gives one more piece than the number of matches, so 3 means two
		// config fetches: one after ResumeAd and one from GetInstance after DestroyAd.
		assertEquals(3, server.requests().toString().split("/pop/adconfig").length);
	}

	@Test
	public void bannerShowsMovesHidesAndGoes() {
		setNetwork(null);
		AdunionIns ads = AdunionIns.GetInstance(game);
		// The banner shows even offline: the network was taken away just above.
		ads.ShowBannerAd(JoyBannerAdPosition.POS_LEFT_TOP);
		assertBanner(Gravity.LEFT | Gravity.TOP, View.VISIBLE);
		// A second ShowBannerAd moves the existing banner rather than adding another one; banner()
		// fails if two are found.
		ads.ShowBannerAd(JoyBannerAdPosition.POS_CENTER_BOTTOM);
		assertBanner(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, View.VISIBLE);
		// CloseBannerAd only hides the banner as GONE and keeps its gravity. ShowBannerAd then
		// brings back that same banner.
		ads.CloseBannerAd();
		assertBanner(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, View.GONE);
		ads.ShowBannerAd(JoyBannerAdPosition.POS_CENTER_BOTTOM);
		assertBanner(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, View.VISIBLE);
		ads.DestroyAd();
		shadowOf(Looper.getMainLooper()).idle();
		// After DestroyAd and an idle, no AdView remains among the content view's children.
		assertNull(banner());
	}

	/**
	 * Looks only at the content view's direct children and returns the single AdView there. It
	 * gives null when there is none and fails when there is more than one.
	 */
	private AdView banner() {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		AdView banner = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) {
				assertNull("one banner", banner);
				banner = (AdView) content.getChildAt(i);
			}
		}
		return banner;
	}

	private void assertBanner(int gravity, int visibility) {
		shadowOf(Looper.getMainLooper()).idle();
		AdView banner = banner();
		assertEquals(gravity, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(visibility, banner.getVisibility());
	}
}
