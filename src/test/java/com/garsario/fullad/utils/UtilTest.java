/*
 * Exercises Util against Robolectric's package manager, the app's asset files and the local
 * AdHostServer. The first test looks up packages after installing them in the shadow package
 * manager. The second parses the ad and UMeng asset files and reads drawables and streams. The
 * third reads the remote ad list, which also sets Constants.content_id, and then sends click
 * reports that carry that id. It checks those reports by reading the requests the server logged.
 */
package com.garsario.fullad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.garsario.fullad.config.Constants;
import com.garsario.fullad.entity.Data;

import adhost.AdHostServer;
import adhost.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own Util over
	 * the same Robolectric application.
	 */
	private final Util util = new Util(context);

	/**
	 * Adds a package to Robolectric's shadow package manager, so that Util's lookups find it as
	 * installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void checksInstalledPackages() {
		install("com.example.farmday");
		// The static getPackage and the instance checks must agree: true for the package just
		// installed and false for one never installed.
		assertTrue(Util.getPackage(context, "com.example.farmday"));
		assertFalse(Util.getPackage(context, "com.example.missing"));
		assertTrue(util.getInstalledApps().contains("com.example.farmday"));
		assertTrue(util.isHavePackage("com.example.farmday"));
		assertFalse(util.isHavePackage("com.example.missing"));
	}

	@Test
	public void readsAssetsFiles() {
		// Plain keys map to strings and buttonN keys map to Data entries. Buttons 2 to 4 each
		// expect one field to come back as null.
		Map<?, ?> ad = util.readAssetsTxt("fullad.txt");
		assertEquals("ad_background", ad.get("drawable"));
		assertEquals("com.example.message", ad.get("package"));
		assertEquals("full", ad.get("ad_type"));
		Data first = (Data) ad.get("button1");
		assertEquals("http://list.adhost.example/icons/farmday.png", first.getIconUrl());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.farmday", first.getGoogleUrl());
		assertEquals("com.example.farmday", first.getPackageName());
		assertEquals("http://ads.example/ad/go?app=farmday", first.getAbsUrl());
		assertNull(((Data) ad.get("button2")).getAbsUrl());
		assertNull(((Data) ad.get("button3")).getIconUrl());
		assertNull(((Data) ad.get("button4")).getAbsUrl());

		Map<String, String> umeng = util.readUMengTxt("umeng.txt");
		assertEquals("5a1b2c3d", umeng.get("umeng_key"));
		assertEquals("test", umeng.get("umeng_channel"));

		// The asset icon is 16 pixels wide. A missing asset must give null rather than throw.
		assertEquals(16, util.readAssetsDrawable("icon.png").getBitmap().getWidth());
		assertNull(util.readAssetsDrawable("missing.png"));
		// read must return every byte of the stream, in order.
		assertArrayEquals("abc".getBytes(), util.read(new ByteArrayInputStream("abc".getBytes())));
	}

	@Test
	public void readsTheRemoteAdNotInstalledFirstAndReportsClicks() throws Exception {
		// The server is stopped in finally, so a failed assertion does not leave it running for
		// the next test.
		AdHostServer server = StandIn.start();
		try {
			install("com.example.blockpuzzle");
			install("com.example.spacerun");
			// Reading the list also sets the static Constants.content_id to 1001, which the click
			// reports below send back.
			List<Data> apps = util.selectFromJson(util.readJson());
			assertEquals("1001", Constants.content_id);
			assertEquals(4, apps.size());
			// The expected order puts blockpuzzle, which is installed above, after the three
			// packages that are not.
			String[] packages = { "com.example.wordsearch", "com.example.farmday", "com.example.cardduel", "com.example.blockpuzzle" };
			for (int i = 0; i < 4; i++) {
				assertEquals(packages[i], apps.get(i).getPackageName());
			}
			assertEquals("http://list.adhost.example/icons/wordsearch.png", apps.get(0).getIconUrl());
			assertEquals("http://ads.example/ad/go?app=wordsearch", apps.get(0).getAbsUrl());
			// A lenient JSON string with comma-separated pic_src and click_url values gives one
			// entry per pair. Here that is two, and spacerun's entry is kept even though it is
			// installed.
			assertEquals(2, util.selectFromJson("{pic_src: 'a.png,b.png', click_url: 'go?id=com.example.spacerun,go?id=b', click_url2: ''}").size());

			// A LinkedHashMap keeps insertion order, and the body the server logs must read
			// content_id first and app second to match the expected request.
			Map<String, String> click = new LinkedHashMap<String, String>();
			click.put("content_id", Constants.content_id);
			click.put("app", "com.example.wordsearch");
			assertTrue(util.postServerData(click, "UTF-8"));
			// Expected to send num=2 with the current content_id as a GET query to data_stats.
			util.sendAdClick(2);
			// requests() returns a copy, so it holds only what was logged up to this point.
			List<String> requests = server.requests();
			assertTrue(requests.contains("POST http://ads.example/ad/click2_stats content_id=1001&app=com.example.wordsearch"));
			assertTrue(requests.contains("GET http://ads.example/ad/data_stats?content_id=1001&num=2"));
		} finally {
			StandIn.stop(server);
		}
	}
}
